/*
 * Bridges a lock-screen music view to whichever of two known music players is installed. onCreate
 * picks the player once and fills the static package, class and action strings, binds to the
 * player's service if it is running, and registers two receivers. Remote-control broadcasts become
 * explicit service starts on the player, and player update broadcasts trigger a bind; the
 * resulting AIDL proxy is kept in one of two fields. In-process clients reach the track getters
 * through LocalBinder, and each getter answers only while bound with a proxy present, else it
 * returns an empty string or -1.
 */
package com.evririo.lockscreen.plugins.music;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.music.player.service.CorePlayerService;
import com.galaxyplayer.app.music.core.service.remote.GalaxyPlayerService;

public class GalaxyMediaPlaybackService extends Service {

	/**
	 * Static, so they are shared by every instance and read by PlaybackCommandReceiver;
	 * selectMusicPlayer fills them, and they stay null when neither player is found, which the
	 * receiver and doBindService both check.
	 */
	public static String musicPackage;
	public static String playerActivityClass;
	public static String mainTabActivityClass;
	public static String serviceClassName;
	
	/**
	 * Action strings put on the explicit intents that start the player's service; set together
	 * with musicPackage.
	 */
	public static String previousAction;
	public static String nextAction;
	public static String togglePauseAction;
	
	/**
	 * GalaxyServiceConnection sets one of these two proxies, matching the installed player; both
	 * are cleared on disconnect.
	 */
	private CorePlayerService htcService = null;
	private GalaxyPlayerService samsungService = null;
	private ServiceConnection serviceConnection = new GalaxyServiceConnection();
	private BroadcastReceiver commandReceiver = new PlaybackCommandReceiver();
	private BroadcastReceiver mediaStateReceiver = new MediaStateReceiver();
	/**
	 * Holds the last bindService result; cleared by doUnbindService, or by a disconnect when the
	 * player's service is no longer running.
	 */
	private boolean bound = false;
	/**
	 * Whether external storage is available: set from the storage state in onCreate and updated by
	 * MediaStateReceiver.
	 */
	private boolean mediaAvailable = false;
	
	private void logMessage(String m) {
		Log.d("GalaxySMusicWidget", m);
	}

	public class MediaStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			logMessage("service - onReceive, action: " + action);

