/*
 * Holds the binding to a music player service and answers the music view's playback and track
 * queries through it. The constructor fixes HTC or Samsung mode from DeviceInfo;
 * onServiceConnected wraps the binder to match, sets loaded and posts a TrackInfoRunnable to the
 * main looper so the view refreshes. Each accessor checks loaded first. The info getters dispatch
 * to HTC, then Samsung, then stock Android, and the playback commands to HTC, then stock Android.
 */
package com.evririo.lockscreen.plugins.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.androidplayer.remote.AndroidMusicService;
import com.htcplayer.remote.HtcMusicService;
import com.brilerex.plugin.urls.DeviceInfo;

public class MediaPlayerServiceConnection implements ServiceConnection{

	private boolean htcMode;
	private boolean samsungMode;
	private HtcMusicService htcService;
	private AndroidMusicService androidService;
	private GalaxyMediaPlaybackService samsungService;
	/**
	 * Static, so isMusicActive works without an instance; the most recent constructor call sets
	 * it.
	 */
	private static AudioManager audioManager;
	private Context mContext;
	private boolean loaded=false;
	
	MusicChildView mMusicChild;
	
	public MediaPlayerServiceConnection(Context context,MusicChildView musicChildView)
	{
		mContext = context;
		mMusicChild = musicChildView;
		
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				
		htcMode = DeviceInfo.isHtc();
		samsungMode = DeviceInfo.isSamsung();
	}
	
	/**
	 * Reports whether audio is playing on the music stream, and false until some instance has set
	 * audioManager.
	 */
	public static boolean isMusicActive()
	{
		if(audioManager==null){
			return false;
		}
		
		return audioManager.isMusicActive();
	}
	
	public void togglePause() throws Exception
	{
		// Does nothing before a connection or after a disconnect; otherwise pauses when the player
		// reports playing, and plays in any other case.
		if(loaded)
		{
			if(htcMode)
			{
				if(htcService.isPlaying())
					htcService.pause();
				else
					htcService.play();
			}
			else
			{
				if(androidService.isPlaying())
					androidService.pause();
				else
					androidService.play();				
			}
		}
	}
	
	public void skipToNext() throws Exception
	{
		if(loaded)
			if(htcMode)
				htcService.next();	
			else
				androidService.next();		
	}
	
	public void skipToPrevious() throws Exception
	{
		if(loaded){
			if(htcMode){
				htcService.prev();
			}
			else{
				androidService.prev();
			}
		}
	}
	
	public long getPosition() throws Exception
	{
		// For example, with loaded true, htcMode false and samsungMode true, the value comes from
		// GalaxyMediaPlaybackService.position, which itself returns -1 while that service is not
		// bound to its player.
		return !loaded?-1: 	htcMode?htcService.position() :
							samsungMode?samsungService.position():
							androidService.position();
	}
	
	public String getTrackName() throws Exception
	{
		return !loaded?"": 	htcMode?htcService.getTrackName() : 
							samsungMode?samsungService.getTrackName() :
							androidService.getTrackName();
	}
	
	public String getAlbumName() throws Exception
	{
		return !loaded?"" : htcMode?htcService.getAlbumName() :
							samsungMode?samsungService.getAlbumName() :
							androidService.getAlbumName();
	}
	
	public String getArtistName() throws Exception
	{
		return !loaded?"" : htcMode?htcService.getArtistName() :
							samsungMode?samsungService.getArtistName() :
							androidService.getArtistName();
	}
	
	
	public boolean isLoaded()
	{
		return loaded;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service)
	{
		Log.d("MediaPlayerServiceConnection", "*********************************************************\n\n\nService Connected!\n\n\n*************************************");
		
		// In Samsung mode the binder is the local GalaxyMediaPlaybackService.
		if(htcMode)
		{
			htcService = HtcMusicService.Stub.asInterface(service); 
		}
		else if(samsungMode)
		{
			samsungService = ((GalaxyMediaPlaybackService.LocalBinder) service).getService();
		}
		else
		{
			androidService = AndroidMusicService.Stub.asInterface(service); 
		}
		
		Log.d("MediaPlayerServiceConnection","mServiceHtc: "+htcService+"\n"+"mServiceAndroid: "+androidService+"\n"+"samsungService: "+samsungService);
		
		// True once any of the three references is set; references set by earlier connections are
		// not cleared here.
		loaded = htcService!=null||androidService!=null || samsungService!=null;		
		
		Handler mHandler = new Handler(mContext.getMainLooper());
        
        // Posting to the main looper runs the view refresh as a later message on the UI thread,
        // after this callback returns.
        mHandler.post(new TrackInfoRunnable(this));
	}
	
	@Override
	public void onServiceDisconnected(ComponentName classname)
	{
		Log.i("MediaPlayerServiceConnection","Disconnected!");
		// Only loaded is cleared; the proxies stay set, but each accessor ignores them while
		// loaded is false.
		loaded = false;  
	}
}
