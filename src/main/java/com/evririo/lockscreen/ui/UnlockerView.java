/*
 * Draggable unlock icon that is drawn as a widget on a shared canvas. The constructor turns the
 * icon argument into a square bitmap and sets up a fade animator and a position animator.
 * setPosition anchors the icon to the left or right side of the slider. Touch handling moves the
 * icon through the HandleState values: a press inside the icon starts a drag, dragging below twice
 * the icon size calls the UnlockListener, and releasing starts an animated move back. onPressed
 * and onReleased fade the icon out and back in. needsRedraw tells the host to keep drawing while
 * any animation runs or a drag is in progress.
 */
package com.evririo.lockscreen.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.ui.slider.SliderView;
import com.evririo.lockscreen.ui.widget.BaseWidget;

/**
 * Draggable icon that unlocks the screen when it is pulled down.
 */

public class UnlockerView extends BaseWidget {

  private int mX, mY;

  private Rect mBounds;

  private FadeAnimator mFadeAnimator;
  private UnlockSlider.PositionAnimator mMoveAnimator;


  private enum HandleState {
    INERT,
    BACK_ANIMATED,
    IN_ACTION,
    INVISIBLE
  }

  private int mIconSize = 0;
  private int mIconPadding = 0;

  /**
   * INVISIBLE is set only by setInvisible, and it silences drawing, touch handling and fades.
   * updateIcon returns the handle to INERT.
   */
  private HandleState mState = HandleState.INERT;

  private Drawable mIcon;
  private UnlockListener mUnlockListener;


  public interface UnlockListener {

    public void unlock();

  }



  public UnlockerView(final Context context, final com.f.a.b icon, final int z, UnlockListener unlockListener) {
    super(context, z);


    Resources res = mContext.getResources();

    mIconSize = (int)res.getDimension(R.dimen.unlocker_icon_size);
    mIconPadding = (int)res.getDimension(R.dimen.unlocker_icon_padding);

    mBounds = new Rect(0, 0, mIconSize, mIconSize);


    // ... prepare icon from the image descriptor of one
    mIcon = createIcon(icon);
    mIcon.setBounds(0, 0, mIconSize, mIconSize);

    mFadeAnimator = new FadeAnimator();
    // Fades from fully opaque (0xff) to transparent over 750 ms. A reverse run goes the other way.
    mFadeAnimator.configure(750, 0xff, 0);

    mMoveAnimator = new UnlockSlider.PositionAnimator();
    mMoveAnimator.setDuration(1000);

    mUnlockListener = unlockListener;
  }


  @Override
  public void onMeasure(int maxWidth, int maxHeight) {
  }


  /**
   * Draws the picture obtained from the icon argument, scaled to mIconSize by mIconSize, onto a
   * new ARGB_8888 bitmap, so every later draw only blits a bitmap.
   */
  private Drawable createIcon(final com.f.a.b icon) {

    Bitmap bmp = Bitmap.createBitmap(mIconSize, mIconSize, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bmp);
    canvas.drawPicture(icon.b(), new Rect(0, 0, mIconSize, mIconSize));
    return new BitmapDrawable(mContext.getResources(), bmp);
  }


  private void unlock() {
    // Without a listener, nothing happens, and the popup also stays as it is.
    if (mUnlockListener != null) {
      mUnlockListener.unlock();
      hidePopupIfCurrent();
    }
  }


  public void setPosition(int x, int y, SliderView.Side side) {
    // On the left side, x is the icon's left edge. On the right side, x is its right edge, and the
    // padding always moves the icon inward. For example, with x=1080, a size of 96 and a padding
    // of 16 on the right side, mX = 1080 - 96 - 16 = 968.
    mX = SliderView.Side.Left == side ? x : x - mIconSize;
    mX += SliderView.Side.Left == side ? mIconPadding : -mIconPadding;
    mY = y + mIconPadding;

    // This position is recorded in the move animator so it has a start point for the animated
    // return after a drag.
    mMoveAnimator.setStartPosition(mX, mY);
    setPosition(mX, mY);
  }


