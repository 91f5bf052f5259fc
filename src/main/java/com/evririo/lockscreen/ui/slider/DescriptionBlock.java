/*
 * Draws the slider's text strip as three cards inflated from one layout: the current plugin screen
 * in the middle and its wrapped neighbours on each side, each filled with a screen title and
 * description. Swipe progress arrives through onOffsetChanged, which shifts the strip and
 * cross-fades card alpha. onPageChanged then moves currentIndex and rebinds all three cards.
 * setPlugin must run before setCurrentScreen, since every binding reads the plugin's screen count,
 * and setPlugin itself starts at screen 0.
 */
package com.evririo.lockscreen.ui.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;

class DescriptionBlock extends AbstractSideArea {
    private int currentIndex;

    /**
     * Horizontal shift of every card in pixels while dragging; it is reset to 0 on a page change
     * or a zero offset.
     */
    private float dragOffset = 0;
    private int centerOffset = 0, rightOffset = 0, leftOffset = 0;
    /**
     * Whether a neighbour exists without wrapping; a card is still bound for a missing side, but
     * draw skips it.
     */
    private boolean hasRight = true, hasLeft = true;

    private int measuredHeight;
    private Paint paint;

    private LinearLayout centerCard;
    private LinearLayout rightCard;
    private LinearLayout leftCard;

    /**
     * Width of each card, which is also the distance between neighbouring cards.
     */
    private int cardWidth;

    /**
     * Drag fraction past which the strip jumps a full card over and the alpha cross-fade begins.
     */
    private final float slideThreshold = 0.7F;
    private final int sideAlpha = 125;
    private final int centerAlpha = 255;
    private final float dragFactor = 0.7F;

    public DescriptionBlock(Context context, int width) {
        super(width);

        centerCard = (LinearLayout) View.inflate(context, R.layout.ct_sc_description, null);
        rightCard = (LinearLayout) View.inflate(context, R.layout.ct_sc_description, null);
        leftCard = (LinearLayout) View.inflate(context, R.layout.ct_sc_description, null);

        centerCard.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // For example, a block width of 1000 gives cards 700 pixels wide.
        cardWidth = (int) (width * dragFactor);


        // Set paint.
        paint = new Paint();
        paint.setARGB(centerAlpha, 33, 33, 33);
    }

    /**
     * Wraps an index past either end to the other end: with 5 screens, 5 becomes 0 and -1 becomes
     * 4; any index at or above the count becomes 0.
     */
    private int wrapIndex(int index) {
        int screenCount = plugin.getScreenCount(LockerActivity.LayoutMode.Slider);
        if (index >= screenCount) {
            index = 0;
        } else if (index < 0) {
            index = screenCount - 1;
        }
        return index;
    }

    private synchronized void applyAlpha(View v, int alpha) {
        final TextView title = (TextView) v.findViewById(R.id.sc_description_title);
        final TextView content = (TextView) v.findViewById(R.id.sc_description_content);

        // withAlpha keeps each text colour and replaces only its alpha, so the same call both
        // fades and restores a card.
        title.setTextColor(title.getTextColors().withAlpha(alpha));
        content.setTextColor(content.getTextColors().withAlpha(alpha));
    }

    private synchronized void bindCard(View v, int index) {
        if (plugin == null) {
            return;
        }
        String info;

        // The title is the screen info when the index is in range; otherwise, or when the plugin
        // gives no info, it is the plugin name.
        if (plugin.getScreenCount(LockerActivity.LayoutMode.Slider) > index && index >= 0) {
            info = plugin.getScreenInfo(index);
        } else {
            info = null;
        }

        if (info == null) {
            info = plugin.getName();
        }

        final TextView title = (TextView) v.findViewById(R.id.sc_description_title);
        final TextView content = (TextView) v.findViewById(R.id.sc_description_content);

        // Set Title.
        title.setText("\u200E" + info);

        // Set Content.
        content.setVisibility(View.VISIBLE);
        // Visibility is reset to VISIBLE first because cards are reused, so a description hidden
        // for one screen would otherwise stay hidden for the next.
        info = plugin.getScreenDescription(index);

        if (info == null) {
            content.setVisibility(View.GONE);
        } else {
            content.setText(info);
        }

        layoutCard(v);
    }

    /**
     * Each card is measured exactly to cardWidth and, once height is positive, exactly to height.
     * The first card laid out while height is not positive therefore fixes, through setHeight, the
     * height later cards get.
     */
    private void layoutCard(View v) {
        // Redo measurement for card.
        v.measure(View.MeasureSpec.makeMeasureSpec(cardWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, height > 0 ? View.MeasureSpec.EXACTLY
                        : View.MeasureSpec.UNSPECIFIED));

        measuredHeight = v.getMeasuredHeight();

        // Set layout.
        v.layout(0, 0, cardWidth, measuredHeight);

        // Set new height.
        setHeight(measuredHeight);
    }

