/*
 * Posted after a service connects, it asks the connection's music view to refresh its track info,
 * passing no intent.
 */
package com.evririo.lockscreen.plugins.music;

class TrackInfoRunnable implements Runnable {
	
	final MediaPlayerServiceConnection connection;

	TrackInfoRunnable(MediaPlayerServiceConnection connection) {
	    this.connection = connection;
	}

	@Override
	public void run() {
	    connection.mMusicChild.setNewTrackInfo(null);
	}
	
}
