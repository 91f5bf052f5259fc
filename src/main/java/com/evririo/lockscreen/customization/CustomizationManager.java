package com.evririo.lockscreen.customization;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Observable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evririo.lockscreen.plugins.PluginCustomizer;

import java.util.ArrayList;
import java.util.Map;

public class CustomizationManager extends Observable implements PluginCustomizer {


    private static final String TAG = CustomizationManager.class.getSimpleName();

    SharedPreferences activePrefs;

    private SharedPreferences passivePrefs;
    SharedPreferences defaultPrefs;
    String activePrefsName = null;
    String passivePrefsName = null;
    private Handler handler = null;

    Context context = null;

    protected final ArrayList<CustomizationListener> mObservers = new ArrayList<>();


    private static CustomizationManager instance = null;
    private static boolean saving = false;
    private static boolean pendingChange = false;

    private CustomizationManager(Context context) {
        this.context = context;
        //retrieve the names of the active environment parameters files
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        activePrefsName = defaultPrefs.getString("active_params", "env_params");
        passivePrefsName = defaultPrefs.getString("passive_params", "env_params_passive");

        activePrefs = context.getSharedPreferences(activePrefsName, Context.MODE_PRIVATE);

        Log.d("CustomizationManager", "Name in active prefs file: " + activePrefsName);
        Log.d("CustomizationManager", "Num of elements in active prefs objects: " + activePrefs.getAll().size());
        //load up the passive config file
        passivePrefs = context.getSharedPreferences(passivePrefsName, Context.MODE_PRIVATE);
        handler = new Handler(context.getMainLooper());
    }


    private void broadcastChanges(Map<String, String> params) {
        new Thread(new ConfigBroadcaster(this, params)).start();
    }

    private void notifyObservers(Map<String, String> newParams, Map<String, String> oldParams) {
        handler.post(new NotifyObserversTask(this, newParams, oldParams));
    }

    private void persistParamNames() {

        String pendingName = activePrefsName;

        activePrefsName = passivePrefsName;
        passivePrefsName = pendingName;

        Thread t = new Thread(new SaveParamsTask(this));

        t.setPriority(Thread.MIN_PRIORITY);

        t.start();

    }


    public static PluginCustomizer getInstance(Context context) {
        if (instance == null) {
            instance = new CustomizationManager(context);
        }

        return instance;
    }

    @Override
    public String resolveString(String key, String defaultValue) {
        return activePrefs.getString(key, defaultValue);
    }

    /**
     * The simplest method for registering observers interested in customization changes.
     *
     * @param observer The object to be notified whenever an environment change occurs
     */
    @Override
    public void addCustomizationListener(CustomizationListener observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized (mObservers) {
            if (mObservers.contains(observer)) {
                Log.i(TAG, "Observer " + observer + " is already registered.");
                return;
            }
            mObservers.add(observer);
        }

    }


    /**
     * Unregister interest in environment changes; without this, there will be memory leaks
     *
     * @param observer The object to be removed from any future notifications
     */
    @Override
    public void removeCustomizationListener(CustomizationListener observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }

        synchronized (mObservers) {
            int index = mObservers.indexOf(observer);
            if (index != -1) {
                mObservers.remove(index);
            }
        }
    }


    /**
     * Presents the manager a new set of environment params. They are written
     * to the passive param file and the registered observers are notified.
     *
     * @param newEnvParamsVal Params the service downloaded, to be broadcasted to the rest of the app
     */
    protected void commitParams(Map<String, String> newEnvParamsVal) {
        try {


            if (newEnvParamsVal != null && !saving) {

                Map<String, String> currentParams = null;

                if (pendingChange) {
                    currentParams = (Map<String, String>) passivePrefs.getAll();
                } else {
                    currentParams = (Map<String, String>) activePrefs.getAll();
                }


                saving = true;

                //We write the new parameters directly into the passive param file
                SharedPreferences.Editor prefsEditor = this.passivePrefs.edit();

                prefsEditor.clear();

                for (String param : newEnvParamsVal.keySet()) {

                    prefsEditor.putString(param, newEnvParamsVal.get(param));

                }

                prefsEditor.commit();

                pendingChange = true;

                notifyObservers(newEnvParamsVal, currentParams);


            }
        } catch (Exception e) {
            pendingChange = false;

            Log.e("IEnvironmentMannager", "Got Error loading new values.\n" + "Error: " + e.getMessage(), e);

        } finally {
            saving = false;
        }
    }

    public void applyPendingChanges() {

        if (pendingChange) {

            pendingChange = false;

            //switch the active env parameters file and the backup

            SharedPreferences tempPrefs = this.passivePrefs;

            this.passivePrefs = this.activePrefs;

            this.activePrefs = tempPrefs;

            //broadcast the new configuration parameters to relevant components
            broadcastChanges((Map<String, String>) activePrefs.getAll());

            persistParamNames();

        }


    }

    @Override
    public void registerObserver(Object observer) {
        this.addCustomizationListener((CustomizationListener)observer);
    }

    @Override
    public void unregisterAll() {
        synchronized (mObservers) {
            mObservers.clear();
        }
    }

    @Override
    public void unregisterObserver(Object observer) {
        this.removeCustomizationListener((CustomizationListener) observer);
    }

    public interface CustomizationListener {

        /**
         * Invoked when the customization parameters have changed.
         *
         * @param newParams The Params which have arrived from the new configuration
         * @param oldParams The previous params that are now replaced
         */
        public void onCustomizationChanged(Map<String, String> newParams, Map<String, String> oldParams);

    }

}