    /**
     * The neighbour flags use raw indices, so at either end the missing side is hidden even though
     * its card is bound to the wrapped screen. For example, with 3 screens and currentIndex 0, the
     * left card shows screen 2 but hasLeft is false.
     */
    private void updateCards() {
        int newRight = currentIndex + 1;
        int newLeft = currentIndex - 1;

        // Check if should visit next.
        hasLeft = newLeft >= 0 && newLeft < plugin.getScreenCount(LockerActivity.LayoutMode.Slider);
        hasRight = newRight >= 0 && newRight < plugin.getScreenCount(LockerActivity.LayoutMode.Slider);

        // Wrap around.
        newRight = wrapIndex(newRight);
        newLeft = wrapIndex(newLeft);

        // Update cards.
        bindCard(centerCard, currentIndex);
        bindCard(rightCard, newRight);
        bindCard(leftCard, newLeft);

        // After binding, the centre is fully opaque and both sides are dimmed to 125 of 255.
        applyAlpha(centerCard, centerAlpha);
        applyAlpha(rightCard, sideAlpha);
        applyAlpha(leftCard, sideAlpha);
    }

    @Override
    public void setSide(SliderView.Side type) {
        super.setSide(type);

        // The offsets do not depend on the side: the right card sits one card width right of the
        // centre, and the left card one card width left.
        centerOffset = 0;
        rightOffset = cardWidth;
        leftOffset = -rightOffset;
    }

    @Override
    public void setCurrentScreen(int index) {
        if (plugin == null) {
            throw new RuntimeException("Use method DescriptionBlock.setPlugin(ILockScreenPlugin) before!");
        }
        currentIndex = wrapIndex(index);

        updateCards();
    }

    @Override
    public void setPlugin(ILockScreenPlugin value) {
        plugin = value;
        // Update cards.
        setCurrentScreen(0);
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(sideOffset, 0);

        // Clips to the block width and the centre card's height, then fills with dark grey (33,
        // 33, 33) before the cards are drawn over it.
        canvas.clipRect(0, 0, width, centerCard.getHeight());

        canvas.drawColor(paint.getColor());

        canvas.translate(dragOffset, 0);

        canvas.translate(centerOffset, 0);

        centerCard.draw(canvas);

        // Draw right.
        if (hasRight) {
            // The right card is drawn inside its own save and restore, so the later left translate
            // still starts from the centre card's position.
            canvas.save();
            canvas.translate(rightOffset, 0);
            rightCard.draw(canvas);
            canvas.restore();
        }

        // Draw left.
        if (hasLeft) {
            // After this translate the canvas still sits at the centre card, so leftOffset places
            // the left card one card width to its left.
            canvas.translate(leftOffset, 0);
            leftCard.draw(canvas);
        }

        canvas.restore();
    }

    @Override
    public void onOffsetChanged(float offset) {
        float absOffset = Math.abs(offset);

        // A zero offset means the drag has ended, so the strip returns to rest with the default
        // alphas.
        if (absOffset == 0) {
            dragOffset = 0;
            applyAlpha(centerCard, centerAlpha);
            applyAlpha(rightCard, sideAlpha);
            applyAlpha(leftCard, sideAlpha);
            return;
        } else {

            // The sign of the offset, as -1 or 1.
            int nextOffset = (int) (offset / absOffset);

            if (absOffset < slideThreshold) {
                // Below the threshold the strip follows the finger: with cardWidth 700, an offset
                // of 0.35 gives 0.35 / 0.7 * 700 = 350, negated to -350, so a positive offset
                // moves the cards left.
                dragOffset = offset * (1 / dragFactor) * cardWidth * -1;
                applyAlpha(centerCard, centerAlpha);
                applyAlpha(rightCard, sideAlpha);
                applyAlpha(leftCard, sideAlpha);
            } else {

                int target = cardWidth * nextOffset * -1;
                dragOffset = target;

                // Fraction of the remaining 0.3 of travel, scaled to 125: an offset of 0.85 gives
                // diff 62, so the centre fades to 193 and the sides rise to 187.
                int diff = (int)(sideAlpha * ((absOffset - slideThreshold) / (1 - slideThreshold)));

                // Alphas change only while diff is strictly between 0 and 125, so at or past a
                // full drag they keep their last values.
                if ((diff > 0) && (diff < sideAlpha)) {
                    applyAlpha(centerCard, centerAlpha - diff);
                    applyAlpha(rightCard, sideAlpha + diff);
                    applyAlpha(leftCard, sideAlpha + diff);
                }
            }
        }
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPageChanged(int offset, int current) {

        // Moves by the raw page offset and then wraps; the current argument is not used.
        currentIndex = wrapIndex(currentIndex + offset);
        dragOffset = 0;

        updateCards();
    }

    @Override
    public void setHeight(int h) {
        // Only stores the value; layoutCard passes each card's measured height here.
        this.height = h;
    }
}
