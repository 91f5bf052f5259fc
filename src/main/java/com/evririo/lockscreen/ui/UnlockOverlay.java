/*
 * Owns the lock screen's top layer: the unlock ring, lock badge, two swipe handles, settings icon,
 * corner slider panel, hint popup, accessibility bubble and a pager of swipe pages. Raw touches
 * enter through dispatchTouchEvent, which offers them to children in a fixed priority order. The
 * ring's drag callbacks arrive as onPressed, onMoved and onReleased and reach the same children
 * plus an optional delegate. draw clears the canvas, paints every child and ORs their redraw
 * flags. layoutItems must run with the surface size before positions mean anything, refresh
 * reloads theme- and preference-dependent icons, and dialogs from showDialog are hidden by onPause
 * and shown again by onResume.
 */
package com.evririo.lockscreen.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.VibrationManager;
import com.evririo.lockscreen.accessibility.NotificationBubble;
import com.evririo.lockscreen.background.FittedBitmapDrawable;
import com.evririo.lockscreen.background.TextOverlay;
import com.evririo.lockscreen.launcher2.UnreadCounter;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.searchwidget.BatteryListener;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.theme.Theme;
import com.evririo.lockscreen.ui.widget.BaseWidget;
import com.evririo.lockscreen.ui.popup.HintPopup;
import com.evririo.lockscreen.ui.slider.SliderPanel;
import com.evririo.lockscreen.ui.slider.SliderView;
import com.vector.svg.SvgImage;
import com.vector.svg.SvgLoader;
import com.brilerex.plugin.urls.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An overlaying layer which is supposed to be drawn above all surfaces. Contains
 * normal and selected item icons.
 */
public class UnlockOverlay implements PointerListener {
    public static final String TAG = UnlockOverlay.class.getSimpleName();
    private SliderPanel cornerView;
    /**
     * In dispatchTouchEvent this handler sees touches after the ring and the background text
     * overlay; it is also painted first, so it sits under every other child.
     */
    private BatteryListener touchHandler;
    /**
     * Child item which handles leftmost swipe event.
     */
    private SwipeHandle leftItem;

    /**
     * Child item which handles right swipe event.
     */
    private SwipeHandle rightItem;

    /**
     * Default shared preferences, read for the swipe direction and for whether the settings icon
     * is shown.
     */
    SharedPreferences preferences;

    /**
     * Opens preferences through PreferencesUnlockListener; layoutItems puts it at the top-right
     * corner.
     */
    private UnlockerView settingsIcon;

    /**
     * Child stack for swipe guestures.
     */
    SwipePager childStack = new SwipePager();

    private UnlockSlider ringView;
    private MissedEventsBadge lockIcon;
    private SurfaceView surface;
    /**
     * Provides rightItem, and is asked to refresh it and to update the ringer mode.
     */
    private VolumeSliderController itemsManager;
    /**
     * Last size passed to layoutItems, used to lay out pages added later; both are 0 until the
     * first layout.
     */
    private int viewHeight;
    private int viewWidth;

    /**
     * Static and filled only while null, so they keep the strings from the first context's
     * resources and are never reloaded.
     */
    public static String dragElementHint;
    public static String ringSelectedHint;
    /**
     * Translucent white (alpha 0xcc, about 80%) painted under overlayView to dim everything behind
     * it.
     */
    private static final int overlayColor = Color.argb(0xcc, 0xff, 0xff, 0xff);

    /**
     * A view drawn above everything else on a translucent backdrop. It gets
     * touch events first. See {@link #setOverlay(BaseWidget)}
     */
    private BaseWidget overlayView;
    /**
     * Loaded from preferences in the constructor and in refresh; the statistics listeners read it
     * when they log.
     */
    boolean directionReversed = false;
    /**
     * Scratch rectangle reused for hit tests, so no object is allocated per move.
     */
    private Rect hitRect = new Rect();
    /**
     * Optional listener that receives every press, move and release after the children have.
     */
    private PointerListener delegate;
    private View hitTarget;
    /**
     * Down time of the synthetic DOWN sent to hitTarget; the matching UP or CANCEL reuses it so
     * the events form one gesture.
     */
    private long pressTime;
    /**
     * Guarded by its own monitor; DialogDismissListener removes entries when dialogs are
     * dismissed.
     */
    ArrayList<Dialog> openDialogs;
    
    private HintPopup popupView;
    private NotificationBubble accessibilityView;
    /**
     * Package-visible so the listener classes can start activities and load services.
     */
    Context mContext;
    
