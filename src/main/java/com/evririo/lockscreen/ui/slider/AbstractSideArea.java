/*
 * Provides a base touch region for one side of the slider, with a fixed width, a settable height
 * and a side. It passes a touch event to the delegate TouchHandler only when the event falls
 * inside that region, and reports whether it did. setHeight and setSide should run before touches
 * arrive, because the bounds test reads both fields. The paging methods from Slidable are stubs:
 * one index that never changes, and no-op cancel and screen selection.
 */
package com.evririo.lockscreen.ui.slider;

import android.view.MotionEvent;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.ui.gesture.TouchHandler;

public abstract class AbstractSideArea implements Slidable {

    protected int width;
    protected int height;
    protected SliderView.Side side;
    /**
     * Set by setSide: -width for the left side and 0 for the right side.
     */
    protected int sideOffset;
    protected TouchHandler touchListener;
    protected ILockScreenPlugin plugin;
    
    public AbstractSideArea (int width){
    	this.width = width;
    }
    
    /**
     * The y test accepts the closed range 0 to height, so with height still 0 only y == 0 passes.
     * A right-side area accepts x from 0 to width; any other side accepts only x at or below 0.
     */
    private boolean isInTouchArea(MotionEvent event) {
        boolean activeTouch = false;
        boolean yTouch = false;
        boolean xTouch = false;
        float eventX = event.getX();
        float eventY = event.getY();
        
        
        if (eventY >= 0 && eventY <= height)
            yTouch = true;
        
        if (side == SliderView.Side.Right) {
            if (eventX >= 0 && eventX <= width)
                xTouch = true;
        } else if (eventX <= 0)
            xTouch = true;
        
        if (xTouch && yTouch) {
            activeTouch = true;
        }
        
        return activeTouch;
    }
    
    @Override
    public void setSide(SliderView.Side side) {
        this.side = side;
        this.sideOffset = this.side == SliderView.Side.Left ? -this.width : 0;
    }
    @Override
    public void setDelegate(TouchHandler handler) {
        this.touchListener = handler;
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        boolean retVal = false;
        
        if (touchListener != null && isInTouchArea(event)) {
            touchListener.onTouchEvent2(event);
            retVal = true;
        }
        return retVal;
    }

    @Override
    public void setCurrentScreen(int index) {

    }
    
    @Override
    public void setPlugin(ILockScreenPlugin plugin) {  
    	this.plugin = plugin;    
    }

    @Override
    public void cancel() {

    }
    
    @Override
    public int getCurrentIndex() {
        return 0;
    }
    @Override
    public void setHeight(int height) {
        this.height = height;
    };

}
