package com.evririo.lockscreen.launcher2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.ExecutorManager;
import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.accessibility.MissedNotificationTracker;
import com.evririo.lockscreen.launcher2.UnreadCountListener.EventType;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.BadgedShortcut;
import com.evririo.lockscreen.settings.CategoryPreferences;
import com.evririo.lockscreen.settings.CategoryPreferences.PanelCategory;
import com.evririo.lockscreen.settings.ShortcutHelper;
import com.evririo.lockscreen.settings.ShortcutItem;
import com.evririo.lockscreen.settings.ShortcutLoader;
import com.evririo.lockscreen.settings.SpeedDialContact;
import com.evririo.lockscreen.settings.db.ShortcutDatabase;
import com.evririo.lockscreen.statistics.AnalyticsTracker;
import com.evririo.lockscreen.theme.ThemeManager;
import com.evririo.lockscreen.ui.CallInfoView;
import com.evririo.lockscreen.ui.CallInfoView.CallStatus;
import com.evririo.lockscreen.ui.CallInfoViewPool;
import com.evririo.lockscreen.ui.ContainerView;
import com.evririo.lockscreen.ui.HighlightView;
import com.evririo.lockscreen.ui.IconItem;
import com.evririo.lockscreen.ui.SwipePage;
import com.evririo.lockscreen.ui.UnlockOverlay;
import com.evririo.lockscreen.ui.effect.BounceEffect;
import com.evririo.lockscreen.ui.effect.CircularLayoutEffect;
import com.evririo.lockscreen.ui.effect.FixedPointsEffect;
import com.evririo.lockscreen.ui.effect.LinePathEffect;
import com.evririo.lockscreen.ui.effect.OpacityEffect;
import com.evririo.lockscreen.ui.effect.ScaleEffect;
import com.evririo.lockscreen.ui.widget.BaseWidget;
import com.evririo.lockscreen.utils.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Builds the lockscreen's swipe panels and lazily loads and caches their items. Call init() before
 * any item getter: the getters synchronize on cachedItems, and only init() creates that list.
 */
public class PanelManager {

    /**
     * CacheInitTask also uses this as its log tag.
     */
    final String TAG = getClass().getName();

    /**
     * This is static, so each new PanelManager overwrites the array for all instances.
     */
    static String [] phoneApps=null;
    //TODO configurable ?
    private int segmentCount;

    private List<SpeedDialContact> contacts;
    private List<ShortcutItem> recentApps;
    private List<ShortcutItem> photoItems;
    private List<ShortcutItem> textItems;
    private List<ShortcutItem> otherItems;
    private List<CallInfoView> phoneItems;

    /**
     * The item getters fill this list under its own lock. CacheInitTask copies it into
     * snapshotItems when it finishes.
     */
    List<ShortcutItem> cachedItems;
    /**
     * Created in the constructor rather than in init(), so the same list object is reused across
     * init() calls.
     */
    List<ShortcutItem> snapshotItems;

    /**
     * Reference to the async. initializer
     */
    private Future<?> initFuture;
    /**
     * Text color for the contact items, 0 if not set
     */
    int textColor = 0;

    /**
     * Overlay host, also passed to the contact and shortcut editors
     */
    UnlockOverlay panelHost;
    /**
     * Callback passed to the rating manager
     */
    Handler.Callback resultCallback;

    Activity mActivity;

    private ShortcutLoader settingsStore;
    private CategoryPreferences settingsTypes;

    private final UnreadCounter dataRegistry;

    private Context mContext;

    public PanelManager(Activity activity, Context ctx, UnlockOverlay stub, UnreadCounter registry, Handler.Callback callback)
    {
        mActivity=activity;
        panelHost=stub;
        dataRegistry=registry;
        dataRegistry.addItem(new AppEvent("", EventType.Call));
        dataRegistry.addItem(new AppEvent("", EventType.Email));
        mContext=ctx;
        settingsTypes=new CategoryPreferences(mActivity);
        settingsStore=new ShortcutLoader(mActivity,
                new ShortcutDatabase(mActivity));
        // The point count given to every CircularLayoutEffect made by createPanelAnimation.
        segmentCount=8;
        resultCallback=callback;
        phoneApps = mContext.getResources().getStringArray(R.array.apps_for_my_phone);
        snapshotItems= new LinkedList<ShortcutItem>();
    }

