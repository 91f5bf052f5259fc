/*
 * Builds a draggable lockscreen widget that shows a contact avatar on the left and the number or
 * name, call date, call time and a call status icon to its right. The avatar is rebuilt on every
 * setPhoto: the photo is cropped to a circle, then composited between the theme's contact frame
 * and a shine overlay. The frame, shine, radius and default photo drawables are static, so every
 * instance shares them. setContact stores the call data, rebuilds the avatar, fills the inflated
 * text layout and shows the widget, while reset clears it all and hides it. onMeasure sizes the
 * widget to the frame, and onDraw paints the avatar and then the text layout beside it at the
 * current opacity.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.ui.util.BitmapHelper;
import com.evririo.lockscreen.ui.widget.DraggableWidget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;

public class CallInfoView extends DraggableWidget {

    public enum CallStatus {Incoming, Outgoing, Missed, None}

    /**
     * Static and shared by all instances; the frame is reassigned from the current theme by each
     * constructor and by each setPhoto.
     */
    private static Drawable frameDrawable;
    private static Drawable shineDrawable;
    private static Drawable radiusDrawable;
    private static Drawable unknownPhotoDrawable;

    /**
     * photo keeps the caller's drawable so refreshPhoto can rebuild from it; avatar is the
     * composed frame, photo and shine image that onDraw paints.
     */
    protected Drawable photo, avatar;
    protected RelativeLayout contentLayout;

    private String number, name, time, date, textEffect;
    private int screenWidth, shadowColor;
    /**
     * Set after the first setPhoto so layoutChildren(0, 0) runs once per instance.
     */
    private boolean positioned;


    private static Formatter timeFormatter = null;

    /**
     * Relies on DateUtils.isToday: adding a day and landing on today means the call was yesterday,
     * so a call at 23:00 yesterday becomes 23:00 today and gets the "yesterday" string. Older
     * calls use the default locale's day and month pattern.
     */
    private String formatDate(Long dateString) {
        return DateUtils.isToday(dateString) ? getContext().getString(R.string.call_log_today)
                : DateUtils.isToday(dateString + DateUtils.DAY_IN_MILLIS) ? getContext()
                        .getString(R.string.call_log_yesterday)
                : new SimpleDateFormat("EEE, dd MMM").format(new Date(dateString));
    }

    /**
     * Takes the date and time text from the fields, so setContact must format them before this
     * runs.
     */
    private void showCallInfo(com.evririo.lockscreen.ui.CallInfoView.CallStatus status,
            String number,
            String name) {
        Context ctx = getContext();

        Drawable statusDrawable = null;

        // CallStatus.None matches no case and leaves statusDrawable null, which clears the icon
        // even though it is still made visible.
        switch (status) {
        case Incoming:
            statusDrawable = ctx.getResources().getDrawable(R.drawable.ct_call_status_incoming);
            break;
        case Outgoing:
            statusDrawable = ctx.getResources().getDrawable(R.drawable.ct_call_status_outgoing);
            break;
        case Missed:
            statusDrawable = ctx.getResources().getDrawable(R.drawable.ct_call_status_missed_call);
            break;
        }

        TextView userNumber = (TextView) contentLayout.findViewById(R.id.user_number);
        // Only a null number falls back to name; an empty number is still shown.
        userNumber.setText(number != null ? number : name);
        // Turns off horizontal scrolling so the text can wrap within the width that centerOrigin
        // allows.
        userNumber.setHorizontallyScrolling(false);
        ImageView callStatus = (ImageView) contentLayout.findViewById(R.id.call_status_position_2);
        callStatus.setImageDrawable(statusDrawable);
        callStatus.setVisibility(View.VISIBLE);

        TextView callDate = (TextView) contentLayout.findViewById(R.id.call_date);
        callDate.setText(date != null ? date : "");

        TextView callTime = (TextView) contentLayout.findViewById(R.id.call_time);
        callTime.setText(time != null ? time : "");

    }

    /**
     * The layout is never attached to a parent, so it must be measured and laid out by hand before
     * it can be drawn or asked for its size.
     */
    private void inflateLayout(Context ctx) {
        contentLayout = (RelativeLayout) View.inflate(ctx, R.layout.ct_phone_info, null);
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The unbounded measure gives a first natural size; centerOrigin measures again with
        // screen-based limits.
        contentLayout
                .measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        contentLayout.layout(0,
                0,
                contentLayout.getMeasuredWidth(),
                contentLayout.getMeasuredHeight());
    }

    /**
     * %tR on epoch milliseconds gives a 24-hour hours:minutes string in the default time zone.
     */
    private String formatTime(Long time) {
        timeFormatter = new Formatter(new StringBuilder());
        timeFormatter = timeFormatter.format("%tR", time);
        String t = timeFormatter.toString();
        StringBuilder sb = (StringBuilder) timeFormatter.out();
        // Clears the builder after its text has been copied into t.
        sb.delete(0, t.length());

        return t;
    }

    /**
     * Crops the bitmap to a circle.
     */

    public static Bitmap circleCrop(Bitmap bitmap) {

        // The square side is the shorter edge, so a 200x300 bitmap gives a 200x200 output.
        int min;
        if (bitmap.getWidth() < bitmap.getHeight())
            min = bitmap.getWidth();
        else
            min = bitmap.getHeight();

        final Bitmap output = BitmapHelper.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        // Source and destination are both the full bitmap rectangle, so the bitmap is drawn
        // unscaled from the top-left corner and anything past min is cut off; for 200x300 only the
        // top 200 rows stay.
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // Only the paint's opaque alpha matters here; the filled circle becomes the mask for the
        // next step.
        canvas.drawCircle(min / 2, min / 2, min / 2, paint);

        // SRC_IN keeps bitmap pixels only where the circle was drawn, leaving the corners
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * The result takes the frame's size; both the photo and the shine are centred in it.
     */
    private BitmapDrawable composePhoto(Drawable userPhoto) {
        int frameWidth = frameDrawable.getIntrinsicWidth();
        int frameHeight = frameDrawable.getIntrinsicHeight();

        int shineWidth = shineDrawable.getIntrinsicWidth();
        int shineHeight = shineDrawable.getIntrinsicHeight();

        // The photo is placed using radiusDrawable's intrinsic size, not its own, so any photo is
        // scaled to that slot; a 120-wide frame with a 100-wide radius puts the photo at x 10 to
        // 110.
        int userPhotoWidth = radiusDrawable.getIntrinsicWidth();
        int userPhotoHeight = radiusDrawable.getIntrinsicHeight();
        Bitmap bitmap = BitmapHelper.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        frameDrawable.setBounds(0, 0, frameWidth, frameHeight);
        userPhoto.setBounds((frameWidth - userPhotoWidth) / 2,
                (frameHeight - userPhotoHeight) / 2,
                (frameWidth - userPhotoWidth) / 2 + userPhotoWidth,
                (frameHeight - userPhotoHeight) / 2 + userPhotoHeight);
        shineDrawable.setBounds((frameWidth - shineWidth) / 2,
                (frameHeight - shineHeight) / 2,
                (frameWidth - shineWidth) / 2 + shineWidth,
                (frameHeight - shineHeight) / 2 + shineHeight);
        // The draw order puts the photo over the frame and the shine over the photo.
        frameDrawable.draw(c);
        userPhoto.draw(c);
        shineDrawable.draw(c);
        return new BitmapDrawable(getContext().getResources(), bitmap);
    }

    /**
     * Reads the theme again on every setPhoto, so a frame, text effect or shadow colour that has
     * changed takes effect on the next rebuild; the frame falls back to the dark theme.
     */
    private void loadSkin() {
        frameDrawable = LockscreenApp.getLightTheme().getContactFrame();
        textEffect = LockscreenApp.getLightTheme().getTextEffect();
        shadowColor = LockscreenApp.getLightTheme().getShadowColor();
        if (frameDrawable == null) {
            frameDrawable = LockscreenApp.getDarkTheme().getContactFrame();
        }

    }

    /**
     * The order of steps matters: the shared drawables and the layout must exist before reset,
     * because reset goes through setPhoto, composePhoto and showCallInfo.
     */
    public CallInfoView(Context context, int style) {
        super(context, style);
        setAxisEnabled(true, false);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Kept only to limit how wide the text may grow in centerOrigin.
        screenWidth = display.getWidth();

        if (LockscreenApp.getLightTheme().getContactFrame() != null) {
            frameDrawable = LockscreenApp.getLightTheme().getContactFrame();
        } else {
            frameDrawable = LockscreenApp.getDarkTheme().getContactFrame();
        }
        textEffect = LockscreenApp.getLightTheme().getTextEffect();
        shadowColor = LockscreenApp.getLightTheme().getShadowColor();

        // The shine and radius drawables are loaded once, by the first instance, and then reused.
        if (shineDrawable == null)
            shineDrawable = context.getResources().getDrawable(R.drawable.ct_contacts_shine);

        if (radiusDrawable == null)
            radiusDrawable = context.getResources().getDrawable(R.drawable.ct_contacts_radius_size);

        inflateLayout(context);

        // Builds the default avatar and clears the text, so avatar is non-null before onMeasure or
        // onDraw runs, and leaves the widget hidden.
        reset();
    }

    /**
     * date is unboxed in the comparison below, so it must not be null; 0 means there is no date
     * and clears both date and time.
     */
    public void setContact(CallStatus status,
            String number,
            String name,
            Long date,
            Drawable photo) {

        // Kept for refreshPhoto, which rebuilds the avatar with the theme that is current at that
        // time.
        this.photo = photo;

        setPhoto(photo);

        this.number = number;
        this.name = name;
        if (date != 0) {
            this.date = formatDate(date);
            this.time = formatTime(date);
        } else {
            this.date = null;
            this.time = null;
        }
        showCallInfo(status, number, name);
        setVisible(true);
    }

    @Override
    public boolean needsRedraw() {
        return false;
    }

    /**
     * A non-null photo must be a BitmapDrawable, because it is cast; a null photo or one with no
     * bitmap gets the shared default picture.
     */
    public void setPhoto(Drawable photo) {
        loadSkin();

        Drawable userPhotoDrawable;
        if (photo == null || ((BitmapDrawable) photo).getBitmap() == null) {

            // The default picture is cropped once and then cached for all instances.
            if (unknownPhotoDrawable == null) {
                Bitmap photoBmp = ((BitmapDrawable) getContext().getResources()
                        .getDrawable(R.drawable.ct_contacts_unknown)).getBitmap();
                unknownPhotoDrawable = new BitmapDrawable(getContext().getResources(),
                        circleCrop(photoBmp));
            }
            userPhotoDrawable = unknownPhotoDrawable;
        } else {

            Bitmap photoBmp = ((BitmapDrawable) photo).getBitmap();

            try {
                userPhotoDrawable = new BitmapDrawable(getContext().getResources(),
                        circleCrop(photoBmp));
            } catch (OutOfMemoryError e) {
                // Fall back to the default photo when the bitmap can't be cropped.
                e.printStackTrace();
                // When cropping runs out of memory, the call repeats with null and takes the
                // default-picture branch instead.
                setPhoto(null);
                return;
            }
        }
        avatar = composePhoto(userPhotoDrawable);
        if (!positioned) {
            layoutChildren(0, 0);
            positioned = true;
        }
    }

    @Override
    public void centerOrigin() {
        super.centerOrigin();

        // This is the room left to the right of the avatar for the text. For example, a screen 720
        // wide, getX() of 100 and width 160 gives 720 - (100 + 80 + 20) = 520.
        final int rightMaxWidth = screenWidth - (getX() + width / 2 + width / 8);

        if (contentLayout != null) {
            // AT_MOST caps the text block at that width and at the widget's height, so long text
            // wraps instead of running off the screen.
            contentLayout.measure(View.MeasureSpec.makeMeasureSpec(rightMaxWidth,
                    View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            contentLayout.layout(0,
                    0,
                    contentLayout.getMeasuredWidth(),
                    contentLayout.getMeasuredHeight());
        }
    }

    public void refreshPhoto() {
        setPhoto(photo);
    }

    /**
     * Clears the number, name, date, time and photo. Status None leaves the icon empty. The
     * widget is hidden after setContact, which shows it.
     */
    public CallInfoView reset() {
        setContact(CallStatus.None, "", "", Long.valueOf(0), null);
        setVisible(false);
        return this;
    }

    /**
     * Runs on every draw so the text and the icon fade with the avatar; withAlpha replaces only
     * the alpha of the colours already set.
     */
    protected void applyAlpha() {

        final ImageView view = (ImageView) contentLayout.findViewById(R.id.call_status_position_2);
        view.setAlpha(opacity);

        final TextView number = (TextView) contentLayout.findViewById(R.id.user_number);
        ColorStateList plainColor = number.getTextColors();
        plainColor = plainColor.withAlpha(opacity);
        number.setTextColor(plainColor);

        final TextView date = (TextView) contentLayout.findViewById(R.id.call_date);
        ColorStateList dateColor = date.getTextColors();
        dateColor = dateColor.withAlpha(opacity);
        date.setTextColor(dateColor);

        final TextView time = (TextView) contentLayout.findViewById(R.id.call_time);
        ColorStateList timeColor = time.getTextColors();
        timeColor = timeColor.withAlpha(opacity);
        time.setTextColor(timeColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT);
        avatar.setAlpha(opacity);
        avatar.draw(canvas);

        canvas.save();
        // Puts the text a gap of width/8 to the right of the avatar and centres it vertically;
        // width 160, height 160 and a layout 60 high give translate(180, 50).
        canvas.translate(width + width / 8, (height - contentLayout.getMeasuredHeight()) / 2);
        applyAlpha();
        contentLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onMeasure(int width, int height) {
        // The measure specs passed in are ignored: the widget is always exactly the frame's
        // intrinsic size.
        this.width = frameDrawable.getIntrinsicWidth();
        this.height = frameDrawable.getIntrinsicHeight();

        avatar.setBounds(0, 0, this.width, this.height);

        // The drag distance limit equals the shorter side of the frame.
        this.setMaxDistance((int) ((this.height > this.width ? this.width : this.height) * 1.0f));
    }

    /**
     * The shadow is added only when the theme's text effect is "shadow", in any letter case;
     * otherwise any shadow already on the views stays as it is.
     */
    public void setTextColor(int textColor) {

        TextView number = (TextView) contentLayout.findViewById(R.id.user_number);
        TextView date = (TextView) contentLayout.findViewById(R.id.call_date);
        TextView time = (TextView) contentLayout.findViewById(R.id.call_time);

        number.setTextColor(textColor);
        date.setTextColor(textColor);
        time.setTextColor(textColor);

        if (textEffect != null) {
            if (textEffect.equalsIgnoreCase("shadow")) {
                number.setShadowLayer(3, 1, 2, shadowColor);
                date.setShadowLayer(3, 1, 2, shadowColor);
                time.setShadowLayer(3, 1, 2, shadowColor);
            }
        }
    }
}
