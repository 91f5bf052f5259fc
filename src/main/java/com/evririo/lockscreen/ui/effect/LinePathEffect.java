/*
 * Moves each child along its own straight segment, from a slot on a full-width lower line to a
 * slot on a narrower upper line. prepare builds the segments from the width, height and offsets.
 * apply puts the child at its start for progress 0 or above, at its end for -1 or below, and
 * interpolates in between.
 */
package com.evririo.lockscreen.ui.effect;

import android.graphics.Point;

import com.evririo.lockscreen.ui.SwipePage;
import com.evririo.lockscreen.ui.widget.BaseWidget;
import com.evririo.lockscreen.ui.util.PointPair;

public class LinePathEffect extends ViewEffect {

    protected PointPair startLine;

    protected PointPair endLine;

    protected PointPair[] lines;

    /**
     * The offsets only take effect at the next prepare. offsetY shifts the upper line but leaves
     * the lower one where it is.
     */
    private int offsetX = 0;

    private int offsetY = 0;

    public LinePathEffect(SwipePage view) {
        super(view);
    }

    @Override
    public synchronized void apply(int index, BaseWidget view, float progress) {
        // Before prepare has run, lines is null and the child is left where it is.
        if (lines != null) {
            if (progress >= 0) {
                view.setPosition(lines[index].getFirst().x, lines[index].getFirst().y);
            } else {
                if (progress <= -1) {
                    view.setPosition(lines[index].getSecond().x, lines[index].getSecond().y);
                } else {
                    PointPair line = lines[index];
                    // For example, a start of (180,1344), an end of (360,768) and progress -0.5
                    // give (270,1056).
                    int position[] = {
                            line.getFirst().x - (int)((line.getFirst().x - line.getSecond().x) *
                                    Math.abs(progress)),
                            line.getFirst().y - (int)((line.getFirst().y - line.getSecond().y) *
                                    Math.abs(progress))
                    };
                    view.setPosition(position[0], position[1]);
                }
            }
        }
    }

    @Override
    public synchronized void prepare(SwipePage view, int width, int height) {
        super.prepare(view, width, height);
        lines = new PointPair[childCount];
        // At 1080x1920 with zero offsets, the lower line runs at y 1344 from x 0 to 1080, and the
        // upper line runs at y 768 from x 270 to 810.
        int yOffset = (int)(height * 0.7f);
        int y2Offset = (int)(height * 0.4f) + offsetY;
        int xOffset = width / 4 + offsetX;
        int x2Offset = (width / 4) * 3 + offsetX;
        startLine = new PointPair(offsetX, yOffset, width + offsetX, yOffset);
        endLine = new PointPair(xOffset, y2Offset, x2Offset, y2Offset);
        for (int i = 0; i < childCount; i++) {
            // Integer steps put each child in the middle of its equal share. Three children give
            // lower x 180, 540 and 900, and upper x 360, 540 and 720.
            int startLineStepX = (startLine.getSecond().x - startLine.getFirst().x) / childCount;
            int endLineStepX = (endLine.getSecond().x - endLine.getFirst().x) / childCount;
            int startLineStepY = (startLine.getSecond().y - startLine.getFirst().y) / childCount;
            int endLineStepY = (endLine.getSecond().y - endLine.getFirst().y) / childCount;
            Point startLineStart = new Point(startLine.getFirst().x + startLineStepX * i + startLineStepX / 2, startLine.getFirst().y + startLineStepY * i + startLineStepY / 2);
            Point endLineStart = new Point(endLine.getFirst().x + endLineStepX * i + endLineStepX / 2, endLine.getFirst().y + endLineStepY * i + endLineStepY / 2);
            lines[i] = new PointPair(startLineStart.x, startLineStart.y, endLineStart.x, endLineStart.y);
        }
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }
}