    private  AnalyticsTracker.Listener createStatsListener(final PanelCategory category, final String extraString)
    {
        return new StatisticsClickAction(this, category, extraString);
    }

    private  BaseWidget.SelectionListener createClickListener(final Intent action, final String extraString)
    {
        return new AppLaunchAction(this, action, extraString);
    }

    /**
     * Build {@linkplain ContainerView} for upper-last elements (Apps, Camera, Text, Contact)
     * @param overlay the widget currently under the Launcher
     * @param id panel ID as R.id.panel_shortcuts
     */
    private SwipePage buildAnimatedPanel(int id, BaseWidget overlay, boolean bounce){
        // Top-level ring panel. Keyframe keys run from 0.8 down to -2.0. At 0.0 the panel is at
        // scale 1.0 and alpha 255. At 0.8 it is at 2.4x and alpha 0. At -2.0 it is at 0.15x and
        // alpha 0.
        final SwipePage panel=new ContainerView(overlay, id);
        LinePathEffect linePath=new LinePathEffect(panel);
        linePath.setOffsetX(0);
        linePath.setOffsetY(0);
        panel.addLayoutListener(linePath);
        ScaleEffect scale=new ScaleEffect(panel).addKeyframe(0.8f, 2.4f).addKeyframe(0.0f, 1.0f).addKeyframe(-1.0f, 0.35f).addKeyframe(-2.0f, 0.15f);
        panel.addLayoutListener(scale);
        OpacityEffect opacity= new OpacityEffect(panel).addKeyframe(0.8f, 0).addKeyframe(0.2f, 100).addKeyframe(0.0f, 255).addKeyframe(-1.0f, 100).addKeyframe(-2.0f, 0);
        panel.addLayoutListener(opacity);
        // Bounce is added only on request; buildShortcutsPanel always requests it.
        if(bounce) {
            BounceEffect bounceFx=new BounceEffect(panel);
            panel.addLayoutListener(bounceFx);
        }
        return panel;
    }


    /**
     * Build {@linkplain ContainerView} for next-level panels (Telephone, Emails, Photo, Apps)
     * @param baseActor the {@linkplain BaseWidget} currently under the Launcher
     * @return the panel
     */
    private SwipePage buildBasePanel(BaseWidget baseActor, int id){
        // Base for second-level panels: a fixed-point layout, a constant scale of 1.0, and alpha 0
        // at key 1.0, 255 at 0.0, 100 at -1.0 and 0 at -2.0. createPanel adds each panel's
        // circular layout afterwards.
        final SwipePage panel=new ContainerView(baseActor, id);
        FixedPointsEffect layout= new FixedPointsEffect(panel);
        panel.addLayoutListener(layout);
        ScaleEffect scale=new ScaleEffect(panel).addKeyframe(0.0f, 1.0f);
        panel.addLayoutListener(scale);
        OpacityEffect opacity= new OpacityEffect(panel).addKeyframe(1.0f, 0).addKeyframe(0.0f, 255).addKeyframe(-1.0f, 100).addKeyframe(-2.0f, 0);
        panel.addLayoutListener(opacity);
        return panel;
    }

    /**
     * Build panel for next-level panel with application lists
     * @param baseActor the {@linkplain BaseWidget} currently under the Launcher
     * @param id the panel ID
     * @param items the list of application shortcuts. Empty items will be filtered
     */
    private SwipePage buildAppListPanel(BaseWidget baseActor, int id,
            List<ShortcutItem> items){
        final SwipePage panel=buildBasePanel(baseActor, id);
        // Filters into a copy, so the caller's list keeps its empty slots.
        List<ShortcutItem> dataSet=new ArrayList<ShortcutItem>();
        for(final ShortcutItem item : items){
            if(!item.isEmpty()){
                dataSet.add(item);
            }
        }
        for(final ShortcutItem item : dataSet){
            IconItem icon=new IconItem(mActivity, item.getDrawable(), false, 0);
            // The tag keeps the ShortcutItem reachable from the icon view.
            icon.setTag(item);
            icon.setPopupContent(item.getDrawable(), item.getName());
            // Selecting the icon launches the shortcut's intent. The popup records a statistics
            // event for the item's category and package.
            icon.setSelectionListener(
                    createClickListener(item.getIntent(), item.getPackageName()));
            icon.setPopup(createStatsListener(item.getCategory(), item.getPackageName()));
            panel.addChild(icon);
        }
        return panel;
    }

