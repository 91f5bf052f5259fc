/*
 * Animated overlay that shows a swipe hint. Attaching to the window records a start time. From
 * then on, every draw works out the elapsed time, shows the child images one step at a time and
 * calls invalidate again, so the view keeps redrawing for as long as it is attached. onLayout
 * looks up the children by id, attaches the click listener to the "got it" image and places every
 * child around the view's centre, using the view's height and the intrinsic sizes of the
 * drawables.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evririo.lockscreen.lib.R;

/**
 * View that displays hints
 */
public class HintView extends ViewGroup {

	private ImageView mRound;
	private ImageView mLeftArrow;
	private ImageView mRightArrow;
	private ImageView mSlicing;
	private ImageView mDownArrow;
	private ImageView mDragText;
	private ImageView mGotIt;
	private View.OnClickListener mListener;
	

	/**
	 * Zero means the view is not attached, and draw then stops both the timed visibility steps and
	 * the redraw loop.
	 */
	private long mStartTime = 0;

	public HintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mStartTime = System.currentTimeMillis();
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		mStartTime = 0;
		super.onDetachedFromWindow();
	}

	/**
	 * Centres a w by h child on (cw + offX, ch - offY), so a positive offY moves it up. For
	 * example, cw=540, ch=960, w=100, h=50, offX=0 and offY=10 give left 490, top 925, right 590
	 * and bottom 975.
	 */
	private void layoutView(View v, int cw, int ch, int w, int h, int offX, int offY) {
		v.layout(cw - w / 2 + offX, ch - h / 2 - offY, cw + w / 2 + offX, ch + h / 2 - offY);
	}

	private void findViews() {
		mRound = (ImageView) findViewById(R.id.hint_round);
		mLeftArrow = (ImageView) findViewById(R.id.hint_larrow);
		mRightArrow = (ImageView) findViewById(R.id.hint_rarrow);
		mSlicing = (ImageView) findViewById(R.id.hint_slicing);
		mDownArrow = (ImageView) findViewById(R.id.hint_darrow);
		mDragText = (ImageView) findViewById(R.id.hint_drag_text);
		mGotIt = (ImageView) findViewById(R.id.hint_gotit);

		// The listener is attached only here, during layout, so a listener set after the latest
		// layout takes effect on the next layout pass.
		if (mListener != null) {
			mGotIt.setOnClickListener(mListener);
		}
	}

	private void hideAll() {
		// The hiding is skipped once the round image is already invisible, which avoids setting
		// visibility again on every frame during the first 600 ms.
		if (mRound != null && mRound.getVisibility() != INVISIBLE) {
			mRound.setVisibility(INVISIBLE);
			mLeftArrow.setVisibility(INVISIBLE);
			mRightArrow.setVisibility(INVISIBLE);
			mSlicing.setVisibility(INVISIBLE);
			mDownArrow.setVisibility(INVISIBLE);
			mDragText.setVisibility(INVISIBLE);
			mGotIt.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Sets visibility of internal views according to current state
	 * @param time time elapsed since the start
	 */
	private void setVisibilityState(long time) {
		// Returns before the first layout, when the children have not been looked up yet.
		if (mRound == null) {
			return;
		}

		/*
		 * Everything stays hidden during the first 600ms
		 */

		if (time < 600) {
			hideAll();
			return;
		}

		/*
		 * Showing hint step by step
		 */

		switch ((int) ((time - 600) / 300)) {
		case 5:
			mGotIt.setVisibility(VISIBLE);
		case 4:
			mDownArrow.setVisibility(VISIBLE);
			mDragText.setVisibility(VISIBLE);
		case 3:
			mLeftArrow.setVisibility(VISIBLE);
			mRightArrow.setVisibility(VISIBLE);
		case 2:
			mSlicing.setVisibility(VISIBLE);
		case 1:
			mRound.setVisibility(VISIBLE);
			break;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (mStartTime != 0) {

			long time = System.currentTimeMillis() - mStartTime;
			setVisibilityState(time);
		}

		super.draw(canvas);

		if (mStartTime != 0) {
			invalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		findViews();

		int height = b - t;
		int width = r - l;

		int ch = b - height / 2;
		int cw = r - width / 2;

		/*
		 * Big circle
		 */

		int ho = (int) (height / 1.8f);
		int vo = (int) (ho / 8f);

		layoutView(mRound, cw, ch, width, ho, 0, vo);

		/*
		 * |
		 * 
		 * vertical slicing
		 */

		int sh = mSlicing.getDrawable().getIntrinsicHeight();
		int sw = mSlicing.getDrawable().getIntrinsicWidth();

		layoutView(mSlicing, cw, ch, sw, sh, 0, vo);

		/*
		 * --<<
		 * 
		 * right arrow
		 */

		int arrowhsize = mRightArrow.getDrawable().getIntrinsicHeight();
		int arrowwsize = mRightArrow.getDrawable().getIntrinsicWidth();

		// The right arrow is shifted right by one slicing-image width. The left arrow then uses
		// the negated offset plus half the right arrow's width.
		int offset = sw;

		layoutView(mRightArrow, cw, ch, arrowwsize, arrowhsize, offset, vo);

		/*
		 * >>--
		 * 
		 * left arrow
		 */

		offset = -offset + arrowwsize / 2;

		arrowhsize = mLeftArrow.getDrawable().getIntrinsicHeight();
		arrowwsize = mLeftArrow.getDrawable().getIntrinsicWidth();

		layoutView(mLeftArrow, cw, ch, arrowwsize, arrowhsize, offset, vo);

		/*
		 * v
		 * 
		 * down arrow
		 */

		arrowhsize = mDownArrow.getDrawable().getIntrinsicHeight();
		arrowwsize = mDownArrow.getDrawable().getIntrinsicWidth();

		// The result is usually negative, which places the down arrow below the centre. With a
		// height of 1800 and a 40-pixel-tall arrow: 225 - 1000 + 30 = -745.
		vo = (int) (height / 8f - height / 1.8f + arrowhsize * 0.75);
		offset = -mSlicing.getDrawable().getIntrinsicWidth() / 2;

		layoutView(mDownArrow, cw, ch, arrowwsize, arrowhsize, offset, vo);

		/*
		 * drag text
		 */

		int downArrowWidth = arrowwsize;
		int texthsize;
		arrowhsize = mDragText.getDrawable().getIntrinsicHeight();
		arrowwsize = mDragText.getDrawable().getIntrinsicWidth();
		texthsize = arrowhsize;
		
		// The drag text sits to the right of the down arrow and a quarter of its own height
		// higher.
		vo += arrowhsize / 4;

		layoutView(mDragText, cw, ch, arrowwsize, arrowhsize, offset + downArrowWidth, vo);

		/*
		 * got it!
		 */

		offset = arrowwsize / 2;

		arrowhsize = mGotIt.getDrawable().getIntrinsicHeight();
		arrowwsize = mGotIt.getDrawable().getIntrinsicWidth();

		// "Got it" sits 1.25 text heights below the drag text, shifted right by half the text's
		// width.
		vo = (int) (vo - (1.25 * texthsize));

		layoutView(mGotIt, cw, ch, arrowwsize, arrowhsize, offset, vo);
	}

	public void setListener(View.OnClickListener listener) {
		mListener = listener;
	}
}
