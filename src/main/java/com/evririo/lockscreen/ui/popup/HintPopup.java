/*
 * Draws an icon and a line of text as a popup that fades in and out around the current canvas
 * origin. show and showFor start a fade-in through scheduleFade, and hide starts a fade-out from
 * the current alpha. Each onDraw calls updateAlpha, which turns elapsed wall-clock time into an
 * alpha from 0 to 255 and ends a pending hold by calling hide. needsRedraw stays true during a
 * fade or hold, so the draw loop keeps calling onDraw. A shared preference read by loadPreferences
 * can switch drawing off.
 */
package com.evririo.lockscreen.ui.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.ui.util.IconHelper;
import com.evririo.lockscreen.ui.widget.BaseWidget;

public class HintPopup extends BaseWidget
{
    private CharSequence text;
    private Drawable hintIcon;
    private LinearLayout layout;
    private final long fadeDuration = 250;
    private boolean animating = false;
    private boolean fadingOut = false;
    private long fadeStartTime = 0;
    private int alpha = 0;
    /**
     * Time at which updateAlpha calls hide; 0 means no automatic hide is pending.
     */
    private long holdUntil = 0;
    private int screenWidth = 100;
    private int popupHeight;
    private boolean enabled = true;

    public HintPopup(Context context,int id)
    {
        super(context, id);

        layout = (LinearLayout) View.inflate(context, R.layout.ct_popup_layout, null);

        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        // The height is 52/48 of the icon size, so a 96 px icon gives a 104 px popup.
        popupHeight = (int) ((52.0f * IconHelper.getIconSize(context)) / 48.0f);

        loadPreferences();
    }

    // ////////////////////////////////////////////////////////////////////
    // / Animation
    // ////////////////////////////////////////////////////////////////////
    private void scheduleFade(long delay, boolean hold)
    {
        long currentTime = System.currentTimeMillis();

        // If the popup is already visible and not fading out, backdating the start by one fade
        // makes the next frame fully opaque. The hold is set when asked for or when one is
        // already pending.
        if (alpha > 0 && !fadingOut)
        {
            if (hold || holdUntil != 0)
                holdUntil = currentTime + fadeDuration + delay;

            fadeStartTime = currentTime - fadeDuration;
        }
        else
        {
            // Coming from invisible or from a fade-out, the hold spans the fade-in, the delay and
            // one more fade, so showFor(4000) ends at now + 4500 ms. With hold false no new hold
            // is set, and show() from hidden stays up until hide() runs.
            if (hold)
                holdUntil = currentTime + 2 * fadeDuration + delay;

            fadeStartTime = currentTime;
            animating = true;
            fadingOut = false;
        }
    }

    private void updateAlpha()
    {
        final long currentTime = System.currentTimeMillis();
        // Once the hold expires the fade-out starts here, and the rest of this call already uses
        // the reset fade start.
        if (holdUntil != 0 && currentTime > holdUntil)
        {
            holdUntil = 0;
            hide();
        }

        if (animating)
        {
            // A start time in the future, as after a clock change, becomes 0, so the elapsed time
            // is huge and the fade finishes at once.
            fadeStartTime = fadeStartTime > currentTime ? 0 : fadeStartTime;
            // Fraction of the 250 ms fade that has elapsed: 100 ms in gives 0.4, so alpha is 102
            // when fading in and 153 when fading out.
            float percentToFade = (currentTime - fadeStartTime) * 1.0f / fadeDuration;

            if (percentToFade > 1)
            {
                // While a hold is pending, animating stays true, so needsRedraw keeps frames
                // coming and updateAlpha keeps checking holdUntil.
                if (holdUntil == 0)
                    animating = false;
                percentToFade = 1;
            }

            if (fadingOut)
                alpha = (int) (255 - 255 * percentToFade);
            else
                alpha = (int) (255 * percentToFade);
        }
    }

    private void applyAlpha()
    {
        if (hintIcon != null)
            hintIcon.setAlpha(alpha);

        TextView t = (TextView) layout.findViewById(R.id.pl_text);
        t.setTextColor(t.getTextColors().withAlpha(alpha));

        layout.getBackground().setAlpha(alpha);
    }

    public void setTextColor(int newColor)
    {
        // 0 is treated as no colour and ignored, so fully transparent black can't be set through
        // this method.
        if (newColor != 0)
        {
            TextView t = (TextView) layout.findViewById(R.id.pl_text);
            t.setTextColor(newColor);
        }

    }

    public synchronized void setContent(Drawable icon, CharSequence text)
    {
        TextView textview = (TextView) layout.findViewById(R.id.pl_text);
        ImageView image = (ImageView) layout.findViewById(R.id.pl_image);

        this.hintIcon = icon;
        this.text = text;

        image.setImageDrawable(hintIcon);
        if (hintIcon == null)
        {
            image.setVisibility(View.GONE);
        }
        else
        {
            image.setVisibility(View.VISIBLE);
        }

        textview.setText(text);
        // Unspecified specs measure the text and the image at their natural size.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = textview.getMeasuredWidth() + image.getMeasuredWidth();
        if (popupWidth > screenWidth)
        {
            popupWidth = screenWidth;
        }

        // Lays out with the full screen width as the limit and the fixed popup height, then
        // centres the origin through BaseWidget.layoutChildren.
        layoutChildren(screenWidth, popupHeight);
    }

    @Override
    public boolean needsRedraw()
    {
        return animating && enabled;
    }

    public void hide()
    {
        // Fade out if fully shown or not already fading
        if (alpha >= 250 || !fadingOut)
        {
            // Backdates the start so the fade-out resumes from the current alpha: at alpha 102 the
            // start moves (255 − 102) × 250 / 255 = 150 ms back, and 150 ms elapsed gives 255 −
            // 153 = 102. Clearing text means widgets comparing their own text with getText no
            // longer match.
            fadeStartTime = System.currentTimeMillis() - (255 - alpha) * fadeDuration / 255;
            animating = true;
            fadingOut = true;
            text = null;
        }
    }

    public void loadPreferences()
    {
        // Defaults to enabled when the key is absent; it is read in the constructor and again only
        // on explicit calls.
        enabled = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(
                getContext().getString(R.string.setting_advanced_hint_enabled_key), true);
    }

    public CharSequence getText()
    {
        return text;
    }

    public void showFor(long time)
    {
        scheduleFade(time, true);
    }

    // ////////////////////////////////////////////////////////////////////
    // / Drawing
    // ////////////////////////////////////////////////////////////////////
    @Override
    public void onDraw(Canvas canvas)
    {
        if (!enabled)
            return;

        canvas.save();
        updateAlpha();

        if (alpha != 0)
        {
            // Apply alpha to the hint icon and text
            applyAlpha();
            // Negative half-size offsets centre the laid-out popup on the current canvas origin.
            final int posx = -layout.getMeasuredWidth() / 2;
            final int posy = -layout.getMeasuredHeight() / 2;

            canvas.translate(posx, posy);
            layout.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public synchronized void onMeasure(int width, int height)
    {

        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(popupHeight, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
    }

    public void show()
    {
        // Fades in with hold false; scheduleFade decides whether the 4000 ms delay has any effect.
        scheduleFade(4000, false);
    }

}
