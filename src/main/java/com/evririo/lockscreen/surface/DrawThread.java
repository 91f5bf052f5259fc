/*
 * Runs a dedicated render loop that sleeps on a private monitor until woken, then locks the
 * surface canvas, lets the overlay draw into it, and posts the frame. setRunning, requestDraw and
 * resumeDrawing all notify that monitor so the loop re-checks its condition, while pause only sets
 * a flag that takes effect at the next wait. When the overlay's draw returns true, the loop draws
 * again without a new request.
 */
package com.evririo.lockscreen.surface;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;

import com.evririo.lockscreen.ui.UnlockOverlay;

public class DrawThread extends Thread {

	private static final String TAG = DrawThread.class.getSimpleName();
	private volatile boolean running = false;
	private final Object lock = new Object();
	private final SurfaceHolder holder;
	private final Rect surfaceFrame;

	private UnlockOverlay drawController;
	private Paint paint = new Paint();
	private boolean drawPending;
	private volatile boolean paused;

	public DrawThread(final SurfaceHolder holder, final UnlockOverlay drawController) {
		this.holder = holder;
		this.drawController = drawController;
		setName(TAG);

		paint.setColor(0xFF008800);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(25);

		// Just below maximum priority, so frames are favoured over ordinary work.
		setPriority(MAX_PRIORITY - 1);

		// Read once here, so a later size change is not reflected in this field.
		surfaceFrame = this.holder.getSurfaceFrame();
	}

	public void setRunning(final boolean isRunning) {
		Log.d(TAG, "setRunning " + isRunning);
		running = isRunning;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public void requestDraw() {
		if (!paused) {
			drawPending = true;
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	public void pause() {
		paused = true;
	}

	public void resumeDrawing() {
		paused = false;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	@Override
	public void run() {
		Canvas canvas;
		boolean draw = false;
		// Starts with a pending draw so the first frame is painted without any request.
		drawPending = true;
		while (running) {

			// Sleep until a redraw is requested, unless the last frame asked for another one
			synchronized (lock) {
				// Waits when still running and either nothing is pending or drawing is paused;
				// because this is an if and not a loop, any wake-up leads to one pass through the
				// drawing code below.
				if (running && (!(draw || drawPending) || paused)) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			canvas = null;

			try {
				canvas = holder.lockCanvas(null);
				if (canvas != null) {
					// Drawing holds the holder's monitor, so other code that synchronizes on the
					// holder cannot run during a frame.
					synchronized (holder) {
					    // Cleared before drawing, so a request that arrives mid-frame sets it
					    // again and causes another pass.
					    drawPending = false;
						draw = drawController.draw(canvas);
					}
				}
			} finally {
				// Posting in finally unlocks the canvas even when the overlay's draw throws.
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
}
