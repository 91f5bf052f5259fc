/*
 * A ring-shaped unlock handle driven by a four-state machine: touches are ignored while BLOCKED, a
 * DOWN near the handle enters MOVED, and an UP or CANCEL then enters ANIMATION_RUN, which springs
 * the handle back to its rest point and returns to UNBLOCKED. draw picks the rendering for the
 * current state and returns needsRedraw, so the owner keeps drawing frames during dragging and the
 * spring-back. onMeasure fixes the icon sizes and the rest point and must run before drawing.
 * Position changes are reported to an optional PointerListener.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.theme.Theme;
import com.evririo.lockscreen.ui.popup.HintPopup;
import com.evririo.lockscreen.ui.widget.BaseWidget;

public class UnlockSlider extends BaseWidget {
    public enum UnlockState {
        BLOCKED, ANIMATION_RUN, MOVED, UNBLOCKED
    }
    private UnlockState state;
    private HintPopup host;
    private int width;
    private int height;
    private Drawable outerIcon;
    private Drawable innerIcon;
    private int touchX;
    private int touchY;
    private int handleWidth;
    private int handleHeight;
    private int centerX;
    private int centerY;
    private boolean alternateIcon;
    private PointerListener dragListener;
    private PositionAnimator positionAnimator;

    /**
     * Time-based interpolation from a target position back to a start position. moveTo sets the
     * target and starts the clock, advance computes the position for the current time, and stop
     * halts it; the start position must be set before the first run.
     */
    public static class PositionAnimator {
        private Interpolator mInterpolator;
        private long startTime;
        private long duration;

        private boolean running = false;
        private int startX;
        private int startY;
        private int currentX;
        private int currentY;
        private int targetX;
        private int targetY;

        public boolean isRunning() {
            return running;
        }

        public synchronized boolean advance() {
            boolean result = false;

            if (mInterpolator == null) {
                running = false;
                result = running;
            } else {
                // A zero start time means no clock is running yet, so the first advance starts
                // one.
                if (startTime == 0) {
                    startTime = System.currentTimeMillis();
                }
                float now = System.currentTimeMillis() - startTime;
                float factor = now / duration;


                float accelerated = mInterpolator.getInterpolation(factor);

                // The interpolated offset is subtracted from the target, so factor 0 gives the
                // target and 1 gives the start; e.g. start 100, target 300 and an interpolation of
                // 0.5 give 200. The overshoot interpolator goes past 1 before settling, so the
                // handle briefly passes the start point.
                int scaledX = (int)((targetX - startX) * accelerated);
                int scaledY = (int)((targetY - startY) * accelerated);
                currentX = targetX - scaledX;
                currentY = targetY - scaledY;

                // Once the duration has elapsed the position snaps exactly to the start and the
                // clock is reset, so advance returns false and the next moveTo starts a fresh run.
                if (factor >= 1) {
                    currentX = startX;
                    currentY = startY;
                    startTime = 0;
                    running = false;
                }

                result = running;
            }

            return result;
        }

        public void stop() {
            running = false;
            startTime = 0;
        }

        public int getCurrentX() {
            return currentX;
        }

        public int getCurrentY() {
            return currentY;
        }

        public void setStartPosition(int x, int y) {
            startX = x;
            startY = y;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public synchronized void moveTo(int x, int y) {
            this.targetX = x; this.targetY = y;
            running = true;
            if (mInterpolator == null) {
                // The interpolator is created on the first move; until then advance reports not
                // running.
                mInterpolator = new OvershootInterpolator();
            }
            startTime = System.currentTimeMillis();
        }

    }

    public UnlockSlider(Context context, int id, HintPopup host) {
        super(context, id);
        this.host = host;

        Theme theme = LockscreenApp.getLightTheme();
		if (theme != null && theme.getRing() != null) {
			outerIcon = theme.getRing();
		} else {
			//Use Dark Theme drawable as last resort...
			outerIcon = LockscreenApp.getDarkTheme().getRing();
		}
		
		if (theme != null && theme.getRingGrey() != null) {
			innerIcon = theme.getRingGrey();
		} else {
			//Use Dark Theme drawable as last resort...
			innerIcon = LockscreenApp.getDarkTheme().getRingGrey();
		}

        this.state = UnlockState.UNBLOCKED;
        positionAnimator = new PositionAnimator();
        positionAnimator.setDuration(1000);
    }

    private void drawAnimation(Canvas canvas) {
        drawAnimatedFrame(canvas);
    }

    private void drawOuterIconAt(Canvas canvas, int x, int y) {
        int l = x - width / 2;
        int t = y - height / 2;
        int r = l + width;
        int b = t + height;
        outerIcon.setBounds(l, t, r, b);
        outerIcon.draw(canvas);
    }

    private void drawAnimatedFrame(Canvas canvas) {
        // On the first frame after release the current spot becomes the target and the spring-back
        // starts.
        if (!positionAnimator.isRunning()) {
            positionAnimator.moveTo(getX(), getY());
        }
        if (positionAnimator.advance()) {
            setPosition(positionAnimator.getCurrentX(), positionAnimator.getCurrentY());
            drawInnerIconAt(canvas, getX(), getY());
        } else {
            // When the run ends the state returns to UNBLOCKED and the handle is put back at the
            // rest point before it is drawn static.
            state = UnlockState.UNBLOCKED;
            setPosition(centerX, centerY);
            drawStatic(canvas);
        }
    }

    private void drawInnerIconAt(Canvas canvas, int x, int y) {
        int l = x - handleWidth / 2;
        int t = y - handleHeight / 2;
        int r = l + handleWidth;
        int b = t + handleHeight;
        innerIcon.setBounds(l, t, r, b);
        innerIcon.draw(canvas);
    }

	private void drawMoving(Canvas canvas) {
        int x = getX();
        int y = getY();

        // Each frame closes half the gap to a point a third of the height above the touch, so the
        // ring eases toward the finger; e.g. handle y 500, touch y 560 and height 90 give a gap of
        // -30 and a new y of 515. Integer halving can leave it one pixel short.
        int deltaX = getX() - touchX;
		if (deltaX < 0) {
			x += -deltaX / 2;
		} else if (deltaX > 0) {
			x -= deltaX / 2;
		}

		int deltaY = getY() - touchY;
        deltaY += getHeight() / 3;
		if (deltaY < 0) {
			y += -deltaY / 2;
		} else if (deltaY > 0) {
			y -= deltaY / 2;
		}
        setPosition(x, y);
        drawOuterIconAt(canvas, x, y);
	}

    private void drawStatic(Canvas canvas) {
        // Without the alternate flag the inner handle drawable is shown at the rest point,
        // otherwise the outer ring.
        if (!alternateIcon) {
            drawInnerIconAt(canvas, centerX, centerY);
        } else {
            drawOuterIconAt(canvas, centerX, centerY);
        }

    }

    public void setAlternateIcon(boolean alternate) {
        this.alternateIcon = alternate;
    }

    public void setDragListener(PointerListener listener) {
        this.dragListener = listener;
    }

    @Override
    public boolean onTouchEvent2(android.view.MotionEvent event)
    {
        boolean result = false;

        if (UnlockState.BLOCKED == state) {
            //do nothing
        } else {
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A DOWN counts only within a third of the icon's width and height from the
                    // handle center; it stops any spring-back in progress, passes the current
                    // position to the listener's onReleased and hides the hint popup.
                    if (Math.abs(touchX - getX()) <= width / 3 && Math.abs(touchY - getY() ) <= height / 3) {
                        state = UnlockState.MOVED;
                        positionAnimator.stop();
                        if (dragListener != null) {
                            dragListener.onReleased(getX(), getY());
                        }
                        host.hide();
                        result = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (UnlockState.MOVED == state) {
                        if (dragListener != null) {
                            // The release y mirrors the touch about the handle and adds a third of
                            // the height, e.g. handle y 500, touch y 560 and height 90 give 470;
                            // the handle is moved there before the listener's onPressed.
                            int y = getY() - touchY + getHeight() / 3 + getY();
                            dragListener.onMoved((int) event.getX(), y);
                            setPosition((int) event.getX(), y);
                            dragListener.onPressed((int) event.getX(), y);
                        }
                        state = UnlockState.ANIMATION_RUN;
                        result = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (UnlockState.MOVED == state) {
                        if (dragListener != null) {
                            // The position reported here is the one set by drawMoving on the last
                            // frame, not the raw touch point.
                            dragListener.onMoved(getX(), getY());
                        }
                        result = true;
                    }
                    break;
            }
        }

        return result;
    }

    @Override
    public boolean needsRedraw() {
        return state == UnlockState.ANIMATION_RUN || state == UnlockState.MOVED;
    }

    @Override
    public boolean draw(Canvas canvas)
    {
        if (UnlockState.BLOCKED == state || UnlockState.UNBLOCKED == state) {
            drawStatic(canvas);
        } else if (UnlockState.MOVED == state) {
            drawMoving(canvas);
        } else if (UnlockState.ANIMATION_RUN == state) {
            drawAnimation(canvas);
        }
        return needsRedraw();
    }

	@Override
	public int getHeight() {
		return height;
	}
	
	@Override
	public int getWidth() {
		return width;
	}
	
	public void reloadIcons() {
		// Rereads both drawables with the same light-then-dark fallback as the constructor.
		Theme theme = LockscreenApp.getLightTheme();
		if(theme != null && theme.getRing() != null) {
			outerIcon = theme.getRing();
		} else {
			// Use Dark Theme drawable as last resort...
			outerIcon = LockscreenApp.getDarkTheme().getRing();
		}
		
		if(theme != null && theme.getRingGrey() != null) {
			innerIcon = theme.getRingGrey();
		} else {
			// Use Dark Theme drawable as last resort...
			innerIcon = LockscreenApp.getDarkTheme().getRingGrey();
		}	
	}
	
    public void simulateTouchUp()
    {
        // Feeds a synthetic UP at (0, 0); it has an effect only while MOVED, where it moves the
        // handle to x 0 and starts the spring-back.
        onTouchEvent2(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0, 0, 0, 0, 0, 0, 0));
    }

	@Override
	public void onDraw(Canvas canvas)
	{
        // setup everything is done in draw().
	}

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {

        width = outerIcon.getIntrinsicWidth();
        height = outerIcon.getIntrinsicHeight();

        // Since width and height are the outer icon's intrinsic size, both ratios come out as 1
        // and the handle takes the inner icon's intrinsic size.
        float workRatio = (float) width / outerIcon.getIntrinsicWidth();
        handleHeight = (int) ((float) height / outerIcon.getIntrinsicHeight() * innerIcon.getIntrinsicHeight());
        handleWidth = (int) (workRatio * innerIcon.getIntrinsicWidth());

        // The rest point is horizontally centered with the ring's bottom edge on the bottom of the
        // given area, e.g. a 1080 by 1920 area and a 200 px ring give (540, 1820); the animator
        // returns to this point.
        centerY = heightSpec - height / 2;
        centerX = widthSpec / 2;

        setPosition(centerX, centerY);

        positionAnimator.setStartPosition(centerX, centerY);
    }
}
