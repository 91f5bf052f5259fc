package com.evririo.lockscreen.plugins.flickr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.ui.listpager.HeaderListView;
import com.evririo.lockscreen.ui.listpager.RefreshHeader;

/**
 * The main Flickr pane displaying a grid with images, customized on top of {@link HeaderListView}.<br>
 * It supports also clicking the specific image in the grid
 */
public class FlickrPhotosPane extends HeaderListView
{
	/**
	 * Always 1; passed to super separately from the caller's gridColumns.
	 */
	private static int sGridColumns = 1;
	private long mDownTime;
	private float mLastX;
	private float mLastY;

	/**
	 * Ctor.
	 *
	 * @param refreshListener Implementation of listener to be called when the refresh button is clicked
	 */
	public FlickrPhotosPane(Context context, RefreshHeader.RefreshListener refreshListener,
			ValueHolder<ConnectionState> connectionHolder, int gridColumns)
	{
		super(context, sGridColumns, refreshListener, connectionHolder, gridColumns);
	}

	@SuppressLint("NewApi")
	/**
	 * If applicable, call performItemClick on the resided grid view
	 */
	private boolean handleGridTap(MotionEvent event)
	{
		// Stays true when there is no current view or no item matches, so those taps are still
		// consumed.
		boolean consumed = true;
		View currentView = getCurrentView();
		if (currentView != null)
		{
			GridView grid = (GridView) currentView.findViewById(R.id.flickr_gridview_id);
			boolean canPerformClick =
					mLastX >= grid.getLeft() && mLastX <= grid.getRight()
							&& mLastY >= grid.getTop() && mLastY <= grid.getBottom();

			if (!canPerformClick)
			{
				// A tap outside the grid bounds is not consumed and goes on to super.
				return false;
			}

			// Only x picks the item: index i covers x strictly between i*colWidth and
			// (i+1)*colWidth. E.g. width 480 gives colWidth 120, so x = 130 clicks item 1, and x =
			// 120 clicks nothing.
			int colWidth = grid.getWidth() / 4;
			for (int colIndex = 0; colIndex < grid.getAdapter().getCount(); colIndex++)
			{
				if (mLastX > colWidth * colIndex && mLastX < colWidth * (colIndex + 1))
				{
					grid.performItemClick(grid, colIndex, grid.getItemIdAtPosition(colIndex));
					consumed = true;
					break;
				}
			}

		}
		return consumed;
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event)
	{
		switch (event.getAction())
		{
			// Start point and time are kept for the tap check on ACTION_UP; the down event still
			// reaches super.
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				mDownTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				// A tap means moving less than 10 px on each axis and lifting within 1000 ms of
				// the down.
				boolean isStableX = Math.abs(event.getX() - mLastX) < 10.0f;
				boolean isStableY = Math.abs(event.getY() - mLastY) < 10.0f;
				boolean isFast = System.currentTimeMillis() - mDownTime < 1000L;

				if (isStableX && isStableY && isFast)
				{
					if (handleGridTap(event))
					{
						return true;
					}
				}
		}

		// Every other event, and any tap that handleGridTap declines, is handled by super.
		return super.onTouchEvent2(event);
	}

}
