/*
 * Manages the plugin handle buttons drawn on the lock screen, split into a left column and a right
 * column. setPopup builds one SliderView per plugin from the adapter, and each side keeps a
 * parallel list of slot indices into a shared array of Y positions. A touch goes first to the
 * active child and then to the other children. Expanding or collapsing a child rearranges slots
 * through reindexAround, and a slide Tween moves the handles there during onDraw. A visibility
 * Tween slides both columns sideways off screen to hide them. Child lists and activeChild are
 * changed under the panel's monitor, and the draw, layout and touch paths also take it.
 */
package com.evririo.lockscreen.ui.slider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;

import com.common.util.timing.ExecutionTimer;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.widget.BaseWidget;
import com.evririo.lockscreen.ui.adapter.PluginListAdapter;
import com.evririo.lockscreen.ui.util.IconHelper;
import com.brilerex.plugin.urls.DeviceInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Holds references to the onscreen buttons
 *
 */
public class SliderPanel extends BaseWidget {
	private final String TAG = getClass().getSimpleName();
    
    /*
     * VisibilityState: determines whether this panel shows or hides the buttons
     */
    private enum VisibilityState {
        SHOWN, HIDDEN
    }

    private PluginListAdapter dataSource;
    /**
     * Volatile because setShown writes it without the panel lock while onDraw and
     * initializeChildren read it.
     */
    private volatile VisibilityState visibility = VisibilityState.SHOWN;
    
    private final Tween visibilityAnimation = new Tween().setDuration(300); // 0.3-sec
    private final Tween slideAnimation;

    /**
     * Holds every child in creation order. addChild never grows it past maxChildren.
     */
    List<SliderView> mChilds = Collections.synchronizedList(new ArrayList<SliderView>());
    SliderView activeChild;
    private boolean needsRedraw = false;

    ArrayList<SliderView> rightChildren = new ArrayList<SliderView>();
    ArrayList<SliderView> leftChildren = new ArrayList<SliderView>();
    /**
     * leftIndices.get(i) is the slot of leftChildren.get(i), and rightIndices works the same way.
     * Each index list must stay the same length and order as its child list.
     */
    private ArrayList<Integer> leftIndices = new ArrayList<Integer>();
    private ArrayList<Integer> rightIndices = new ArrayList<Integer>();
    /**
     * Top Y for each slot, filled by layout. Both sides share it, so left slot 0 and right slot 0
     * sit at the same height.
     */
    private int[] childPositions;

    /**
     * The most recent arguments to layout, reused when initializeChildren and TickListener lay the
     * panel out again.
     */
    Point screenSize;
    int viewHeight;
    
    private int screenHeight;
    private int screenWidth;
    private final int maxChildren;
    private final int margin;
    /**
     * Forty-five percent of the screen height: for a screen height of 2000 px it is 900 px. layout
     * uses it to push the top slot up so this much height fits inside the view.
     */
    private int peekHeight;
    
    private Context mContext;
    private int slideOffset = 0; //current offset
    /**
     * Width of the widest handle seen by createChild. It is the distance each column slides out
     * when the panel is fully hidden.
     */
    private int maxChildWidth = 0;
    
    PluginAware childListener;

    @SuppressLint("NewApi")
	public SliderPanel(Context context) {
        super(context, R.id.slider_panel);
        mContext = context;

        Point p = DeviceInfo.getScreenSize(mContext);
        screenWidth = p.x;
        screenHeight = p.y;
        
        peekHeight = (int)(screenHeight*0.45f);
        
        slideAnimation = new Tween();
        slideAnimation.setDuration(200); // 0.2-sec

        margin = DeviceInfo.dpToPx(mContext, 20);
        maxChildren = IconHelper.getMaxPluginsInLocker(mContext);
    	childPositions = new int[maxChildren];
    }

    /**
     * Balances the sides by count: a tie goes left, and otherwise the side with fewer children
     * gets the new one. Starting from empty, the order is Left, Right, Left, Right. Keys are the
     * running size of each map, so the TreeMap values come out in insertion order.
     */
    private SliderView createChild(ILockScreenPlugin plugin, Map<Integer, SliderView> rightMap, Map<Integer, SliderView> leftMap)
    {
    	SliderView sliderView = plugin.getSliderChild(mContext, screenHeight, screenWidth);

    	SliderView.Side side;
        if (rightMap.size() < leftMap.size()) {
                side = SliderView.Side.Right;
        } else {
                side = SliderView.Side.Left;
        }
        sliderView.setSide(side).setPlugin(plugin);
        if (side == SliderView.Side.Right)
                rightMap.put(rightMap.size(), sliderView);
        else
                leftMap.put(leftMap.size(), sliderView);
        maxChildWidth = Math.max(maxChildWidth, sliderView.getHandleWidth());

        return sliderView;    	
    }
    
