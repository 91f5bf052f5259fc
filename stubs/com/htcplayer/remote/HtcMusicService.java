package com.htcplayer.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the remote interface of the HTC music player's playback service (another app's AIDL), shaped as
 * AIDL generates it, with the members the lock screen calls. A player implements Stub; a client
 * gets a Proxy from Stub.asInterface when the binder is remote.
 */
public interface HtcMusicService extends IInterface {

    boolean isPlaying() throws RemoteException;

    void pause() throws RemoteException;

    void play() throws RemoteException;

    void next() throws RemoteException;

    void prev() throws RemoteException;

    long position() throws RemoteException;

    String getTrackName() throws RemoteException;

    String getAlbumName() throws RemoteException;

    String getArtistName() throws RemoteException;

    abstract class Stub extends Binder implements HtcMusicService {
        static final String DESCRIPTOR = "com.htcplayer.remote.HtcMusicService";
        static final int IS_PLAYING = IBinder.FIRST_CALL_TRANSACTION;
        static final int PAUSE = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int PLAY = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int NEXT = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int PREV = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int POSITION = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRACK_NAME = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int ALBUM_NAME = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int ARTIST_NAME = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static HtcMusicService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof HtcMusicService) {
                return (HtcMusicService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < IS_PLAYING || code > ARTIST_NAME) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            reply.writeNoException();
            switch (code) {
                case IS_PLAYING: reply.writeInt(isPlaying() ? 1 : 0); break;
                case PAUSE: pause(); break;
                case PLAY: play(); break;
                case NEXT: next(); break;
                case PREV: prev(); break;
                case POSITION: reply.writeLong(position()); break;
                case TRACK_NAME: reply.writeString(getTrackName()); break;
                case ALBUM_NAME: reply.writeString(getAlbumName()); break;
                default: reply.writeString(getArtistName()); break;
            }
            return true;
        }

        private static class Proxy implements HtcMusicService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            private String callString(int code) throws RemoteException {
                Parcel reply = call(code);
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                Parcel reply = call(IS_PLAYING);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public void pause() throws RemoteException {
                call(PAUSE).recycle();
            }

            @Override
            public void play() throws RemoteException {
                call(PLAY).recycle();
            }

            @Override
            public void next() throws RemoteException {
                call(NEXT).recycle();
            }

            @Override
            public void prev() throws RemoteException {
                call(PREV).recycle();
            }

            @Override
            public long position() throws RemoteException {
                Parcel reply = call(POSITION);
                long result = reply.readLong();
                reply.recycle();
                return result;
            }

            @Override
            public String getTrackName() throws RemoteException {
                return callString(TRACK_NAME);
            }

            @Override
            public String getAlbumName() throws RemoteException {
                return callString(ALBUM_NAME);
            }

            @Override
            public String getArtistName() throws RemoteException {
                return callString(ARTIST_NAME);
            }
        }
    }
}
