package com.galaxyplayer.app.music.core.service.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the remote interface of the Samsung music player's core player service (another app's AIDL), shaped
 * as AIDL generates it, with the members the lock screen calls: the playing item and the play
 * state.
 */
public interface GalaxyPlayerService extends IInterface {

    /** The item being played, as the player hands it over. */
    class MediaInfo {
        public String title;
        public String album;
        public String artist;
    }

    MediaInfo getMediaInfo() throws RemoteException;

    int getState() throws RemoteException;

    abstract class Stub extends Binder implements GalaxyPlayerService {
        static final String DESCRIPTOR = "com.galaxyplayer.app.music.core.service.remote.GalaxyPlayerService";
        static final int MEDIA_INFO = IBinder.FIRST_CALL_TRANSACTION;
        static final int STATE = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static GalaxyPlayerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof GalaxyPlayerService) {
                return (GalaxyPlayerService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == MEDIA_INFO) {
                data.enforceInterface(DESCRIPTOR);
                MediaInfo info = getMediaInfo();
                reply.writeNoException();
                reply.writeInt(info != null ? 1 : 0);
                if (info != null) {
                    reply.writeString(info.title);
                    reply.writeString(info.album);
                    reply.writeString(info.artist);
                }
                return true;
            } else if (code == STATE) {
                data.enforceInterface(DESCRIPTOR);
                int state = getState();
                reply.writeNoException();
                reply.writeInt(state);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements GalaxyPlayerService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public MediaInfo getMediaInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(MEDIA_INFO, data, reply, 0);
                    reply.readException();
                    MediaInfo info = null;
                    if (reply.readInt() != 0) {
                        info = new MediaInfo();
                        info.title = reply.readString();
                        info.album = reply.readString();
                        info.artist = reply.readString();
                    }
                    return info;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(STATE, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