    /**
     * Integer division rounds down: 1999 gives 499.
     */
    public static int quarterOf (int a)
	{
		return a/4;
	}
    
    /**
     * Rebuilds all children from the adapter, stopping at maxChildren. The lists are swapped under
     * the lock so drawing and touch never see a half-built set. If the previous active child was
     * expanded, the new child for the same plugin instance is expanded in its place; if several
     * match, the last one wins. Every slot index is reset to list order.
     */
    private void initializeChildren(PluginListAdapter dataSource)
    {
        ExecutionTimer timer = ExecutionTimer.start();
    	List <SliderView> childList = new ArrayList<SliderView> ();
        TreeMap <Integer, SliderView> rightMap = new TreeMap<Integer, SliderView>();
        TreeMap <Integer, SliderView> leftMap = new TreeMap<Integer, SliderView>();

        for (ILockScreenPlugin plugin : dataSource.getPlugins()) {
            if (childList.size() >= maxChildren) {
            	break;
            }
            childList.add(createChild(plugin, rightMap, leftMap));
        }
        
        SliderView childToActivate = null;
        
        SliderView current = activeChild;
        if (current != null) {
            if (!current.isCollapsed()) {
            	for (SliderView c : childList) {
            		if (c.getPlugin() == current.getPlugin()) {
            			childToActivate = c;
            		}
            	}
            }
        }
        
        synchronized (this) {
            mChilds.clear();
            mChilds.addAll(childList);
            
            leftChildren.clear();
            leftChildren.addAll(leftMap.values());
            rightChildren.clear();
            rightChildren.addAll(rightMap.values());

            leftIndices.clear();
            for (int i=0; i < leftChildren.size(); i++)
            	leftIndices.add(i);
            rightIndices.clear();
            for (int i=0; i < rightChildren.size(); i++)
            	rightIndices.add(i);
            	
            // Collapses and drops the old active child before the new children take over.
            setActiveChild(null);
            if (visibility == VisibilityState.HIDDEN)
                setShown(false);
            
            if (childToActivate != null) {
            	setActiveChild(childToActivate);
            	childToActivate.expand();
            }
            
            // Reuses the stored size; until a real layout has run, viewHeight is 0, which turns
            // off the height clamp.
            layout(screenSize, viewHeight);
        }

        SurfaceView sculptureView = SurfaceView.getInstance();
        if (sculptureView != null) {
            // wake the draw thread
            sculptureView.wakeDrawThread();
        }

        Log.d(TAG, MessageFormat.format("initializeChild: execTime={0} ms", timer.elapsed(TimeUnit.MILLISECONDS)));
    }
    
    private ArrayList<SliderView> getChildrenList(SliderView.Side side) {
    	if (side == SliderView.Side.Left)
    		return leftChildren;
    	else 
    		return rightChildren;
    }

    private ArrayList<Integer> getIndexList(SliderView.Side side) {
    	if (side == SliderView.Side.Left)
    		return leftIndices;
    	else 
    		return rightIndices;
    }

    
    // Set the children locations 
    private synchronized void animateChildren() {
        /*
         * Use the animation progress to interpolate the child Y locations.
         */
        float progress = slideAnimation.getProgress();
        if (progress < 0)
            return;

        for (Integer i = 0; i < rightChildren.size(); i++) {
        	SliderView c = rightChildren.get(i);
        	Integer index = rightIndices.get(i);
        	int currentY = c.getY();
        	int targetY = childPositions[index];
        	int newY = (int)((targetY-currentY) * progress);
            c.moveToY(currentY + newY);
        }
        for (Integer i = 0; i < leftChildren.size(); i++) {
        	SliderView c = leftChildren.get(i);
        	Integer index = leftIndices.get(i);
        	int currentY = c.getY();
        	int targetY = childPositions[index];
        	int newY = (int)((targetY-currentY) * progress);
            c.moveToY(currentY + newY);
        }
    }
    
    final void onChildVisibilityChanged(SliderView c) {
        if (c.isVisible()) {
            addChild(c);
        } else {
            removeChild(c);
        }
    }
    
    /**
     * Skips a child whose plugin instance is already on its side, or when the panel is full.
     * Otherwise the child takes the lowest free slot on its side: with indices [0, 2] it gets slot
     * 1.
     */
    private synchronized void addChild(SliderView c) {
    	int foundIdx = -1;
    	SliderView.Side side = c.getSide();
    	ArrayList<SliderView> children = getChildrenList(side);
    	ArrayList<Integer> indices = getIndexList(side);

        for (int idx = 0; idx < children.size(); idx ++) {
            if (children.get(idx).getPlugin() == c.getPlugin()) {
                foundIdx = idx;
                break;
            }
        }
        
        if (foundIdx < 0 && mChilds.size() < maxChildren) { // not found
        	children.add(c);
        	mChilds.add(c);
        	int slot = 0;
        	while (indices.contains(slot))
        		slot++;
        	indices.add(slot);
        }
    }

