/*
 * Hosts the lock-screen overlay on a SurfaceView and owns the thread that renders it. The surface
 * callbacks manage that thread: creation builds a new DrawThread and marks it running,
 * surfaceChanged lays out the overlay and starts the thread, and destruction stops and joins it.
 * Touch events go to the overlay first and then request a redraw. Each constructed view replaces a
 * static reference that getInstance returns.
 */
package com.evririo.lockscreen.surface;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.evririo.lockscreen.ui.UnlockOverlay;
import com.brilerex.plugin.urls.DeviceInfo;

import java.lang.reflect.Method;

public class SurfaceView extends android.view.SurfaceView implements
		SurfaceHolder.Callback {

	private static SurfaceView instance;
	private static final String TAG = SurfaceView.class.getSimpleName();

	private DrawThread drawThread;

	private UnlockOverlay drawController;
	private Context mContext;

	public SurfaceView(final Context context, final AttributeSet attrs ) {
		super(context, attrs);
		// Overwritten by every new view, so getInstance returns the most recently constructed one.
		instance = this;

		mContext = context;
        collapseStatusBar(mContext);
        
		getHolder().addCallback(this);
		
		drawController = new UnlockOverlay(context, this);
		
		  // Only an exact 240x320 display gets its padding cleared.
		  if (DeviceInfo.getDisplayMetrics(context).widthPixels == 240
				&& DeviceInfo.getDisplayMetrics(context).heightPixels == 320){
			  this.setPadding(0, 0, 0, 0);
		  }
	}
	
	/**
	 * Looks up StatusBarManager by reflection and invokes its no-argument collapse on the status
	 * bar service; any exception, such as a missing class or method, is swallowed.
	 */
	public static void collapseStatusBar(Context mContext)
	{
	    try {

	        Object statusBarService = mContext.getSystemService("statusbar");
	        Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
	        Method collapse;

	        collapse = statusbarManager.getMethod("collapse");


	        collapse.setAccessible(true);
	        collapse.invoke(statusBarService);

	    } catch (Exception ex) {
	        // Not supported on this device; ignore.
	    }

	}	

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder
     * )
     */
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {

    	// A new thread each time, because a finished Thread cannot be started again; it is started
    	// later, in surfaceChanged.
    	drawThread = new DrawThread(getHolder(), drawController);
    	drawThread.setRunning(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder
     * )
     */
    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        
    	//The drawing thread needs to be stopped, otherwise it continues to wait
    		//and never finishes.
    		boolean retry = true;
    		// setRunning(false) also notifies the thread's monitor, so a waiting loop wakes, sees
    		// running is false and ends; join is retried until it completes without interruption.
    		drawThread.setRunning(false);
    		while (retry) {
    			try {
    				drawThread.join();
    				retry = false;
    			} catch (InterruptedException e) {
    				// we will try it again and again...
    			}
    	}
    }

	/*
     * (non-Javadoc)
     * 
     * @see
     * android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder
     * , int, int, int)
     */
    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format,
            final int width, final int height) {
        Log.d(TAG, "surfaceChanged(); width = " + width + ", height = " + height );
        // The bottom padding is taken off the height the overlay lays out into.
        drawController.layoutItems(width, height - getPaddingBottom());
        try {
        	// surfaceChanged can arrive several times per surface, so the thread is started only
        	// if not yet alive; a second start of a finished thread throws and is only logged.
        	if (!drawThread.isAlive()) {
        		drawThread.start();
        	}
        } catch(IllegalThreadStateException e) {
        	Log.w(TAG, e);
        }
        
    }
    
    public static SurfaceView getInstance (){
        return instance;
    }

    /**
     * drawThread is null until the first surfaceCreated, so this does nothing before then.
     */
    public void wakeDrawThread() {
        if (drawThread != null) {
            drawThread.requestDraw();
        }
    }
    
    public UnlockOverlay getDrawController() {
		return drawController;
	}
    
    public DrawThread getDrawThread() {
		return drawThread;
	}
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	// The redraw is requested whether or not the overlay consumed the event.
    	boolean result = drawController.dispatchTouchEvent(event);
    	if (drawThread != null){
			drawThread.requestDraw();
    	}
    	return result;
	}
}
