/*
 * Keeps track of the lock-screen theme in use, the default theme and the user's saved theme
 * choice. init builds the single instance, and getInstance returns null until it has run. The
 * constructor loads the default theme from the app's own package and opens the "themes"
 * preferences. Installed themes are found by querying activities that answer a theme lookup intent
 * action. The chosen package is written under "pkg_" together with a selection timestamp.
 * applyTheme is the one place the static current theme changes, and each real change sets mDirty
 * so callers can poll isDirty and clear it with setDirty.
 */
package com.evririo.lockscreen.theme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.evririo.lockscreen.LockscreenApp;
import com.brilerex.plugin.urls.PluginPrefKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The theme manager can/should be used to work with:
 *  1. Change/modify current theme;
 *  2. Get/set the application theme;
 *  3. initialize current theme (during the application startup phase)
 *
 */

public class ThemeManager {

	private static ThemeManager sInstance = null;
	private Context mContext;
	private static List<ThemeInfo> sThemes = null;
    private static Theme mCurrentTheme = null;
    private static Theme mDefaultTheme = null;
    
    /**
     * Assigned by setEnabled, but no method here reads it.
     */
    private static boolean sEnabled = true;
    
    private SharedPreferences mPrefs;
    
    /**
     * True after the current theme has changed and before a caller clears it with setDirty(false).
     */
    private boolean mDirty = false;

	private ThemeManager(Context context) {
		mContext = context;
        mPrefs = mContext.getSharedPreferences("themes", 0);
        // The default theme is static but is assigned here, so getDefaultTheme returns null before
        // init.
        mDefaultTheme = Theme.load(mContext, context.getPackageName());
	}
	
	/**
	 * Initializes the theme manager, i.e. creates the instance of this class.
	 */
	public static void init(Context context) {
		if (sInstance == null) {
			sInstance = new ThemeManager(context);
		}
	}

	public static void setEnabled(boolean enabled) {
	    sEnabled = enabled;
	}
	
    /**
     * Saves the package name with the current wall-clock time. commit writes synchronously. A null
     * package name is stored as given.
     */
    private void savePackage(String packageName){
        if (mPrefs != null){
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString("pkg_", packageName);
            editor.putLong("pkg_selected_time", System.currentTimeMillis());
            editor.commit();
        }
    }

    public static Theme getCurrentTheme(){
        return mCurrentTheme;
    }
 
    public static Theme getDefaultTheme() {
        return mDefaultTheme;
    }

    /**
     * This method is used to set a theme instance as the current one.
     */
    private void applyTheme(Theme theme){
        // A null theme is ignored and leaves both the current theme and the dirty flag as they
        // were.
        if ( null != theme )
        {
            if ( null != mCurrentTheme )
            {
                String tnew = theme.getPackageName();
                String old = mCurrentTheme.getPackageName();

                if ( null == tnew || null == old )
                {
                    throw new IllegalArgumentException("Theme doesn't have packagename set.");
                }
                else {
                    // Selecting the same package again, ignoring case, returns early, so the
                    // outgoing theme keeps its state and mDirty is not set.
                    if ( tnew.equalsIgnoreCase(old) )
                        return;
                }
 
                // Before it is replaced, the outgoing theme loses its user background image and
                // its colour selection, so nothing the user picked carries over if that theme is
                // applied again.
                mCurrentTheme.removeImage(ThemeImageType.USER_BACKGROUND);
                mCurrentTheme.clearColorSelection();
            }
            
            mCurrentTheme = theme;
            mDirty = true;
        }
    }
	
	public static ThemeManager getInstance() {
		return sInstance;
	}

	/**
	 * Maps each matching theme to the last-modified time of its APK file, so lastKey() is the most
	 * recently installed or updated theme. Two APKs with the same timestamp share one key and the
	 * later one overwrites the earlier. A missing file gives time 0.
	 */
	private SortedMap<Long, ResolveInfo> queryThemesByDate()
	{
	    final Intent themeIntent = new Intent("com.seldedex.lockscreen.theme.LOOKUP", null);
	    
	    List<ResolveInfo> themes = mContext.getPackageManager().queryIntentActivities(themeIntent, PackageManager.MATCH_DEFAULT_ONLY);
	    TreeMap<Long, ResolveInfo> ret = new TreeMap<Long, ResolveInfo>();
	    for ( ResolveInfo res : themes )
	    {
	        String sourceDir = res.activityInfo.applicationInfo.sourceDir;
	        ret.put(new File(sourceDir).lastModified(), res);
	    }
	    	    
	    return ret;
	}
	
	public void setDirty(boolean flag)
	{
		this.mDirty = flag;
	}