  @SuppressLint("WrongCall")
  public void updateIcon(final com.f.a.b icon) {

    mState = HandleState.INERT;

    mIcon = createIcon(icon);
    mIcon.setBounds(0, 0, mIconSize, mIconSize);

    setPosition(mX, mY);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public boolean needsRedraw() {
    // Never true while invisible. Otherwise true during a fade, during the move-back animation or
    // while a finger drags the icon.
    return mState != HandleState.INVISIBLE &&
      (mFadeAnimator.isRunning() || mMoveAnimator.isRunning() || mState == HandleState.IN_ACTION);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onTouchEvent2(MotionEvent ev) {

    if (mState == HandleState.INVISIBLE) {
      return false;
    }

    int x = (int)ev.getX();
    int y = (int)ev.getY();

    // ... calculate the target rectangle for the icon.
    int size = mIconSize + mIconPadding;;

    switch (ev.getAction()) {

      case MotionEvent.ACTION_DOWN: {
        if (getX() + size > x && getX() < x && getY() + size > y && getY() < y) {
          mState = HandleState.IN_ACTION;
          if (mMoveAnimator.isRunning()) {
            // Grabbing the icon during its move back stops that animation so it does not fight the
            // finger.
            mMoveAnimator.stop();
          }
          showPopup();
        } else {
          mState = HandleState.INERT;
        }
        break;
      }

      case MotionEvent.ACTION_MOVE: {
        if (mState == HandleState.IN_ACTION) {
          // Centres the icon under the finger.
          setPosition(x - size / 2, y - size / 2);
          // The unlock threshold is an absolute y, twice the icon size: with a 96-pixel icon, a
          // drag below y=192 unlocks. After that the state is BACK_ANIMATED, so further moves are
          // ignored and this method returns false.
          if (y > mIconSize * 2) {
            unlock();
            mState = HandleState.BACK_ANIMATED;
            mMoveAnimator.moveTo(getX(), getY());
          }
        }
        break;
      }

      // Any other action, such as up or cancel, ends a drag with an animated move back and hides
      // the popup.
      default: {
        if (mState == HandleState.IN_ACTION) {
          mState = HandleState.BACK_ANIMATED;
          mMoveAnimator.moveTo(getX(), getY());
          hidePopupIfCurrent();
        } else {
          mState = HandleState.INERT;
        }
      }

    }

    // ... return true when we're in action, else false.
    return mState == HandleState.IN_ACTION;

  }


  @Override
  public boolean onPressed(int x, int y) {
    // A press anywhere starts the fade-out, and a release fades the icon back in. Both return
    // false so other listeners still receive the pointer.
    if (mState != HandleState.INVISIBLE) {
      mFadeAnimator.start(System.currentTimeMillis(), true);
    }
    return false;
  }


  @Override
  public boolean onReleased(int x, int y) {
    if (mState != HandleState.INVISIBLE) {
      mFadeAnimator.start(System.currentTimeMillis(), false);
    }
    return false;
  }


  @Override
  public void onDraw(Canvas canvas) {

    if (mState != HandleState.INVISIBLE) {

      int a = 255;
      // Full opacity is used if no fade animator exists. Before the first fade, getAlpha also
      // returns 255.
      if (mFadeAnimator != null) {
        a = mFadeAnimator.getAlpha(System.currentTimeMillis());
      }

      if (mMoveAnimator.isRunning()) {
        // Each frame advances the move animation by one step and takes the new position from it,
        // so the return animation only makes progress while the host keeps drawing, which
        // needsRedraw asks for.
        mMoveAnimator.advance();
        setPosition(mMoveAnimator.getCurrentX(), mMoveAnimator.getCurrentY());
      }
      mIcon.setAlpha(a);

      mIcon.draw(canvas);

    }
  }


  public void setInvisible() {
    mState = HandleState.INVISIBLE;
  }


  // ------------------------------------------------------------------------


  static class FadeAnimator {

    private long mDuration;
    private long mStartTime;

    private boolean mRunning = false;
    private boolean mReverse = false;
    private int mFrom, mTo;

    private AnimationEndListener mEndListener;


    public interface AnimationEndListener {

      public void onAnimationEnd();

    }

    private FadeAnimator() {
    }

    /**
     * x is the elapsed fraction of the duration. With 750 ms, 255 and 0, after 300 ms x=0.4 and
     * alpha = 255 + 0.4*(0-255) = 153. When x reaches 1, the run ends, the end listener is
     * notified and mTo is held.
     */
    private int interpolateForward(final long now) {

        int alpha;
        if (!mRunning) {
            alpha = mTo;
        } else {
            double x = (double) (now - mStartTime) / mDuration;
            if (x <= 0) {
                alpha = mFrom;
            } else if (x >= 1) {
                mRunning = false;
                if (mEndListener != null) {
                  mEndListener.onAnimationEnd();
                }
                alpha = mTo;
            } else {
                alpha = (int) (mFrom + x * (mTo - mFrom));
            }
        }
        return alpha;
    }


    /**
     * This is the mirror image of the forward run, going from mTo back to mFrom. After 300 of 750
     * ms, alpha = 0 - 0.4*(0-255) = 102. No end listener is notified.
     */
    private int interpolateReverse(final long now) {

        int alpha;
        if (!mRunning) {
            alpha = mFrom;
        } else {
            double x = (double) (now - mStartTime) / mDuration;
            if (x <= 0) {
                alpha = mTo;
            } else if (x >= 1) {
                mRunning = false;
                alpha = mFrom;
            } else {
                alpha = (int) (mTo - x * (mTo - mFrom));
            }
        }
        return alpha;
    }


    public synchronized void configure(final long duration, final int from, final int to) {
        mDuration = duration;
        mFrom = from;
        mTo = to;
    }


    public synchronized void start(final long now, boolean reverse) {

        long startTime = now;

        // If a fade is running, the start time is moved back so the new direction continues from
        // the current alpha without a jump. For example, reversing at alpha 153 gives x =
        // (0-153)/(0-255) = 0.6, so the start becomes now - 450 ms and the reverse formula gives
        // 153 again.
        if (mRunning) {

            // This reads alpha in the old direction, since mReverse is only updated afterwards. It
            // can also end the run if the fade had already finished.
            int a = getAlpha(now);

            double x;
            if (reverse) {
                double dest = mTo;
                x = (dest - a) / (mTo - mFrom);
            } else {
                double dest = mFrom;
                x = (dest - a) / (mFrom - mTo);
            }
            startTime = (long) (now - x * mDuration);
        }

        mReverse = reverse;
        mStartTime = startTime;
        mRunning = true;
    }

    public synchronized boolean isRunning() {
        return mRunning;
    }

    public synchronized int getAlpha(long now) {

        // ... when never started, return full brightness
        if (mStartTime == 0 || mDuration == 0) {
            // mStartTime of 0 means start was never called. A duration of 0 is treated the same,
            // which also avoids dividing by zero.
            return 255;
        }

        return !mReverse ? interpolateForward(now) : interpolateReverse(now);

    }
  }

}
