/*
 * Loads a theme from another installed package by resolving a fixed table of resource names into
 * ThemeOption entries, then serves them as drawables, colors, strings and vector icons. The
 * private constructor makes a package context, one ThemeImageStore per ThemeImageType backed by
 * the theme's own preference file, and looks up each name by its resource type; load wraps it and
 * falls back to ThemeManager's default theme on failure. Background and tutorial entries are
 * resolved on demand: a stored user image first, then a host image, then the theme's own resource,
 * with drawableCache keeping the loaded drawable until reloadImage or removeImage evicts it.
 */
package com.evririo.lockscreen.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.evririo.lockscreen.background.BackgroundLoader;
import com.evririo.lockscreen.lib.R;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class Theme {

    private boolean selected = false;
    private String packageName = null;
    private Drawable lockDrawable;
    private Drawable logoDrawable = null;

    /**
     * Keyed by resource name or image group; a null value reads the same as a miss, so a failed
     * load is retried on the next call.
     */
    private HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();
    private final Map<ThemeImageType, ThemeImageStore> imageStores = new EnumMap<ThemeImageType, ThemeImageStore>(ThemeImageType.class);

    private static final String TAG = Theme.class.getSimpleName();
    private final Context mContext;
    /**
     * Resource name to option; the option's type decides how loadDrawable and the color getters
     * read it.
     */
    private final HashMap<String, ThemeOption> resources;
    private final Context themeContext;
    private final SharedPreferences preferences;
    private final String version;

    private Theme(final Context context, final String packageName) throws ThemeException {
        this.packageName = packageName;
        mContext = context;
        // One preference file per theme package, for example "a.b" gives "a.b_preferences", so
        // stored images and the custom clock color are kept apart per theme.
        preferences = mContext.getApplicationContext().getSharedPreferences(this.packageName + "_preferences",
                Context.MODE_PRIVATE);

        for (final ThemeImageType imageType : ThemeImageType.values()) {
            imageStores.put(imageType, new ThemeImageStore(mContext, preferences, imageType.getPrefKey()));
        }

        try {
            themeContext = context.createPackageContext(packageName, 0);
            final Resources resources = themeContext.getResources();

            // versionName is read from the manifest of the package's APK at its resource path.
            final PackageInfo pi = themeContext.getPackageManager().getPackageArchiveInfo(themeContext.getPackageResourcePath(), PackageManager.GET_META_DATA);
            version = pi.versionName;

            this.drawableCache.clear();
            this.resources = new HashMap<String, ThemeOption>();
            // Each option's type is passed as the defType of getIdentifier below, so "ct_ring" is
            // looked up as a drawable and "clock_font_size" as a dimen.
            this.resources.put("ct_theme_name", new ThemeOption("string"));
            this.resources.put("ct_theme_icon", new ThemeOption("string"));
            this.resources.put("clock_font_name", new ThemeOption("string"));
            this.resources.put("clock_font_size", new ThemeOption("dimen"));
            this.resources.put("ct_ring", new ThemeOption("drawable"));
            this.resources.put("ct_ring_grey", new ThemeOption("drawable"));
            this.resources.put("ct_lock_left", new ThemeOption("drawable"));
            this.resources.put("ct_lock_right", new ThemeOption("drawable"));
            this.resources.put("ct_right_mute", new ThemeOption("drawable"));
            this.resources.put("ct_right_unmute", new ThemeOption("drawable"));
            this.resources.put("ct_right_vibrate", new ThemeOption("drawable"));
            this.resources.put("ct_left_mute", new ThemeOption("drawable"));
            this.resources.put("ct_left_unmute", new ThemeOption("drawable"));
            this.resources.put("ct_left_vibrate", new ThemeOption("drawable"));
            this.resources.put("ct_logo", new ThemeOption("drawable"));
            this.resources.put("ct_contacts_background", new ThemeOption("drawable"));
            this.resources.put("ct_icon_camera", new ThemeOption("drawable"));
            this.resources.put("ct_icon_messages", new ThemeOption("drawable"));
            this.resources.put("ct_icon_phone", new ThemeOption("drawable"));
            this.resources.put("ct_icon_recent", new ThemeOption("drawable"));
            this.resources.put("ct_icon_recent_background", new ThemeOption("drawable"));
            this.resources.put("ct_lock", new ThemeOption("drawable"));
            this.resources.put("ct_settings_unlocker", new ThemeOption("drawable"));
            this.resources.put("ct_settings_unlocker_active", new ThemeOption("drawable"));
            this.resources.put("ct_share_unlocker", new ThemeOption("drawable"));
            this.resources.put("ct_share_unlocker_active", new ThemeOption("drawable"));
            this.resources.put("calllog_font_color", new ThemeOption("color"));
            this.resources.put("calllog_effect_color", new ThemeOption("color"));
            // A saved custom color replaces the theme's clock color: the entry becomes a
            // preference option whose value is the saved key.
            if (this.preferences.contains("ct_custom_widget_color")) {
            	this.resources.put("clock_font_color", new ThemeOption("preference", "ct_custom_widget_color"));
            } else {
            	this.resources.put("clock_font_color", new ThemeOption("color"));
            }
            this.resources.put("hint_font_color", new ThemeOption("color"));
            this.resources.put("ct_left_unlocker_bkg", new ThemeOption("drawable"));
            this.resources.put("ct_right_unlocker_bkg", new ThemeOption("drawable"));
            this.resources.put("ct_icon_lock", new ThemeOption("raw"));
            this.resources.put("ct_icon_mute", new ThemeOption("raw"));
            this.resources.put("ct_icon_unmute", new ThemeOption("raw"));
            this.resources.put("ct_icon_vibrate", new ThemeOption("raw"));
            this.resources.put("calllog_text_effect", new ThemeOption("string"));

            int id;
            String name;
            ThemeOption option;
            for (final Map.Entry<String, ThemeOption> entry : this.resources.entrySet()) {
                name = entry.getKey();
                option = entry.getValue();

                // getIdentifier returns 0 when the theme lacks the name; that entry then keeps no
                // id and only the warning is logged.
                id = resources.getIdentifier(name, option.getType(), packageName);
                if (id != 0) {
                    option.setId(id);
                    // The value is the resource's string form; any exception here, as anywhere in
                    // this block, becomes a ThemeException, so construction fails as a whole.
                    option.setValue(getStringById(id));
                } else {
                    Log.w(TAG, "In " + getName() + " theme can`t found for: " + name);
                }
            }

            logoDrawable = null;
        } catch (final Exception e) {
            throw new ThemeException("Problem creating a theme: " + e, e);
        }
    }

    private String getStringById(final int id) {
        return themeContext.getResources().getString(id);
    }

    /**
     * Returns "" for a null or unresolved option, which getName and getTextEffect treat as absent.
     */
    private String getStringResource(final ThemeOption resource) {
        return (resource != null && resource.getId() != 0) ? themeContext.getResources().getString(resource
                .getId()) : "";
    }

    /**
     * Callers check for a non-zero id first; the color getters below fall back to a fixed color
     * otherwise.
     */
    private int getColorResource(final ThemeOption resource) {
        return themeContext.getResources().getColor(resource.getId());
    }

    /**
     * Chooses the source by option type: a theme drawable by id, an image file through
     * BackgroundLoader with the value as path, an asset stream named by the value for "string"
     * options, or the store whose preference key is the value for "stored_image". For example,
     * getIcon's "ct_theme_icon" is a string resource whose text is opened as an asset name. Other
     * types give null, and any exception is logged and gives null.
     */
    private Drawable loadDrawable(final ThemeOption resource) {
        Drawable drawable = null;

        if (resource != null) {
            try {
                if (resource.getType() == "drawable" && resource.getId() != 0) {
                    drawable = themeContext.getResources().getDrawable(resource.getId());
                } else if (resource.getType() == "image_path") {
                    drawable = BackgroundLoader.loadDrawable(mContext.getApplicationContext(), resource.getValue());
                } else if (resource.getType() == "string") {
                    final InputStream is = themeContext.getAssets().open(resource.getValue());
                    drawable = Drawable.createFromStream(is, null);
                    is.close();
                } else if ("stored_image".equals(resource.getType())) {
                    // fromPrefKey throws for an unknown key; the catch below turns that into null.
                    drawable = imageStores.get(ThemeImageType.fromPrefKey(resource.getValue())).getDrawable();
                }
            } catch (Exception e) {
                Log.w(TAG, e);
                drawable = null;
            }
        }

        return drawable;
    }

    /**
     * Both background types rebuild the shared "ct_background" entry, since they are alternatives
     * for the same slot.
     */
    private void refreshImage(final ThemeImageType type) {
        switch (type) {
            case USER_BACKGROUND:
            case HOST_BACKGROUND:
                resolveBackground();
                break;
            case TUTORIAL_IMAGE:
                resolveTutorialImage();
                break;
            default:
                assert false;
        }
    }

    private com.f.a.b loadSvg(final ThemeOption resource) {
        com.f.a.b svg = null;

        // Only an option with a non-empty value is passed on; any exception is printed and null
        // returned.
        if (resource != null && !TextUtils.isEmpty(resource.getValue())) {
            try {
                svg = com.f.a.d.a(themeContext.getResources(), resource.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return svg;
    }

    /**
     * Precedence is user image, then host image, then the theme's own "ct_background" resource;
     * the chosen option is written back into resources so later getBackground calls reuse it
     * without resolving again.
     */
    private ThemeOption resolveBackground() {
        ThemeOption background;
        if (userBackgroundStore().hasImage()) {
            background = userBackgroundStore().getThemeResource();
        } else if (hostBackgroundStore().hasImage()) {
            background = hostBackgroundStore().getThemeResource();
        } else {
            background = new ThemeOption("drawable");
            int backgroundId = themeContext.getResources().getIdentifier("ct_background", background.getType(), packageName);
            if (backgroundId != 0) {
                background.setId(backgroundId);
                background.setValue(getStringById(backgroundId));
            } else {
                // With no resource found, the option keeps no id, so loadDrawable returns null for
                // it.
                Log.w(TAG, "In " + getName() + " theme can`t found for: ct_background");
            }
        }
        resources.put("ct_background", background);
        return background;
    }

    /**
     * Without a stored tutorial image the entry is removed, so getTutorialBackground returns null.
     */
    private ThemeOption resolveTutorialImage() {
        ThemeOption option;
        if (imageStores.get(ThemeImageType.TUTORIAL_IMAGE).hasImage()) {
            option = imageStores.get(ThemeImageType.TUTORIAL_IMAGE).getThemeResource();
            // Stored under the group name, "ct_tutorial", which getTutorialBackground reads.
            resources.put(ThemeImageType.TUTORIAL_IMAGE.getGroup(), option);
        } else {
            resources.remove(ThemeImageType.TUTORIAL_IMAGE.getGroup());
            option = null;
        }
        return option;
    }

    private ThemeImageStore userBackgroundStore() {
        return imageStores.get(ThemeImageType.USER_BACKGROUND);
    }

    private ThemeImageStore hostBackgroundStore() {
        return imageStores.get(ThemeImageType.HOST_BACKGROUND);
    }

    /**
     * Passes the application context, so the theme does not keep the caller's context.
     */
    public static Theme load(final Context context, final String packageName) {
        Theme theme;
        try {
            theme = new Theme(context.getApplicationContext(), packageName);
        } catch (final ThemeException e) {
        	Log.w(TAG, "Failed loading pkg: " + packageName + ".\nFalling back to default." );
            theme = ThemeManager.getDefaultTheme();
        }

        return theme;
    }

    /**
     * When both unlocker backgrounds exist the result is true without checking icons; otherwise
     * the left-hand layout needs the left lock plus the three right-side sound icons, and the
     * right-hand layout the mirror set. Every check loads its drawables afresh.
     */
    public boolean hasRequiredDrawables(final boolean isLeftHandSide) {
        boolean result = true;
        // Check background
        if (getLeftUnlockerBackground() == null || getRightUnlockerBackground() == null) {
            if (isLeftHandSide) { // Check Left Hand
                if (getLockLeft() == null || getRightUnmute() == null || getRightMute() == null || getRightVibrate() == null) {
                    result = false;
                }
            } else {// Check Right Hand
                if (getLockRight() == null || getLeftUnmute() == null || getLeftMute() == null || getLeftVibrate() == null) {
                    result = false;
                }
            }

        }

        return result;
    }

    public void setCustomWidgetColor(final int customColor) {
        // commit writes synchronously before the entry is switched, so getClockFontColor can read
        // the new value at once.
        preferences.edit().putInt("ct_custom_widget_color", customColor).commit();
        resources.put("clock_font_color", new ThemeOption("preference", "ct_custom_widget_color"));
    }

    /**
     * Stored under the type's group, so getBackground or getTutorialBackground return it without
     * loading. Both background types share one slot.
     */
    public void cacheBitmap(final Bitmap bitmap, final ThemeImageType type) {
        drawableCache.put(type.getGroup(), new BitmapDrawable(mContext.getResources(), bitmap));
    }

    /**
     * Records the type's fixed file name as the stored path, drops the cached drawable and
     * re-resolves the entry; for TUTORIAL_IMAGE that is path "tutorial_image" under entry
     * "ct_tutorial".
     */
    public void reloadImage(final ThemeImageType type) {
        imageStores.get(type).setStoredPath(type.getFilename());
        drawableCache.remove(type.getGroup());
        refreshImage(type);
    }

    /**
     * Does nothing without a stored image; otherwise deletes the preference and file, drops entry
     * and cache, then re-resolves, so a background falls back to the next source in order.
     */
    public void removeImage(final ThemeImageType type) {
        if (imageStores.get(type).hasImage()) {
            imageStores.get(type).clear();
            resources.remove(type.getGroup());
            drawableCache.remove(type.getGroup());
            refreshImage(type);
        }
    }

    /**
     * Tries the current source and, when it yields nothing, deletes a stored user image and then a
     * stored host image, reloading the re-resolved entry after each; e.g. an unreadable user file
     * is removed and the host image or theme resource is shown instead.
     */
    public Drawable getBackground() {
        Drawable background = this.drawableCache.get("ct_background");

        if (background == null) {
            ThemeOption resource = this.resources.get("ct_background");
            if (resource == null) {
                resource = resolveBackground();
            }

            background = loadDrawable(resource);
            if (background == null && userBackgroundStore().hasImage()) {
                removeImage(ThemeImageType.USER_BACKGROUND);
                resource = this.resources.get("ct_background");
                background = loadDrawable(resource);
            }

            if (background == null && hostBackgroundStore().hasImage()) {
                removeImage(ThemeImageType.HOST_BACKGROUND);
                resource = this.resources.get("ct_background");
                background = loadDrawable(resource);
            }
            this.drawableCache.put("ct_background", background);
        }

        return background;
    }

    /**
     * Same pattern as getBackground for the tutorial slot: a stored image that fails to load is
     * deleted before the result is cached.
     */
    public Drawable getTutorialBackground() {
        ThemeImageType type = ThemeImageType.TUTORIAL_IMAGE;
        String group = type.getGroup();
        Drawable tutorialImage = drawableCache.get(group);

        if (tutorialImage == null) {
            ThemeOption resource = resources.get(group);
            if (resource == null) {
                resource = resolveTutorialImage();
            }
            tutorialImage = loadDrawable(resource);
            if (tutorialImage == null && imageStores.get(type).hasImage()) {
                removeImage(type);
                tutorialImage = loadDrawable(resource);
            }
            drawableCache.put(group, tutorialImage);
        }
        return tutorialImage;
    }

    public Drawable getRing() {
        return loadDrawable(this.resources.get("ct_ring"));
    }

    public Drawable getRingGrey() {
        return loadDrawable(this.resources.get("ct_ring_grey"));
    }

    public Drawable getLockLeft() {
        return loadDrawable(this.resources.get("ct_lock_left"));
    }

    public Drawable getLockRight() {
        return loadDrawable(this.resources.get("ct_lock_right"));
    }

    public Drawable getRightMute() {
        return loadDrawable(this.resources.get("ct_right_mute"));
    }

    public Drawable getRightUnmute() {
        return loadDrawable(this.resources.get("ct_right_unmute"));
    }

    public Drawable getRightVibrate() {
        return loadDrawable(this.resources.get("ct_right_vibrate"));
    }

    public Drawable getLeftMute() {
        return loadDrawable(this.resources.get("ct_left_mute"));
    }

    public Drawable getLeftUnmute() {
        return loadDrawable(this.resources.get("ct_left_unmute"));
    }

    public Drawable getLeftVibrate() {
        return loadDrawable(this.resources.get("ct_left_vibrate"));
    }

    public Drawable getIcon() {
        final Drawable drawable = loadDrawable(this.resources.get("ct_theme_icon"));
        // Falls back to this app's own icon when the theme's icon asset is missing or unreadable.
        return (drawable == null) ? mContext.getResources().getDrawable(R.drawable.ct_app_icon) : drawable;
    }

    public String getName() {
        // "Active" stands in when the theme has no name resource or it is empty.
        return (getStringResource(resources.get("ct_theme_name")).equals("") ? "Active" : getStringResource(resources.get("ct_theme_name")));
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getVersion() {
        return this.version;
    }

    public Drawable getLogo() {
        // Only a non-null logo is kept, so a theme without one is looked up again on each call,
        // including every isLogoHidden check.
        if (logoDrawable == null) {
            logoDrawable = loadDrawable(this.resources.get("ct_logo"));
        }
        return this.logoDrawable;
    }

    public boolean isLogoHidden() {
        return getLogo() == null;
    }

    public Drawable getContactFrame() {
        // A missing frame is stored as null and therefore loaded again on the next call.
        if (this.drawableCache.get("ct_contacts_background") == null) {
            this.drawableCache.put("ct_contacts_background", loadDrawable(this.resources.get("ct_contacts_background")));
        }
        return this.drawableCache.get("ct_contacts_background");
    }

    public Drawable getCameraIcon() {
        return loadDrawable(this.resources.get("ct_icon_camera"));
    }

    public Drawable getTextIcon() {
        return loadDrawable(this.resources.get("ct_icon_messages"));
    }

    public Drawable getContactIcon() {
        return loadDrawable(this.resources.get("ct_icon_phone"));
    }

    public Drawable getAppsIcon() {
        return loadDrawable(this.resources.get("ct_icon_recent"));
    }

    public Drawable getAppsIconBackground() {
        return loadDrawable(this.resources.get("ct_icon_recent_background"));
    }

    public Drawable getLock() {
        // As with the logo, only a non-null lock drawable is kept.
        if (lockDrawable == null) {
            lockDrawable = loadDrawable(this.resources.get("ct_lock"));
        }
        return this.lockDrawable;
    }

    public Drawable getLeftUnlockerBackground() {
        return loadDrawable(this.resources.get("ct_left_unlocker_bkg"));
    }

    public Drawable getRightUnlockerBackground() {
        return loadDrawable(this.resources.get("ct_right_unlocker_bkg"));
    }

    /**
     * The color getters share one rule: an unresolved id gives the fixed default, black here and
     * white for the shadow and hint colors.
     */
    public int getCallLogFontColor() {
        return (this.resources.get("calllog_font_color").getId() != 0)
                ? getColorResource(this.resources
                        .get("calllog_font_color")) : Color.BLACK;
    }

    public int getShadowColor() {
        return (this.resources.get("calllog_effect_color").getId() != 0)
                ? getColorResource(this.resources
                        .get("calllog_effect_color")) : Color.WHITE;
    }

    /**
     * A resolved color resource wins; otherwise a preference entry reads the saved int, defaulting
     * to black; otherwise black.
     */
    public int getClockFontColor() {
        final ThemeOption resourceOption = this.resources.get("clock_font_color");
        final int colorId= resourceOption.getId();
        int color = -1;
        if (colorId != 0) {
        	color = getColorResource(resourceOption);
        } else if ("preference".equals(resourceOption.getType())) {
        	color = this.preferences.getInt(resourceOption.getValue(), Color.BLACK);
    	} else {
    		color = Color.BLACK;
    	}
        return color;
    }

    public String getTextEffect() {
        final String str = getStringResource(this.resources.get("calllog_text_effect"));
        // An empty effect string is reported as null.
        return (str != null && !str.equalsIgnoreCase("")) ? getStringResource(this.resources
                .get("calllog_text_effect")) : null;
    }

    public int getHintFontColor() {
        return (this.resources.get("hint_font_color").getId() != 0)
                ? getColorResource(this.resources
                        .get("hint_font_color")) : Color.WHITE;
    }

    public com.f.a.b getIconLockSvg() {
        return loadSvg(this.resources.get("ct_icon_lock"));
    }

    public com.f.a.b getIconMuteSvg() {
        return loadSvg(this.resources.get("ct_icon_mute"));
    }

    public com.f.a.b getIconUnmuteSvg() {
        return loadSvg(this.resources.get("ct_icon_unmute"));
    }

    public com.f.a.b getIconVibrateSvg() {
        return loadSvg(this.resources.get("ct_icon_vibrate"));
    }

    public boolean hasUserOrHostBackground() {
        return userBackgroundStore().hasImage() || hostBackgroundStore().hasImage();
    }

    /**
     * Removes the key from the app's default preferences, not from this theme's own preference
     * file.
     */
    public void clearColorSelection() {
        SharedPreferences.Editor preferenceEditor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

        preferenceEditor.remove(mContext.getResources().getString(R.string.setting_color_selection_key));

        preferenceEditor.commit();
    }

    @Override
    public String toString() {
        return "theme name:[" + getName() + "], " + "package:[" + packageName + "]," + " is selected:[" + selected
                + "]";
    }
}