    /**
     * Creates the contact call items
     */
    private List<CallInfoView> buildPhoneItems(){
        // Builds one call view per speed-dial contact, in list order; the index i is also the pool
        // slot.
        final List<SpeedDialContact> contactItems=getContacts();
        String popupMessage=mActivity.getString(R.string.popup_phone_button_selected);
        CallInfoViewPool infoViewPool=CallInfoViewPool.getInstance(mContext);
        List<CallInfoView> phoneItems=new ArrayList<CallInfoView>();
        // Read once per build, so a change to this setting takes effect only when the phone items
        // are rebuilt.
        boolean use_native_security=PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
                mContext.getString(R.string.setting_use_native_security_key), false);
        Intent callIntent;
        for(int i=0; i < contactItems.size(); i++){
            CallStatus callStatus=contactItems.get(i).callType;
            String callName=contactItems.get(i).getName();
            String callNumber=contactItems.get(i).number;
            Drawable callPhoto=contactItems.get(i).photo;
            Long callDate=contactItems.get(i).date;
            // A contact named "unknown" (in any case) gets no intent.
            if(callName != null && callName.equalsIgnoreCase("unknown")){
                callIntent=null;
            } else{
                // When this app's own lock pattern is active, the dialer only opens pre-filled;
                // ACTION_DIAL never places the call itself.
                if ( !use_native_security && LockscreenApp.isLockPatternEnabled(mContext, true) ){
                    // Uri.encode keeps characters such as '#' or '*' inside the tel: URI instead
                    // of letting them be read as URI syntax.
                    callIntent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+Uri.encode(callNumber)));
                } else {
                    // Launching ACTION_CALL without CALL_PHONE throws SecurityException, so this
                    // falls back to the dialer.
                    if(mContext.checkCallingOrSelfPermission(android.Manifest.permission.CALL_PHONE)==PackageManager.PERMISSION_GRANTED){
                        callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Uri.encode(callNumber)));
                    }else{
                        callIntent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+Uri.encode(callNumber)));
                    }
                }
            }
            CallInfoView info=infoViewPool.obtain(mActivity, i);
            info.setContact(callStatus, callName, callNumber, callDate, callPhoto);
            // Drawables with zero intrinsic height are dropped from the popup only; the call view
            // still gets the original photo.
            Drawable strippedPhoto=((callPhoto == null) || (callPhoto.getIntrinsicHeight() == 0))?null:callPhoto;
            info.setPopupContent(strippedPhoto, popupMessage+callNumber);
            info.setSelectionListener(createClickListener(callIntent, null));

            info.setPopup(new PanelStatsListener(this));
            // 0 means no color was set, so the view keeps its default.
            if(textColor != 0){
                info.setTextColor(textColor);
            }
            phoneItems.add(info);
        }
        return phoneItems;
    }

    final List<CallInfoView> getPhoneItems(){
        // Rebuilt when null or empty, so with no speed-dial contacts every call rebuilds.
        if(phoneItems == null || phoneItems.isEmpty()){
            phoneItems=buildPhoneItems();
        }
        return phoneItems;
    }

    /**
     * Like getTextItems, the caching and badging loop runs only after a reload, so an already
     * loaded list is returned unchanged.
     */
    final List<ShortcutItem> getPhotoItems() {
        if(photoItems == null || photoItems.isEmpty()){
            photoItems=settingsStore.getCameraShortcuts();
            List<AppEvent> initEvents=new ArrayList<AppEvent>();
            for(int i = 0; i < photoItems.size(); i++){
                ShortcutItem item=photoItems.get(i);
                synchronized(cachedItems){
                    cachedItems.add(item);
                }
                // An item with a tracked missed notification is replaced in place by a badged
                // wrapper that listens for Notification events. The registry gets one initial event
                // per badged package.
                if(MissedNotificationTracker.getInstance().getEntry(item.getPackageName())!=null){
                    BadgedShortcut combo=new BadgedShortcut(item, mActivity, EventType.Notification);
                    photoItems.set(i, combo);
                    dataRegistry.addListener(combo);
                    initEvents.add(new AppEvent(item.getPackageName(), EventType.Notification));
                }
            }
            // Events are added as one batch after the loop.
            dataRegistry.addItems(initEvents);
        }

        return photoItems;
    }

    final List<ShortcutItem> getTextItems() {
        // Loading and badging happen only when the list is null or empty; an already loaded list
        // is returned unchanged.
        if(textItems == null || textItems.isEmpty()){
            textItems=settingsStore.getTextShortcuts();
            List<ApplicationInfo> smsApps=ShortcutHelper.querySmsApps(mActivity);
            // badge the items that are SMS apps
            List<AppEvent> initEvents=new ArrayList<AppEvent>();
            for(int i=0; i < textItems.size(); i++){
                ShortcutItem item=textItems.get(i);
                synchronized(cachedItems){
                    cachedItems.add(item);
                }
                // SMS apps take precedence: an item gets either an Sms badge or a Notification
                // badge, never both.
                boolean hasItem=false;
                for(ApplicationInfo info : smsApps){
                    if(info.packageName.equals(item.getPackageName())){
                        hasItem=true;
                        break;
                    }
                }
                if(hasItem){
                    BadgedShortcut combo=new BadgedShortcut(item, mActivity, EventType.Sms);
                    textItems.set(i, combo);
                    dataRegistry.addListener(combo);
                    initEvents.add(new AppEvent(item.getPackageName(), EventType.Sms));
                } else{
                    if(MissedNotificationTracker.getInstance().getEntry(item.getPackageName())!=null){
                        BadgedShortcut combo=new BadgedShortcut(item, mActivity, EventType.Notification);
                        textItems.set(i, combo);
                        dataRegistry.addListener(combo);
                        initEvents.add(new AppEvent(item.getPackageName(), EventType.Notification));
                    }
                }
            }
            dataRegistry.addItems(initEvents);
        }
        return textItems;
    }


    final List<ShortcutItem> getOtherItems(){
        if(otherItems == null || otherItems.isEmpty()){
            otherItems=settingsStore.getNoneShortcuts();
        }
        if(otherItems.size() > 0){
            List<AppEvent> initEvents=new ArrayList<AppEvent>();
            for(int i = 0; i < otherItems.size(); i++){
                ShortcutItem item=otherItems.get(i);
                synchronized(cachedItems){
                    cachedItems.add(item);
                }
                // These items can only get Notification badges.
                if(MissedNotificationTracker.getInstance().getEntry(item.getPackageName())!=null){
                    BadgedShortcut combo=new BadgedShortcut(item, mActivity, EventType.Notification);
                    otherItems.set(i, combo);
                    dataRegistry.addListener(combo);
                    initEvents.add(new AppEvent(item.getPackageName(), EventType.Notification));
                }
            }
            dataRegistry.addItems(initEvents);
        }
        return otherItems;
    }

    /**
     * Check if we have loaded recent application list
     * @return the List<ShortcutItem> of values
     */
    final List<ShortcutItem> getRecentItems() {
        // Reloads only when the list is null or empty.
        if(recentApps == null || recentApps.isEmpty()){
            // loadRecentApps runs first on every reload, before the store is read.
            ShortcutHelper.loadRecentApps(mActivity);
            recentApps=settingsStore.getAppsShortcuts();
            List<AppEvent> initEvents=new ArrayList<AppEvent>();
            for(int i=0; i < recentApps.size(); i++){
                ShortcutItem item=recentApps.get(i);
                synchronized(cachedItems){
                    cachedItems.add(item);
                }
                if(MissedNotificationTracker.getInstance().getEntry(item.getPackageName())!=null){
                    BadgedShortcut combo=new BadgedShortcut(item, mActivity, EventType.Notification);
                    // Only this getter copies the launch intent onto the badged wrapper itself.
                    combo.setIntent(item.getIntent());
                    recentApps.set(i, combo);
                    dataRegistry.addListener(combo);
                    initEvents.add(new AppEvent(item.getPackageName(), EventType.Notification));
                }
            }
            dataRegistry.addItems(initEvents);
        }
        return recentApps;
    }

    private SwipePage buildDrawersPanel(BaseWidget baseActor){
        final SwipePage panel=new ContainerView(baseActor, R.id.panel_drawers);
        return panel;
    }

    private SwipePage buildEmailsPanel(BaseWidget baseActor) {
        final SwipePage panel=buildAppListPanel(baseActor, R.id.panel_level_two_emails,
                getTextItems());
        panel.setPopup(new AppShortcutsEditor(mContext, this, panel, PanelCategory.Text, settingsStore, panelHost));
        return panel;
    }

    private SwipePage buildPhotoPanel(BaseWidget baseActor) {
        final List<ShortcutItem> photoItems=getPhotoItems();
        final SwipePage panel=buildAppListPanel(baseActor, R.id.panel_level_two_photo, photoItems);
        panel.setPopup(new AppShortcutsEditor(mContext, this, panel, PanelCategory.Camera, settingsStore, panelHost));
        return panel;
    }

    private SwipePage buildTelephonePanel(BaseWidget baseActor) {
        final List<CallInfoView> contactItems=getPhoneItems();
        String bgEffect=LockscreenApp.getLightTheme().getTextEffect();
        HighlightView panelBg=null;
        if(bgEffect != null && bgEffect.equalsIgnoreCase("background")){
            int bgColor=LockscreenApp.getLightTheme().getShadowColor();
            panelBg=new HighlightView(mContext, R.id.panel_background);
            panelBg.setBackgroundColor(bgColor);
            panelBg.fadeIn();
        }
        final SwipePage panel=buildBasePanel(baseActor, R.id.panel_level_two_telephone);
        for(CallInfoView callInfo : contactItems){
            panel.addChild(callInfo);
        }
        panel.setHighlight(panelBg);
        panel.setPopup(new ContactEditController(mContext, panel, panelHost, this));
        return panel;
    }

    private SwipePage buildRecentPanel(BaseWidget overlay) {
        final SwipePage panel=buildAppListPanel(overlay, R.id.panel_level_two_recent, getRecentItems());
        panel.setPopup(new AppShortcutsEditor(mContext, this, panel, PanelCategory.Apps, settingsStore, panelHost));
        return panel;
    }

    private SwipePage buildShortcutsPanel(BaseWidget overlay) {
        SwipePage panel=buildAnimatedPanel(R.id.panel_shortcuts, overlay, true);
        int searchIndex=0;
        for(final CategoryItem app : getCategories()){
            Drawable d=app.getIcon();
            IconItem icon=new IconItem(mActivity, d, true, 0);
            icon.setPopupContent(null, app.getHint());
            icon.setPopup(createStatsListener(app.getContactType(), "1st level"));
            icon.setSelectionListener(new ShortcutPanelListener(this, app, searchIndex++));
            panel.addChild(icon);
        }
        return panel;
    }

    /**
     * Matches case-insensitively against the SMS apps, which are queried again on every call. Null
     * package names are skipped.
     */
    final boolean hasPackage(final String pname){
        for(ApplicationInfo info:ShortcutHelper.querySmsApps(mActivity)){
            if(info.packageName != null // can be null
            && info.packageName.equalsIgnoreCase(pname)
            ){
                return true;
            }
        }
        return false;
    }

    /**
     * type is the category's position on the shortcuts ring (see buildShortcutsPanel). Only 0 to 3
     * have a layout. Any other value returns null, which createPanel passes to addLayoutListener
     * as is.
     */
    public CircularLayoutEffect createPanelAnimation(final SwipePage panel, int type) {
        CircularLayoutEffect layout;
        switch (type) {
            default:
                layout=null;
            break;

            case 0:
                layout=new CircularLayoutEffect(panel, 160.0f, 270.0f, segmentCount, false);
            break;

            case 1:
                layout=new CircularLayoutEffect(panel, 210.0f, 220.0f, segmentCount, false);
            break;

            case 2:
                layout=new CircularLayoutEffect(panel, 210.0f, 120.0f, segmentCount, true);
            break;

            case 3:
                layout=new CircularLayoutEffect(panel, 160.0f, 120.0f, segmentCount, true);
            break;
        }
        return layout;
    }

    /**
     * Creates the panel for the given ID.
     */
    public SwipePage createPanel(int id, BaseWidget current, int orderId){
        // id must be one of the six panel IDs below, or IllegalArgumentException is thrown.
        // orderId only affects the emails, photo and recent panels.
        final SwipePage panel;
        if(id == R.id.panel_drawers){
            // The drawers panel is a bare container with no effects.
            panel=buildDrawersPanel(current);
        } else if (id == R.id.panel_shortcuts){
            panel=buildShortcutsPanel(current);
        } else if(id == R.id.panel_level_two_telephone){
            panel=buildTelephonePanel(current);
            // The telephone layout is fixed and ignores orderId.
            panel.addLayoutListener(
                    new CircularLayoutEffect(panel, 83.0f, 298.0f, -0.6f, -0.5f, 1.1f, 4));
        } else if(id == R.id.panel_level_two_emails){
            panel=buildEmailsPanel(current);
            panel.addLayoutListener(createPanelAnimation(panel, orderId));
        } else if(id == R.id.panel_level_two_photo){
            panel=buildPhotoPanel(current);
            panel.addLayoutListener(createPanelAnimation(panel, orderId));
        } else if(id == R.id.panel_level_two_recent){
            panel=buildRecentPanel(current);
            panel.addLayoutListener(createPanelAnimation(panel, orderId));
        } else{
            throw new IllegalArgumentException("Such panel is not supported.");
        }
        return panel;
    }

    /**
     * Select proper cache store, cleanup (partly) and reload it
     */
    public void refreshCategory(CategoryPreferences.PanelCategory selectedCategory) {
        // Each case clears its cached list so the getter reloads it. Other categories are ignored.
        // A null category throws NullPointerException from the switch.
        switch(selectedCategory){
            case Contact:{
                // Contacts are cleared too, so the speed-dial list is read again before the views
                // are rebuilt.
                phoneItems=null;
                contacts=null;
                getPhoneItems();
            }
            break;
            case Camera:{
                photoItems=null;
                getPhotoItems();
            }
            break;
            case Text:{
                textItems=null;
                getTextItems();
            }
            break;
            case Apps:{
                recentApps=null;
                getRecentItems();
            }
            break;
        }
    }

    public void init(){
        // Fresh empty lists make every getter reload when the task calls it.
        contacts=new ArrayList<SpeedDialContact>();
        recentApps=new ArrayList<ShortcutItem>();
        photoItems=new ArrayList<ShortcutItem>();
        textItems=new ArrayList<ShortcutItem>();
        otherItems=new ArrayList<ShortcutItem>();
        phoneItems=new ArrayList<CallInfoView>();

        // This must exist before the task starts, because every getter locks it.
        cachedItems=new ArrayList<ShortcutItem>();
        // Keeps the Future so that cancelInit can stop the load.
        initFuture = ExecutorManager.INSTANCE.queueExecutor.submit(new CacheInitTask(this));
    }

    /**
     * Returns null for any category without a case here.
     */
    public CategoryItem createCategoryItem(PanelCategory type) {
        CategoryItem item;
        switch(type){
            case Contact:{
                item=createContactCategory();
            }
            break;

            case Camera:{
                item=createCameraCategory();
            }
            break;

            case Text:{
                item=createTextCategory();
            }
            break;

            case Apps:{
                item=createAppsCategory();
            }
            break;
            default:
                item=null;
            break;
        }
        return item;
    }

    public boolean cancelInit(){
        // Interrupts the task if it is running. Returns false if the task already finished or was
        // cancelled. Requires init() first; otherwise initFuture is null.
        return initFuture.cancel(true);
    }

    public void refreshOtherItems() {
        otherItems=null;
        getOtherItems();
    }

    public List<SpeedDialContact> getContacts(){
        if( (this.contacts == null) || (this.contacts.isEmpty()) ){
            this.contacts = SpeedDialContact.getSpeedDialList(mActivity);
        }
        return contacts;
    }

    /**
     * Every create* method registers a new listener with dataRegistry on each call, and nothing
     * here removes them. Theme assets come from the light theme, falling back to the dark theme
     * for each asset separately.
     */
    public CategoryItem createAppsCategory(){
        Drawable d=ShortcutHelper.getOrCreateIcon(
                (LockscreenApp.getLightTheme().getAppsIcon() != null) ?LockscreenApp.getLightTheme().getAppsIcon():
                    LockscreenApp.getDarkTheme().getAppsIcon(),
                ((LockscreenApp.getLightTheme().getAppsIconBackground() != null) ?LockscreenApp.getLightTheme().getAppsIconBackground():
                    LockscreenApp.getDarkTheme().getAppsIconBackground()), mContext);
        NotificationShortcut item;
        // Receives the recentApps object current at this call. refreshCategory later assigns a new
        // list to the field, not the one this item holds; the camera and text categories behave
        // the same way.
        item=new NotificationShortcut(AppUtils.homeIntent(), d,
                R.id.panel_level_two_recent, PanelCategory.Apps,
                mActivity.getString(R.string.popup_select_category_app),
                mActivity,
                new EventType[] { EventType.Notification },
                recentApps);
        dataRegistry.addListener(item);
        return item;
    }

    public CategoryItem createCameraCategory(){
        NotificationShortcut item;
        Intent imageIntent= new Intent(android.provider.MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        Drawable d=(LockscreenApp.getLightTheme().getCameraIcon() != null) ?
                LockscreenApp.getLightTheme().getCameraIcon()
                :LockscreenApp.getDarkTheme().getCameraIcon();
        item=new NotificationShortcut(imageIntent, d,
                R.id.panel_level_two_photo,
                PanelCategory.Camera,
                mActivity.getString(R.string.popup_select_category_camera),
                mActivity,
                new EventType[]{ EventType.Notification },
                photoItems);
        dataRegistry.addListener(item);
        return item;
    }

    public CategoryItem createTextCategory(){
        NotificationShortcut item;
        final Intent smsIntent = new Intent(Intent.ACTION_MAIN);
        smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // This is the messaging MIME type. The category counts Email, Sms and Notification events.
        smsIntent.setType("vnd.android-dir/mms-sms");
        Drawable d=(LockscreenApp.getLightTheme().getTextIcon() != null) ? LockscreenApp.getLightTheme().getTextIcon() :
            LockscreenApp.getDarkTheme().getTextIcon();
        item=new NotificationShortcut(smsIntent, d,
                R.id.panel_level_two_emails,
                PanelCategory.Text,
                mActivity.getString(R.string.popup_select_category_text),
                mActivity,
                new EventType[] {EventType.Email, EventType.Sms, EventType.Notification },
                textItems);
        dataRegistry.addListener(item);
        return item;
    }

    public CategoryItem createContactCategory(){
        final NotificationShortcut item;
        // No items list is passed: the contact category counts only Call events.
        final Intent i = new Intent(Intent.ACTION_CALL_BUTTON, null);
        Drawable d=(LockscreenApp.getLightTheme().getContactIcon() != null) ? LockscreenApp.getLightTheme().getContactIcon() :
            LockscreenApp.getDarkTheme().getContactIcon();
        item=new NotificationShortcut(i, d,
                R.id.panel_level_two_telephone,
                PanelCategory.Contact,
                mActivity.getString(R.string.popup_select_category_contact),
                mActivity,
                new EventType [] { EventType.Call },
                null);
        dataRegistry.addListener(item);
        return item;
    }

    /**
     * Creates one item per category, in the order CategoryPreferences returns them; that order
     * sets each item's index on the ring.
     */
    public List<CategoryItem> getCategories(){
        List<CategoryItem> categories=new ArrayList<CategoryItem>();
        PanelCategory [] list=settingsTypes.getAllCategories();
        for(PanelCategory type:list){
            categories.add(createCategoryItem(type));
        }
        return categories;
    }

    /**
     * Check if theme has changed. If we're in active mode, refresh itself
     */
    public void refreshThemeIfDirty() {
        // The flag is cleared only after every photo is reloaded. phoneItems must not be null
        // here, so run init() or getPhoneItems() first.
        if(ThemeManager.getInstance().isDirty()){
            // reload photos
            for(CallInfoView info:phoneItems){
                info.refreshPhoto();
            }
            ThemeManager.getInstance().setDirty(false);
        }
    }

    public void setTextColor(int clr){
        // A color of 0 is ignored, so a set color cannot be reset to "not set". The color is
        // stored even before any views exist and is applied when the phone items are built.
        if(this.textColor != clr){
            if(clr!=0){
                this.textColor=clr;
                if(phoneItems != null){
                    for(CallInfoView callView:phoneItems){
                        callView.setTextColor(textColor);
                    }
                }
            }
        }
    }

    public ShortcutItem findCachedItem(final String pname){
        // Searches only the snapshot, which is filled when CacheInitTask finishes; until then this
        // returns null. The first case-insensitive package match wins.
        if(pname==null){
            return null;
        }
        if(snapshotItems != null){
            synchronized(snapshotItems){
                Iterator<ShortcutItem> iterator=snapshotItems.iterator();
                while(iterator.hasNext()){
                    final ShortcutItem item=iterator.next();
                    if(pname.equalsIgnoreCase(item.getPackageName())){
                        return item;
                    }
                }
            }
        }
        return null;
    }
}