    /**
     * Removes the first child on the given side whose plugin is the same instance, and clears
     * activeChild if that child was active. It then removes the first matching entry from mChilds.
     */
    private synchronized void removeChild(SliderView c) {
    	SliderView.Side side = c.getSide();
    	ArrayList<SliderView> children = getChildrenList(side);
    	ArrayList<Integer> indices = getIndexList(side);
    	
    	ILockScreenPlugin plugin = c.getPlugin(); 
        for (int idx = 0; idx < children.size(); idx ++) {
            if (children.get(idx).getPlugin() == plugin) { // found
            	children.remove(idx);
            	// The slot entry at the same position goes with the child.
            	indices.remove(idx);
            	
                if (activeChild != null && activeChild == c) {
                    setActiveChild(null);
                }
                break;
            }
        }
        for (SliderView child : mChilds) {
            if (child.getPlugin() == plugin) {
            	mChilds.remove(child);
            	// Leaves the for-each loop right after the removal, because advancing that
            	// iterator after the list has changed would throw ConcurrentModificationException.
            	break;
            }
        }
    }

    /**
     * Passing the current active child does nothing. Switching to another child first finishes the
     * slide animation, then resets and collapses the old active child.
     */
    private synchronized void setActiveChild(SliderView c) {
        boolean needsCollapse = activeChild != null;
        if (needsCollapse && activeChild != c) {
            if (slideAnimation != null) {
                slideAnimation.finish();
            }
            activeChild.onReset();
            activeChild.collapse();
        }
        activeChild = c;
    }
    

    
    /*
     * Reindex the spring locations based on the position of the active child:
     * the given child gets index 0, the others keep their order below it.
     */
    final synchronized void reindexAround(SliderView c) {
        // Reset the spring indices.
        boolean needsUpdate = false;

        // handle the left children
        int index = leftChildren.size() - 1;
        // Walks the list from the end with a falling index, and gives slot 0 to c. For [A, B, C]
        // with c = B: C gets 2, B gets 0, and A continues at 1. If c is not on this side, the
        // slots come out as 0..n-1 in list order.
        for (int i = leftChildren.size() - 1; i >= 0; i--) {
            int nextIndex;
            SliderView newChild = leftChildren.get(i);
            if (newChild == c) {
                nextIndex = index;
                index = 0;
            } else {
                nextIndex = index - 1;
            }
            if (index != leftIndices.get(i)) {
                needsUpdate = true;
                leftIndices.set(i, index);
            }
            index = nextIndex;
        }
        // handle the right children
        index = rightChildren.size() - 1;
        for (int i = rightChildren.size() - 1; i >= 0; i--) {
            int nextIndex;
            SliderView newChild = rightChildren.get(i);
            if (newChild == c) {
                nextIndex = index;
                index = 0;
            } else {
                nextIndex = index - 1;
            }
            if (index != rightIndices.get(i)) {
                needsUpdate = true;
                rightIndices.set(i, index);
            }
            index = nextIndex;
        }

        // The slide animation restarts only when some slot actually changed.
        if (needsUpdate) {
            if (slideAnimation != null) {
                slideAnimation.stop();
            }
            slideAnimation.start();
        }
    }

    /**
     * This method sets the vertical positions of the buttons.
     * @param screenSize stored for later layouts.
     * @param viewHeight This is used as a limiter for how far down the handles are placed.
     */
    public synchronized void layout(Point screenSize, int viewHeight) {
    	this.viewHeight = viewHeight;
    	this.screenSize = screenSize;
    	
        if (mChilds.size() == 0) {
            return;
        }
        // Clamps the top slot so topY + peekHeight stays within viewHeight. For screen height 2000
        // (topY 500, peek 900) and viewHeight 1200, topY becomes 500 - (1400 - 1200) = 300.
        int topY = quarterOf(screenHeight);
        
        if ((topY + peekHeight) > viewHeight && viewHeight != 0)
            topY -= (topY + peekHeight - viewHeight);

        // Every slot uses the first child's handle height, so the spacing per slot is margin plus
        // that height.
        int childHeight = mChilds.get(0).getHandleHeight();
        int childOffset = margin + childHeight; 
        
        //Get positions for both right and left children into childPositions
        for (int i=0; i<maxChildren; i++) {
        	childPositions[i] = topY + i*childOffset; // position is top Y
        }
                
    	for (int i=0; i < leftChildren.size(); i++) {
        	SliderView child = leftChildren.get(i);
        	child.moveToY(childPositions[leftIndices.get(i)]);

        	// When nothing is active, the first left child becomes active, or the first right
        	// child if the left side is empty. Since activeChild is null, nothing is collapsed.
        	if (activeChild == null) {
        		setActiveChild(child);
            }        		
        }
        for (int i=0; i < rightChildren.size(); i++) {
        	SliderView child = rightChildren.get(i);
        	child.moveToY(childPositions[rightIndices.get(i)]);
            
        	if (activeChild == null) {
        		setActiveChild(child);
            }        		
        }
        
    }