    public UnlockOverlay(Context context, SurfaceView surface) {
        mContext = context;
        this.surface = surface;
        openDialogs = new ArrayList<Dialog>();
        // Created before any showDialog call can attach it.
        dismissListener = new DialogDismissListener(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        directionReversed = preferences.getBoolean(
                context.getString(R.string.setting_direction_key), false);
        
        // Only the first overlay to be constructed loads these hints.
        if (dragElementHint == null) {
            dragElementHint = context.getString(R.string.popup_element_drag);
        }

        if (ringSelectedHint == null) {
            ringSelectedHint = context.getString(R.string.popup_on_ring_selected);
        }
        
        // The popup must exist before the ring, left handle, settings icon and pager are given it.
        popupView = new HintPopup(context, R.id.popup_id);
        accessibilityView = NotificationBubble.getInstance(mContext, R.id.popup_id);
        ringView = new UnlockSlider(context, R.id.widget_unlock_ring, popupView);
        // Registers this overlay as the ring's drag listener, which is where onPressed, onMoved
        // and onReleased calls come from.
        ringView.setDragListener(this);
        // createLeftItem reads directionReversed, so the preference must already be loaded.
        leftItem = createLeftItem(context);
        
        itemsManager = new VolumeSliderController(this, context);
        rightItem = itemsManager.getSlider();
        createSettingsIcon();
        childStack.applyRenderState(popupView);

        // Falls back to the dark theme's lock drawable when the light theme has none.
        Drawable lock = LockscreenApp.getLightTheme().getLock();
        if (lock == null) {
            lock = LockscreenApp.getDarkTheme().getLock();
        }

        lockIcon = new MissedEventsBadge(context, lock, R.id.lock_child);
        lockIcon.setSelectionListener(new ItemVisibilityListener(this));
        touchHandler = new BatteryListener(context, this);

        cornerView = new SliderPanel(context);

    }

    /**
     * Called with dispatchTouchEvent's consumed flag: while a child consumes the touch, the lock
     * badge and accessibility bubble are hidden and the ring shows its alternate icon; otherwise
     * the badge and bubble are shown and the normal icon returns.
     */
    private void updateVisibility(boolean visible) {
        lockIcon.setVisible(!visible);
        ringView.setAlternateIcon(visible);
        accessibilityView.setShown(!visible);
    }

    private SwipeHandle createLeftItem(Context context) {
        Theme theme = LockscreenApp.getLightTheme();
        SwipeHandle leftItem;
        // Settings placement is allowed only when the direction is not reversed and the theme has
        // the required drawables; in that case the handle uses right-side art and Side.Right,
        // otherwise left-side art and Side.Left.
        boolean settingsAllowed = !directionReversed && theme.hasRequiredDrawables(false);
        
        Drawable unlockerBack = settingsAllowed ? theme.getRightUnlockerBackground() :
                theme.getLeftUnlockerBackground();
        
        com.f.a.b lockSvg = theme.getIconLockSvg();
        
        // A theme that has both a background and an SVG lock icon gets that pair; otherwise the
        // handle falls back to a plain lock drawable with no SVG icon.
        if (unlockerBack != null && lockSvg != null) {
            leftItem = new SwipeHandle(context, unlockerBack, R.id.unlock_item_left);
            leftItem.setIcon(lockSvg);
        } else {
            Drawable lockLeft;
            if (settingsAllowed) {
                lockLeft = theme.getLockRight();
            } else {
                lockLeft = theme.getLockLeft();
            }
                    
            leftItem = new SwipeHandle(context, lockLeft, R.id.unlock_item_left);
            leftItem.setIcon((SvgImage) null);
        }
        
        if (settingsAllowed) {
            leftItem.setSide(SwipeHandle.Side.Right);    
        } else {
            leftItem.setSide(SwipeHandle.Side.Left);
        }
        
        // The first listener logs false and the second logs true, each with the current
        // directionReversed.
        leftItem.setStatistics(new LeftStatisticsListener(this), new RightStatisticsListener(this));
        leftItem.setPopup(popupView);

        // The same texts are set again by resetItemTexts.
        String text = mContext.getString(R.string.thump_up_to_unlock);
        leftItem.setPopupContent(null, text);
        String hint = mContext.getString(R.string.drag_to_unlock);
        leftItem.setHintText(hint);
        return leftItem;
    }

    private void createSettingsIcon() {
        loadShareSvg();
        SvgImage svg = loadSettingsSvg();
        settingsIcon = new UnlockerView(mContext, svg, 0,
                new PreferencesUnlockListener(this));
        settingsIcon.setPopup(popupView);
        settingsIcon.setPopupContent(null, mContext.getString(R.string.drag_down_to_open_settings));
    }
    
    /**
     * Returns the saved colour selection; the default is the light theme's clock font colour, or
     * the dark theme's when the light one is 0.
     */
    private int getColorSelection() {
        if (LockscreenApp.getLightTheme().getClockFontColor() != 0) {
            return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(
                    mContext.getString(R.string.setting_color_selection_key),
                    LockscreenApp.getLightTheme().getClockFontColor());    
        } else {
            return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(
                    mContext.getString(R.string.setting_color_selection_key),
                    LockscreenApp.getDarkTheme().getClockFontColor());
        }
    }

    private SvgImage loadShareSvg() {
        int unlockColor = mContext.getResources().getColor(R.color.unlocker_svg_color);
        int selectedIconColor = getColorSelection();
        SvgImage svg = SvgLoader.fromResource(mContext.getResources(), R.raw.ct_icon_share, unlockColor, selectedIconColor);
        return svg;
    }
    
    /**
     * Tinted with the unlocker colour and the current selection colour; the colour preference is
     * re-read on each call, so a changed colour shows after refresh.
     */
    private SvgImage loadSettingsSvg() {
        int unlockColor = mContext.getResources().getColor(R.color.unlocker_svg_color);
        int selectedIconColor = getColorSelection();
        SvgImage svg = SvgLoader.fromResource(mContext.getResources(), R.raw.ct_icon_settings, unlockColor, selectedIconColor);
        return svg;
    }
    
    private void refreshSettingsIcon() {
        updateSettingsIcon();
    }
    
    private void updateSettingsIcon() {
        // The show-setting-icon preference defaults to true; when it is off the icon is hidden and
        // no SVG is loaded.
        if (!preferences.getBoolean(mContext.getString(R.string.show_setting_icon_key), true)) {
            settingsIcon.setInvisible();
            return;
        } else {
            SvgImage svg = loadSettingsSvg();
            settingsIcon.updateIcon(svg);
        }
    }
    
    /**
     * Repeats createLeftItem's choice of icon and background on the existing handle; refresh sets
     * the handle's side separately.
     */
    private void refreshLeftItem() {
        Theme theme = LockscreenApp.getLightTheme();
        com.f.a.b svg = theme.getIconLockSvg();
        boolean settingsAllowed = !directionReversed && theme.hasRequiredDrawables(false);
        Drawable unlockerBack = settingsAllowed ? theme.getRightUnlockerBackground() :
                theme.getLeftUnlockerBackground();
        if (unlockerBack != null && svg != null) {
            leftItem.setIcon(svg);
            leftItem.setBackground(unlockerBack);
        } else {
            Drawable lockLeft;
            if (settingsAllowed) {
                lockLeft = theme.getLockRight();
            } else {
                lockLeft = theme.getLockLeft();
            }
            leftItem.setIcon((SvgImage) null);
            leftItem.setBackground(lockLeft);
        }
    }

    /**
     * Checks the ring, lock badge and corner panel by id first, then returns whatever the pager's
     * getChildAt gives for that id.
     */
    public BaseWidget findChildById(int id) {
        if (ringView.getId() == id) {
            return ringView;
        } else if (lockIcon.getId() == id) {
            return lockIcon;
        } else if (cornerView.getId() == id) {
            return cornerView;
        } else {
            BaseWidget child = childStack.getChildAt(id);
            return child == null ? null : child;
        }
    }

    public void showDialog(Dialog dialog) {
        // The dialog is added before it is shown, so its dismissal always finds it in the list.
        synchronized (openDialogs) {
            openDialogs.add(dialog);
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
        }
    }

    private DialogInterface.OnDismissListener dismissListener;

    public void setDelegate(PointerListener delegate) {
        this.delegate = delegate;
    }

    /**
     * The listener goes to the left handle only.
     */
    public void addItemListener(BaseWidget.SelectionListener listener) {
        leftItem.setListener(listener);
    }

    public void addOverlayItem(SwipePage item) {
        item.setPopup(popupView);
        // Uses the size from the last layoutItems call, which is 0x0 before the first layout.
        item.layoutChildren(viewWidth, viewHeight);
        childStack.addPage(item, true);
    }

    /**
     * Two flags record the outcome: handled covers the ring, background text overlay, touchHandler
     * and corner panel, and consumed covers the handles, settings icon and pager. A present
     * overlayView that returns true, and after it the ring, take the event alone. The result ORs
     * both flags.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (overlayView != null) {
            if (overlayView.onTouchEvent2(event)) {
                return true;
            }
        }
        boolean handled = ringView.onTouchEvent2(event);
        if (handled) {
            return true;
        }

        boolean consumed = false;
        LockerActivity activity = LockerActivity.getInstance();
        if (activity != null) {
            FittedBitmapDrawable background = activity.getBackground();
            if (background != null) {
                TextOverlay overlay = background.getOverlay();
                if (overlay != null) {
                    // The ring returned false to reach this point, so overwriting handled loses
                    // nothing.
                    handled = overlay.onTouchEvent2(event);
                }
            }
        }
        
        if (!handled || event.getAction() == MotionEvent.ACTION_UP) {
            // Put the event to bubble only when it is not consumed or is release
            handled |= touchHandler.onTouchEvent2(event);
        }
        
        if (!handled) {
            // The non-short-circuit | gives both handles the event even when the first consumes
            // it.
            consumed = leftItem.onTouchEvent2(event) | rightItem.onTouchEvent2(event);
        }
        
        if (!consumed || event.getAction() == MotionEvent.ACTION_UP) {
            // Put ths event to bubble only when it is not consumed or is release
            consumed |= settingsIcon.onTouchEvent2(event);    
        }

        // The corner panel is tried only when nothing in the handled group took the event.
        if (!handled) {
            handled = cornerView.onTouchEvent2(event);
        }
        
        // Parsed as (!handled && !consumed) || UP, so the pager gets an event nobody took, and
        // always gets the release.
        if (!handled && !consumed || event.getAction() == MotionEvent.ACTION_UP) {
            consumed |= childStack.onTouchEvent2(event);
        }

        updateVisibility(consumed);

        return consumed | handled;
    }

    public SliderPanel getCornerView() {
        return cornerView;
    }

    /**
     * Reload icons
     */
    public void refresh(Context context) {
        // Same rule as createLeftItem: with settings placement allowed the left handle goes right
        // and the right handle left; otherwise each keeps its natural side.
        directionReversed = preferences.getBoolean(mContext.getString(R.string.setting_direction_key), false);
        if (directionReversed || !LockscreenApp.getLightTheme().hasRequiredDrawables(false)) {
            leftItem.setSide(SwipeHandle.Side.Left);
            rightItem.setSide(SwipeHandle.Side.Right);
        } else {
            leftItem.setSide(SwipeHandle.Side.Right);
            rightItem.setSide(SwipeHandle.Side.Left);
        }
        
        refreshLeftItem();
        itemsManager.refresh(context);
        ringView.reloadIcons();

        popupView.setTextColor(LockscreenApp.getLightTheme().getHintFontColor());

        // Theme colours are pushed to the popup and the call-log panels, since neither reads the
        // theme itself.
        LockerActivity.getPanelsHelper().setTextColor(
                LockscreenApp.getLightTheme().getCallLogFontColor());
        
        touchHandler.refresh();
        Drawable lock = LockscreenApp.getLightTheme().getLock();
        
        if (lock == null) {
            lock = LockscreenApp.getDarkTheme().getLock();
        }

        lockIcon.setDefaultIcon(lock);
        popupView.loadPreferences();
        refreshSettingsIcon();
    }

    /**
     * Every child's onPressed runs except the two handles, which are tried only while nothing
     * earlier claimed the press. The pager's result, then the hit target's reply, set consumed
     * first. Results from the bubble, settings icon, lock badge, corner panel and delegate are
     * ignored.
     */
    @Override
    public boolean onPressed(int x, int y) {
        accessibilityView.onPressed(x, y);
        settingsIcon.onPressed(x, y);
        boolean consumed = childStack.onPressed(x, y);
        if (hitTarget != null) {
            if (hitTarget.getVisibility() == View.VISIBLE) {
                hitTarget.getHitRect(hitRect);
                // Sends an UP that shares pressTime with the DOWN that onMoved sent, and the
                // target's reply replaces the pager's result.
                if (hitRect.contains(x, y)) {
                    MotionEvent event = MotionEvent.obtain(pressTime, SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP, x, y, 0);
                    consumed = hitTarget.dispatchTouchEvent(event);
                }
            }
        }
        lockIcon.onPressed(x, y);
        if (!consumed) {
            consumed = leftItem.onPressed(x, y);
        }
        if (!consumed) {
            consumed = rightItem.onPressed(x, y);
        }
        cornerView.onPressed(x, y);
        if (delegate != null) {
            delegate.onPressed(x, y);
        }
        return consumed;
    }

    /**
     * The pager, the left handle and the right handle are tried in turn until one handles the
     * release; the lock badge always sees it and its result is ORed in.
     */
    @Override
    public boolean onReleased(int x, int y) {
        accessibilityView.onReleased(x, y);
        boolean handled = childStack.onReleased(x, y);
        
        if (!handled) {
            handled = leftItem.onReleased(x, y);
        }
        
        if (!handled) {
            handled = rightItem.onReleased(x, y);
        }
        
        handled = handled | lockIcon.onReleased(x, y);
        
        settingsIcon.onReleased(x, y);
        cornerView.onReleased(x, y);
        if (delegate != null) {
            delegate.onReleased(x, y);
        }
        return handled;
    }

    public boolean draw(Canvas canvas) {
        // Clears to transparent first, because this layer is drawn over other surfaces.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // Each child is drawn with non-short-circuit |, so none is skipped; later entries paint on
        // top, from touchHandler at the bottom to the settings icon.
        boolean needsRedraw = touchHandler.draw(false, canvas) | childStack.draw(canvas)
                | lockIcon.draw(canvas) | leftItem.draw(canvas) | rightItem.draw(canvas)
                | popupView.draw(canvas)
                | ringView.draw(canvas) | cornerView.draw(canvas) | settingsIcon.draw(canvas);
        
        if (accessibilityView.isShown()) {
            needsRedraw = needsRedraw | accessibilityView.draw(canvas);
        }
        
        // overlayView is read under the same lock that setOverlay and dismissAll use, and the
        // dimming colour goes down before it so only the overlay stays bright.
        synchronized (this) {
            if (overlayView != null) {
                canvas.drawColor(overlayColor);
                needsRedraw = needsRedraw | overlayView.draw(canvas);
            }
        }

        return needsRedraw;
    }

    public void attachTo(UnreadCounter counter) {
        counter.addBadge(lockIcon);
        accessibilityView.showIfAllowed();
    }

    /**
     * The pager is tried first; then, while nothing has handled the move, the left handle, the
     * right handle if visible, and the lock badge. Each item tried gets its selected state set to
     * its own result, and items not tried keep theirs.
     */
    @Override
    public boolean onMoved(int x, int y) {
        accessibilityView.onMoved(x, y);
        
        boolean handled = childStack.onMoved(x, y);
        
        if (!handled) {
            handled = leftItem.onMoved(x, y);
            leftItem.setSelected(handled);
        }
        
        if (!handled && rightItem.isVisible()) {
            handled = rightItem.onMoved(x, y);

            rightItem.setSelected(handled);
        }
        
        if (!handled) {
            handled = lockIcon.onMoved(x, y);
            lockIcon.setSelected(handled);
        }
        // The target's pressed state records whether the finger is inside. Entering sends a
        // synthetic DOWN with a new pressTime and a 30 ms vibration; leaving sends a CANCEL with
        // the same down time.
        if (hitTarget != null) {
            if (hitTarget.getVisibility() == View.VISIBLE) {
                // forward entering and leaving the target as synthetic touch events
                hitTarget.getHitRect(hitRect);
                boolean wasInside = hitTarget.isPressed();
                boolean inside = hitRect.contains(x, y);
                if (inside && !wasInside) {
                    hitTarget.setPressed(true);

                    pressTime = SystemClock.uptimeMillis();
                    MotionEvent event = MotionEvent.obtain(pressTime, SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_DOWN, x, y, 0);
                    hitTarget.dispatchTouchEvent(event);
                    VibrationManager.getInstance().vibrate(30L);
                    handled = true;
                } else if (wasInside && !inside) {
                    hitTarget.setPressed(false);

                    MotionEvent event = MotionEvent.obtain(pressTime, SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_CANCEL, x, y, 0);
                    hitTarget.dispatchTouchEvent(event);
                    handled = true;
                }
            }
        }

        if (delegate != null) {
            delegate.onMoved(x, y);
        }
        return handled;
    }

    /**
     * Both texts match those set in createLeftItem; the null checks cover a call made before the
     * fields are set.
     */
    public void resetItemTexts() {
        if (leftItem != null) {
            String text = mContext.getString(R.string.thump_up_to_unlock);
            leftItem.setPopupContent(null, text);
            String hint = mContext.getString(R.string.drag_to_unlock);
            leftItem.setHintText(hint);
        }

        if (itemsManager != null) {
            itemsManager.updateRingerMode();
        }
    }

    public void refreshLockIcon() {
        if (lockIcon != null) {
            lockIcon.refreshNotifications();
        }
    }

    public SwipePager getChildStack() {
        return childStack;
    }

    /**
     * Returns the pager to page 0, passes (0, 0) to the lock badge's onPressed and makes the ring
     * act as if the finger had lifted.
     */
    public void resetState() {
        childStack.scrollToPage(0);
        lockIcon.onPressed(0, 0);
        ringView.simulateTouchUp();
    }

    public HintPopup getPopupView() {
        return popupView;
    }

    public BatteryListener getTouchHandler() {
        return touchHandler;
    }

    public void invalidateSurface() {
        surface.wakeDrawThread();
    }

    /**
     * Removes the overlay view, dismisses every tracked dialog and then clears the list, so
     * onResume does not show them again.
     */
    public void dismissAll() {
        synchronized (this) {
            overlayView = null;
        }
        synchronized (openDialogs) {
            for (Dialog dialog : openDialogs) {
                dialog.dismiss();
            }

            openDialogs.clear();
        }
    }

    /**
     * WrongCall is suppressed because onMeasure is called directly on the handles. The ring is
     * laid out first, because its centre anchors the lock badge, corner panel, handles and
     * accessibility bubble.
     */
    @SuppressLint("WrongCall")
    public void layoutItems(int width, int height) {
        viewHeight = height;
        viewWidth = width;
        childStack.measurePages(width, height);
        ringView.layoutChildren(width, height);
        int ringY = ringView.getY();
        int ringX = width / 2;

        // Handle top edge centred on the ring, e.g. ringY 1000 with a 120 px handle gives 940.
        int y = ringY - leftItem.getHeight() / 2;

        lockIcon.setPosition(ringX, ringY);

        // Top edge of the ring, e.g. ringY 1000 with a 300 px ring gives 850; the corner panel and
        // the bubble are placed from it.
        int minHeight = ringY - ringView.getHeight() / 2;
        cornerView.layout(new Point(ringX, ringY), minHeight);

        leftItem.setActivationRange(ringX, y);
        rightItem.setActivationRange(ringX, y);

        leftItem.setY(ringY);
        rightItem.setY(ringY);
        leftItem.onMeasure(width, leftItem.getHeight());
        rightItem.onMeasure(width, rightItem.getHeight());
        // A third of the width, e.g. 1080 px gives 360 px of travel for each handle.
        leftItem.setMaxDistance(width / 3);
        rightItem.setMaxDistance(width / 3);

        // Popup centred horizontally at height / 6.5, e.g. 1920 px high gives 295.
        popupView.setPosition(width / 2, (int) (height / 6.5));

        // 25 dp converted to pixels, e.g. 75 px at density 3, so with the example above the bubble
        // sits at y 775.
        int pixelDistance = (int) (25 * DeviceInfo.getDisplayMetrics(mContext).density);
        accessibilityView.setPosition(ringX, minHeight - pixelDistance);

        touchHandler.setSize(width, height);

        refreshSettingsIcon();
        // Anchored at (width, 0), the top-right corner of the layer.
        settingsIcon.setPosition(width, 0, SliderView.Side.Right);
    }

    public void setOverlay(BaseWidget overlay) {
        // Passing null removes the overlay; the lock is shared with draw.
        synchronized (this) {
            this.overlayView = overlay;
        }
    }

    public void onPause() {
        synchronized (openDialogs) {
            for (Iterator<Dialog> iterator = openDialogs.iterator(); iterator.hasNext();) {
                Dialog dialog = iterator.next();
                // The dismiss listener is detached first, so the dialogs stay in openDialogs for
                // onResume to show again.
                dialog.setOnDismissListener(null);
                dialog.dismiss();
            }
        }

        if (touchHandler != null) {
            touchHandler.onPause();
        }
    }

    public void onResume() {
        if (touchHandler != null) {
            touchHandler.onResume();
        }
        synchronized (openDialogs) {
            // Reattaches the dismiss listener that onPause removed before showing each kept dialog
            // again.
            for (Iterator<Dialog> iterator = openDialogs.iterator(); iterator.hasNext();) {
                Dialog dialog = iterator.next();
                dialog.setOnDismissListener(dismissListener);
                dialog.show();
            }
        }
    }
}