			// Eject, unmount and bad removal all mark storage unavailable; only a mount sets it
			// back, and any other action leaves the flag unchanged.
			if (Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
				mediaAvailable = false;
				logMessage("service - onReceive, media unmounted");
			} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				mediaAvailable = true;
				logMessage("service - onReceive, media mounted");
			}
		}
	}
	
	public class PlaybackCommandReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			String cmd = intent.getStringExtra("command");

			logMessage("service - onReceive, action: " + action + ", cmd: " + cmd);
			// This action and the player update actions are matched before the null check below,
			// so they are handled even when no player was selected.
			if ("com.sampledev.galaxy.music.widget.musicservicecommand".equals(action)) {
	            if ("appwidgetupdate".equals(cmd)) {
	            	int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
	            }
			} else if ("musicPlayer.service.updatePlayComplete".equals(action) ||
					"musicPlayer.service.updateMediaInfo".equals(action) ||
					"musicPlayer.service.updatePlayInfo".equals(action)) {
				logMessage("service - onReceive, player update received");
				
				// doBindService returns early when already bound to a running service, so repeated
				// updates do not bind again.
				doBindService();
			} else if (musicPackage == null || serviceClassName == null) {
				// No player is known, so the commands below have no service to go to.
			} else if ("com.sampledev.galaxy.music.widget.togglepause".equals(action)) {
				logMessage("service - onReceive, toggle pause received");

				// create explicit intent
				ComponentName cn = new ComponentName(musicPackage, serviceClassName);
				// The explicit component sends the player's action to that player's own service
				// and no other.
				Intent serviceIntent = new Intent(togglePauseAction);
				serviceIntent.setComponent(cn);
				context.startService(serviceIntent);

				// Binding after startService keeps a connection open for the track getters; it is
				// skipped when already bound to a running service.
				doBindService();
			} else if ("com.sampledev.galaxy.music.widget.next".equals(action)) {
				logMessage("service - onReceive, next received");

				// create explicit intent
				ComponentName cn = new ComponentName(musicPackage, serviceClassName);
				// Same start-then-bind sequence as toggle pause, with the player's next action.
				Intent serviceIntent = new Intent(nextAction);
				serviceIntent.setComponent(cn);
				context.startService(serviceIntent);

				doBindService();
			} else if ("com.sampledev.galaxy.music.widget.prev".equals(action)) {
				logMessage("service - onReceive, prev received");

				// create explicit intent
				ComponentName cn = new ComponentName(musicPackage, serviceClassName);
				// Same sequence again, with the player's previous action.
				Intent serviceIntent = new Intent(previousAction);
				serviceIntent.setComponent(cn);
				context.startService(serviceIntent);
			
				doBindService();
		    }
		}
	}
	
	/**
	 * Wraps the player's binder in the proxy type of the installed player, using the same
	 * core-player-first order as selectMusicPlayer, so the proxy matches the package that was
	 * bound.
	 */
	public class GalaxyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			logMessage("service - onServiceCconnected");

			if (isCorePlayerInstalled()) {
				htcService = CorePlayerService.Stub.asInterface(service);
			} else if (isSamsungPlayerInstalled()) {
				samsungService = GalaxyPlayerService.Stub.asInterface(service);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			logMessage("service - onServiceDisconnected");
			htcService = null;
			samsungService = null;

			// bound is cleared only when the player's service has stopped, so a later
			// doBindService binds afresh; while it still runs, bound stays true and doBindService
			// returns early.
			if (!isServiceRunning()) {
				bound = false;
			}
		}
	}
	
    /**
     * Returned from onBind, so in-process clients can get this instance and call its getters
     * directly.
     */
    public class LocalBinder extends Binder {
        GalaxyMediaPlaybackService getService() {
            return GalaxyMediaPlaybackService.this;
        }
    }
    
    private final IBinder binder = new LocalBinder();

	
	/**
	 * Scans up to 100 running services for a class name equal to serviceClassName, ignoring case;
	 * the package is not compared. When serviceClassName is null, equalsIgnoreCase gives false for
	 * each entry, so the result is false.
	 */
	private boolean isServiceRunning() {

		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager.getRunningServices(100)) {
			if (service.service.getClassName().equalsIgnoreCase(serviceClassName)) {
				return true;
			}
		}

		return false;
	}
    
	
	/**
	 * Binds to the chosen player's service unless bound is already true and that service is
	 * running. With no player selected nothing is bound and bound keeps its value; otherwise bound
	 * takes bindService's result, and BIND_AUTO_CREATE lets the bind create the service.
	 */
	private void doBindService() {

		logMessage("service - doBindService");

		if (bound == true && isServiceRunning()) {
			return;
		}

		logMessage("service - doBindService, bind neccessary");

		Intent serviceIntent = new Intent();
		if (musicPackage != null && serviceClassName != null) {

			serviceIntent.setClassName(musicPackage, serviceClassName);
			bound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

			if (bound) {
				logMessage("service - onBind, bind successful");
			}
		}
	}

	/**
	 * Returns without action when not bound; otherwise unbinds and clears bound, so the next
	 * doBindService binds again.
	 */
	private void doUnbindService() {

		logMessage("service - doUnbindService");

		if (bound == false) {
			return;
		} else {
			logMessage("service - doUnbindService, unBind neccessary");
			unbindService(serviceConnection);
			bound = false;
		}
	}
	
    @Override
    public IBinder onBind(Intent arg0) {

    	logMessage("service - onBind");
    	
        return binder;
    }
    
    /**
     * Prefers the core player when both are installed; if neither is found, the static fields keep
     * their previous values, which are null unless an earlier instance in this process set them.
     */
    private void selectMusicPlayer() {
    
    	if (isCorePlayerInstalled()) {
    		musicPackage = "com.android.music";
    		playerActivityClass = "com.android.music.player.activity.MusicPlayer";
    		mainTabActivityClass = "com.android.music.list.activity.MpMainTabActivity";
    		serviceClassName = "com.android.music.player.service.CorePlayerService";
    		
    		previousAction = "com.android.music.musicservicecommand.previous";
    		nextAction = "com.android.music.musicservicecommand.next";
    		togglePauseAction = "com.android.music.musicservicecommand.togglepause";
    	} else if (isSamsungPlayerInstalled()) {
    		musicPackage = "com.sec.android.app.music";
    		playerActivityClass = "com.sec.android.app.music.player.activity.MusicPlayer";
    		mainTabActivityClass = "com.sec.android.app.music.list.activity.MpMainTabActivity";
    		serviceClassName = "com.sec.android.app.music.CorePlayerService";
    		
    		previousAction = "com.sec.android.app.music.musicservicecommand.previous";
    		nextAction = "com.sec.android.app.music.musicservicecommand.next";
    		togglePauseAction = "com.sec.android.app.music.musicservicecommand.togglepause";
    	}
    }
    
    /**
     * True only when the com.android.music package exists and declares a service with exactly that
     * class name; a missing package throws NameNotFoundException, which is treated as false.
     */
    private boolean isCorePlayerInstalled() {
        PackageManager pm = getPackageManager();

        // get info about services
        try {

            ServiceInfo[] foo = pm.getPackageInfo("com.android.music", PackageManager.GET_SERVICES).services;

            // look for the player's core service
            for (ServiceInfo serviceInfo : foo) {
                if (serviceInfo.name.equals("com.android.music.player.service.CorePlayerService")) {
                    return true;
                }
            }

        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        }

        return false;
    }
    
    /**
     * Same check as isCorePlayerInstalled, against the com.sec.android.app.music package and its
     * service class.
     */
    private boolean isSamsungPlayerInstalled() {
        PackageManager pm = getPackageManager();

        // get info about services
        try {

            ServiceInfo[] foo = pm.getPackageInfo("com.sec.android.app.music", PackageManager.GET_SERVICES).services;

            // look for the player's core service
            for (ServiceInfo serviceInfo : foo) {
                if (serviceInfo.name.equals("com.sec.android.app.music.CorePlayerService")) {
                    return true;
                }
            }

        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        }

        return false;
    }
    
    /**
     * Returns the current title from the player's media info, or an empty string when not bound,
     * when no proxy is set, or when the call throws; errors are only logged. The installed-player
     * check runs again on each call, so the proxy used follows the same precedence as
     * selectMusicPlayer.
     */
    public String getTrackName() {

		String result = "";

		if (bound == true && (htcService != null || samsungService != null)) {
			try {
				if (isCorePlayerInstalled()) {
					result = htcService.getMediaInfo().title;
				} else if (isSamsungPlayerInstalled()) {
					result = samsungService.getMediaInfo().title;
				}
			} catch (RemoteException ex) {
				logMessage("service - getTrackName error:" + ex.getMessage());
			} catch (Exception ex) {
				logMessage("service - getTrackName error:" + ex.getMessage());
			}
		}

		return result;
	}
    
    /**
     * Same pattern as getTrackName, reading the album field.
     */
    public String getAlbumName() {

		String result = "";

		if (bound == true && (htcService != null || samsungService != null)) {
			try {
				if (isCorePlayerInstalled()) {
					result = htcService.getMediaInfo().album;
				} else if (isSamsungPlayerInstalled()) {
					result = samsungService.getMediaInfo().album;
				}
			} catch (RemoteException ex) {
				logMessage("service - getAlbumName error:" + ex.getMessage());
			} catch (Exception ex) {
				logMessage("service - getAlbumName error:" + ex.getMessage());
			}
		}

		return result;
	}
    
    /**
     * Same pattern as getTrackName, reading the artist field.
     */
    public String getArtistName() {

		String result = "";

		if (bound == true && (htcService != null || samsungService != null)) {
			try {
				if (isCorePlayerInstalled()) {
					result = htcService.getMediaInfo().artist;
				} else if (isSamsungPlayerInstalled()) {
					result = samsungService.getMediaInfo().artist;
				}
			} catch (RemoteException ex) {
				logMessage("service - getArtistName error:" + ex.getMessage());
			} catch (Exception ex) {
				logMessage("service - getArtistName error:" + ex.getMessage());
			}
		}

		return result;
	}
    
	@Override
	public void onCreate() {

		super.onCreate();

		logMessage("service - onCreate");

		// decide which media player is present on the device
		selectMusicPlayer();

		// bind to the player's core service, if it is running
		if (isServiceRunning()) {
			// selectMusicPlayer must run before this check, because isServiceRunning compares
			// against serviceClassName, which is null until a player is chosen.
			logMessage("service - core service running - doing bind");
			doBindService();
		}

		// determine state of mediacard
		String state = Environment.getExternalStorageState();
		// Shared, unmounted and removed count as unavailable; any other state, such as a read-only
		// mount, counts as available.
		if (Environment.MEDIA_SHARED.equals(state) || Environment.MEDIA_UNMOUNTED.equals(state) || Environment.MEDIA_REMOVED.equals(state)) {
			logMessage("service - media unavailable");
			mediaAvailable = false;
		} else {
			logMessage("service - media available");
			mediaAvailable = true;
		}

		// register receiver which is responsible for receiving various updates from the music player
		IntentFilter commandFilter = new IntentFilter();
		// music package intents
		commandFilter.addAction("com.sampledev.galaxy.music.widget.musicservicecommand");
		commandFilter.addAction("musicPlayer.service.updatePlayComplete");
		commandFilter.addAction("musicPlayer.service.updateMediaInfo");
		commandFilter.addAction("musicPlayer.service.updatePlayInfo");
		// remote control intents
		commandFilter.addAction("com.sampledev.galaxy.music.widget.prev");
		commandFilter.addAction("com.sampledev.galaxy.music.widget.next");
		commandFilter.addAction("com.sampledev.galaxy.music.widget.togglepause");
		// Both receivers are registered at runtime, so they receive broadcasts only while this
		// service exists and are unregistered in onDestroy.
		this.registerReceiver(commandReceiver, commandFilter);

		// register receiver which is responsible for receiving information about sdcard mounting/unmounting
		IntentFilter mediaStateFilter = new IntentFilter();
		mediaStateFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		mediaStateFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		mediaStateFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		mediaStateFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mediaStateFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Storage broadcasts carry a file: URI as their data, so the filter needs this scheme to
		// match them.
		mediaStateFilter.addDataScheme("file");
		this.registerReceiver(mediaStateReceiver, mediaStateFilter);
	}

	@Override
	public void onDestroy() {
		
		logMessage("service - onDestroy");

		super.onDestroy();

		// unregister receivers for intents
		this.unregisterReceiver(commandReceiver);
		// Both receivers were registered in onCreate; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		this.unregisterReceiver(mediaStateReceiver);

		// unbind from the player's core service
		doUnbindService();
	}
	
	/**
	 * Returns the player's getState value, or -1 when not bound, when no proxy is set, or when the
	 * call fails; the proxy is picked as in getTrackName.
	 */
	public long position() {

		long result = -1;

		if (bound == true && (htcService != null || samsungService != null)) {
			try {
				if (isCorePlayerInstalled()) {
					result = htcService.getState();
				} else if (isSamsungPlayerInstalled()) {
					result = samsungService.getState();
				}
			} catch (RemoteException ex) {
				logMessage("service - duration error:" + ex.getMessage());
			} catch (Exception ex) {
				logMessage("service - duration error:" + ex.getMessage());
			}
		}

		return result;
	}
}
