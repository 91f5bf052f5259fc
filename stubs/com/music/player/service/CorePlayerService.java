package com.music.player.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the remote interface of the stock (core) music player's core player service (another app's AIDL), with
 * the members the lock screen calls: the playing item and the play state. A player implements
 * Stub, and Stub.asInterface hands it back when its binder is of this process: the descriptor is
 * the stand-in's own, so no player of another process answers it.
 */
public interface CorePlayerService extends IInterface {

    /** The item being played, as the player hands it over. */
    class MediaInfo {
        public String title;
        public String album;
        public String artist;
    }

    MediaInfo getMediaInfo() throws RemoteException;

    int getState() throws RemoteException;

    abstract class Stub extends Binder implements CorePlayerService {
        static final String DESCRIPTOR = "com.music.player.service.CorePlayerService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The player behind the binder, or null for a binder that no Stub of this process owns. */
        public static CorePlayerService asInterface(IBinder binder) {
            return binder == null ? null : (CorePlayerService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