	public void handleIntent(Intent intent, Context context) {
		if (intent == null || context == null) {
			return;
		}

		// "origin" names the theme package to select and "apk_type" names the kind of plugin that
		// sent the intent.
		String from = intent.getStringExtra("origin");
		String apkType = intent.getStringExtra("apk_type");

		// With no origin, only the start-locker action with an empty or THEME_LIB apk_type
		// re-initialises the theme through the app.
		if (from == null) {
			if (intent.getAction() != null
					&& intent.getAction().equalsIgnoreCase(
                            "com.evririo.lockscreen.STARTLOCKER")
					&& (PluginPrefKeys.isNullOrEmpty(apkType) || (!PluginPrefKeys.isNullOrEmpty(apkType) && apkType
							.equalsIgnoreCase("THEME_LIB")))) {
				LockscreenApp.initializeTheme();
			}
		} else {
			// The origin "NA" means there is nothing to select.
			if (from.equalsIgnoreCase("NA")) {
				return;
			}

			if ((!PluginPrefKeys.isNullOrEmpty(apkType))
					&& (apkType.equalsIgnoreCase("THEME_LIB"))) {
				ThemeManager tm = ThemeManager.getInstance();
				tm.selectTheme(from, context);
			}
		}
	}
	
	public void selectTheme(String themePackage, Context context) {
		if (themePackage != null) {
			// A package equal, ignoring case, to the default theme reuses the existing default
			// instance instead of loading it again.
			Theme theme = (themePackage.equalsIgnoreCase(mDefaultTheme
					.getPackageName())) ? mDefaultTheme : Theme.load(context,
					themePackage);
			
			applyTheme(theme);
			// The package is saved even when applyTheme did nothing because that theme was already
			// current.
			savePackage(themePackage);
		}
	}

    public List<ThemeInfo> getAvailableThemes() {
        final Intent themeIntent = new Intent("com.seldedex.lockscreen.theme.LOOKUP", null);
        
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> themes = pm.queryIntentActivities(themeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        List<ThemeInfo> ret = new ArrayList<ThemeInfo>();
        // The default theme is always the first entry and the only one built with true.
        ret.add(new ThemeInfo(mDefaultTheme, true));
        for(ResolveInfo res : themes) {
        	ActivityInfo act = res.activityInfo;
            // The version name comes from the APK's archive info and is null when the archive
            // cannot be parsed.
            PackageInfo archiveInfo = mContext.getPackageManager().getPackageArchiveInfo(act.applicationInfo.publicSourceDir,
            		PackageManager.GET_META_DATA);
            ret.add(new ThemeInfo(act.packageName, act.loadLabel(pm).toString(), act.loadIcon(mContext.getPackageManager()), 
            		false, archiveInfo != null ? archiveInfo.versionName : null));
        }
        
        return ret;
    }

    public String getSelectedPackage() {
       // With no saved choice, the app's own package, which is the default theme, counts as
       // selected.
       return (mPrefs == null) ? mContext.getPackageName() : mPrefs.getString("pkg_", mContext.getPackageName());
    }

    public void resetToDefault() {
        if (mPrefs != null) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.remove("pkg_");
            editor.remove("pkg_selected_time");
            editor.commit();
            // applyTheme runs only after the saved keys are removed, so a later
            // initializeFromSettings also ends on a default choice.
            applyTheme(mDefaultTheme);
        }
    }

    public void refreshIfChanged() {
        // Does nothing until a current theme exists. Otherwise it reloads when the stored package
        // differs from the current one, ignoring case, and marks the theme dirty even if reloading
        // kept the same theme.
        if ((mCurrentTheme != null) && (! getSelectedPackage().equalsIgnoreCase(mCurrentTheme.getPackageName()))) {
            initializeFromSettings();
            mDirty = true;
        }
    }

	public void initializeFromSettings(){
        SortedMap<Long, ResolveInfo> themes = queryThemesByDate();
        
		String saved = mPrefs.getString("pkg_", null);
		Log.w("ThemeManager", "Saved is: " + saved);
		
		boolean found = false;
		
		Theme savedTheme = null;
		
		if ( saved != null )
		{
	        // A saved default package matches on the first entry, whichever theme that is. If no
	        // themes are installed, the loop never runs and the fallback below picks the default
	        // theme anyway.
	        for ( ResolveInfo res : themes.values() )
	        {
	            if ( (res.activityInfo.packageName.equals(saved))
	                    || saved.equalsIgnoreCase(mDefaultTheme.getPackageName()) )
	            {
	            	if (!saved.equalsIgnoreCase(mDefaultTheme.getPackageName())) {
	            		savedTheme = Theme.load(mContext, saved);
	            	} else {
	            		savedTheme = mDefaultTheme;
	            	}
	                found = true;
	                break;
	            }
	        }
		}
		
		
		// Fallback: with themes installed, the newest one by APK time is chosen and its package
		// replaces the saved name. With none installed, the default theme is used and the old
		// saved name is stored again.
		if (!found)
		{
		    //the saved theme was not found (this means that the saved one was deleted or the theme package is missing for some other reason)
		    //take the most recent theme to use
		    if ( themes.size() > 0 )
		    {
		        ResolveInfo res = themes.get(themes.lastKey());
	            saved = res.activityInfo.packageName;
	            savedTheme = Theme.load(mContext, saved);
		    }
	        else
	        	savedTheme = mDefaultTheme;
		}
		
		// The chosen package is saved before it is applied, so getSelectedPackage already agrees
		// with the current theme when refreshIfChanged next compares them.
		savePackage(saved);
		applyTheme(savedTheme);
	}
	
	public boolean isDirty()
	{
		return mDirty;
	}
}
