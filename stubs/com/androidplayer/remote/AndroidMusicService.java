package com.androidplayer.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the remote interface of the stock music player's playback service (another app's AIDL),
 * with the members the lock screen calls. A player implements Stub, and Stub.asInterface hands it
 * back when its binder is of this process: the descriptor is the stand-in's own, so no player of
 * another process answers it.
 */
public interface AndroidMusicService extends IInterface {

    boolean isPlaying() throws RemoteException;

    void pause() throws RemoteException;

    void play() throws RemoteException;

    void next() throws RemoteException;

    void prev() throws RemoteException;

    long position() throws RemoteException;

    String getTrackName() throws RemoteException;

    String getAlbumName() throws RemoteException;

    String getArtistName() throws RemoteException;

    abstract class Stub extends Binder implements AndroidMusicService {
        static final String DESCRIPTOR = "com.androidplayer.remote.AndroidMusicService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The player behind the binder, or null for a binder that no Stub of this process owns. */
        public static AndroidMusicService asInterface(IBinder binder) {
            return binder == null ? null : (AndroidMusicService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