    public void setPopup(PluginListAdapter dataSource) {
    	this.dataSource = dataSource;
    	initializeChildren(dataSource);

        // Registers one data listener, and one forwarder on each child that exists at this point.
        dataSource.addListener(new TickListener(this));

        for (SliderView child : mChilds) {
            child.addListener(new ChildEventForwarder(this));
        }
    }

    @Override
	public boolean onTouchEvent2(MotionEvent event) {
    	if (!visible)
    		return false;
    	
    	SliderView current = activeChild;
    	if (current != null)
    	{
    		if (current.onTouchEvent2(event))
    			return true;
    	}

    	if (slideAnimation.isRunning())
    		return false;

    	synchronized (this) {
    	for (SliderView sliderView: mChilds)
    	{
    		if (sliderView.onTouchEvent2(event))
    		{
    			setActiveChild(sliderView);
    			return true;
    		}
    	}
    	}

    	return false;
    }
    
    /**
     * Matches the plugin name ignoring case, and takes the first match. An unknown name changes
     * nothing.
     */
    public synchronized void selectChildByPluginName (String pluginName) {
        SliderView newActive = null;
        for (SliderView child : mChilds) {
            if (child.getPlugin().getName().equalsIgnoreCase(pluginName)) {
                newActive = child;
                break;
            }
        } 
        if (newActive != null) {
            setActiveChild(newActive);
            activeChild.expand();
        }
    }
    
    /**
     * Only records the target state when an animation is already running. onDraw then reads the
     * running Tween's progress against the new state.
     */
    public void setShown(boolean isShown) {
        visibility = isShown ? VisibilityState.SHOWN : VisibilityState.HIDDEN;
        if (!visibilityAnimation.isRunning()) {
            visibilityAnimation.start();
        }
    }

    public void setChildListener(PluginAware listener) {
        childListener = listener;
    }

    @Override
    synchronized public boolean needsRedraw() {
        return needsRedraw;
    }

    @Override
    public void onMeasure(int width, int height) {
        // nothing to do
    }
    
    @Override
    public boolean onPressed(int x, int y) {
        if (visible) {
            setShown(true);
        }
        return false;
    }
    
    @Override
    public boolean onReleased(int x, int y) {
        if (visible) {
            if (activeChild != null) {
                activeChild.collapse();
            }
            // Hide the slider
            setShown(false);
        }
        return false;
    }

    public synchronized void hide() {
        if (activeChild != null) {
            activeChild.collapse();
        }
    }

    /**
     * True only when there is an active child and it is expanded.
     */
    public boolean isActive() {
        SliderView current = activeChild;
        return current != null ? !current.isCollapsed() : false;
    }

    public PluginListAdapter getDataSource() {
        return dataSource;
    }

    public synchronized void clearActiveChild() {
        setActiveChild(null);
    }

    public synchronized SliderView getActiveChild() {
        return activeChild;
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        float progress;
        needsRedraw = false;

        canvas.save();

        //**************** Animation
        if (visibilityAnimation.isRunning()) {
            // interpolate the hidden/shown state
            progress = visibility == VisibilityState.SHOWN ? 1.0f - visibilityAnimation.getProgress(): visibilityAnimation.getProgress();
            needsRedraw = true;
        } else
            progress = visibility == VisibilityState.SHOWN ? 0.0f : 1.0f;
        
        // interpolate the x-offset
        slideOffset = (int)(progress * maxChildWidth);
                
        // Animate the Y offset
        if (slideAnimation != null &&  slideAnimation.isRunning()) {
            animateChildren();
            needsRedraw |= slideAnimation.isRunning();
        }
        
        // RIGHT
        canvas.translate(slideOffset, 0);
        for (SliderView child : rightChildren) {
            if (activeChild != child) {
                if (child.draw(canvas)) {
                	needsRedraw = true;
                }
            }
        }

        // LEFT
        canvas.translate(-2*slideOffset, 0);
        for (SliderView child : leftChildren) {
            if (activeChild != child) {
                if (child.draw(canvas)) {
                	needsRedraw = true;
                }
            }
        }

        // The active child is skipped in both loops and drawn last, so it sits on top. A
        // right-side active child is moved back to a net +slideOffset.
        if (activeChild != null) {
            // draw the active child on top of the others.
            if (activeChild.getSide() == SliderView.Side.Right) {
                canvas.translate(2*slideOffset, 0);
            }

            if (activeChild.draw(canvas))
            	needsRedraw = true;
        }

        canvas.restore();
    }
    

}
