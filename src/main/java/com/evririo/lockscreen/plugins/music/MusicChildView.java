/*
 * Renders a lock-screen music panel showing track, artist, album, album art, duration and a
 * ticking position, and forwards play/pause, previous and next to the device's music player. The
 * constructor inflates the layout and binds a MediaPlayerServiceConnection. Later updates arrive
 * through setNewTrackInfo, which merges broadcast extras with values queried from that service and
 * then refreshes the metadata and position UI. While playing, a single PositionUpdateTask is
 * posted to a Handler once a second; setPlaying starts and stops it. The inflated rootView has no
 * parent, so this class measures, lays out and draws it by hand and hit-tests touches itself.
 */
package com.evririo.lockscreen.plugins.music;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.ui.slider.PlaceholderScreen;
import com.evririo.lockscreen.ui.slider.SliderView;
import com.brilerex.plugin.urls.DeviceInfo;
import com.brilerex.plugin.urls.PluginPrefKeys;

/**
 * Music player plugin provides a convenient way to control your playback from
 * lock screen.
 * <li>Showing album art</li>
 * <li>Supported devices: AOSP, HTC, SAMSUNG, SONY</li>
 */
public class MusicChildView extends PlaceholderScreen {

    /**
     * Package-private so the click listeners and the position task can reach it; it is assigned in
     * bindMusicService.
     */
    MediaPlayerServiceConnection musicService;

    /**
     * True only on HTC devices below Jelly Bean. It is set in initViews and steers both service
     * selection and binding.
     */
    private boolean isHtc;
    /**
     * Read by the click listeners: Sony devices fall back to media-key broadcasts instead of
     * music-command broadcasts.
     */
    boolean isSony;
    boolean isSamsung;
    private Handler handler;
    /**
     * True while a position tick is scheduled; needsRedraw reads it.
     */
    private boolean positionRunning = false;

    private View rootView;

    private ImageButton playPauseButton;
    private ImageButton prevButton;
    private ImageButton nextButton;

    private LinearLayout buttonLayout;

    private ImageView albumImage;
    private Drawable albumArt;

    private TextView trackView;
    private TextView artistView;
    private TextView albumView;

    private TextView durationView;
    private TextView positionView;

    private SeekBar seekBar;

    private String track;
    private String artist;
    private String album;

    /**
     * Values the metadata UI was last drawn with. updateTrackUi compares against them, and
     * handleIntent reuses them when the service returns nothing.
     */
    private String lastTrack;
    private String lastArtist;
    private String lastAlbum;

    /**
     * Playback position in milliseconds, where -1 means unknown and hides the position UI.
     * PositionUpdateTask advances it by 1000 on each tick.
     */
    long trackPosition;
    long lastPosition;

    private Context mContext;

    private MusicPlugin musicPlugin;

    /**
     * Field initializers run before the constructor body, so these listeners already exist when
     * initViews attaches them.
     */
    private View.OnClickListener playPauseListener = new PlayPauseClickListener(this);

    private View.OnClickListener prevListener = new PreviousClickListener(this);

    private View.OnClickListener nextListener = new NextClickListener(this);

    /**
     * Kept as one instance so removeCallbacks can cancel exactly the pending tick.
     */
    private Runnable positionTask = new PositionUpdateTask(this);

    /**
     * initViews must run before bindMusicService, because binding reads the vendor flags that
     * initViews sets.
     */
    public MusicChildView(final Context c, final MusicPlugin musicPlugin) {
        super(c, false);
        mContext = c;

        this.musicPlugin = musicPlugin;
        initViews(mContext);
        bindMusicService();
    }

    /**
     * Emulates a hardware media-button press by sending ordered ACTION_MEDIA_BUTTON broadcasts
     * through the application context: a key-down event, then a key-up timestamped one millisecond
     * later.
     */
    final void sendMediaKey(final int keyCode) {
        long eventTime = SystemClock.uptimeMillis();
        Intent downIntent;
        downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN,
                keyCode, 0);
        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
        getContext().getApplicationContext().sendOrderedBroadcast(downIntent, null);

        Intent upIntent;
        upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        KeyEvent upEvent = new KeyEvent(eventTime + 1, eventTime + 1, KeyEvent.ACTION_UP,
                keyCode, 0);
        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
        getContext().getApplicationContext().sendOrderedBroadcast(upIntent, null);
    }

    /**
     * Inflates the layout without a parent, wires the buttons, computes the vendor flags and
     * creates the Handler.
     */
    private void initViews(final Context c) {
        rootView = View.inflate(c, R.layout.ct_music_plugin_layout, null);
        playPauseButton = (ImageButton) rootView.findViewById(R.id.music_button_play_pause_id);
        prevButton = (ImageButton) rootView.findViewById(R.id.music_button_prev_id);
        nextButton = (ImageButton) rootView.findViewById(R.id.music_button_next_id);
        buttonLayout = (LinearLayout) rootView.findViewById(R.id.music_linear_layout);
        albumImage = (ImageView) rootView.findViewById(R.id.music_album_image_id);

        artistView = (TextView) rootView.findViewById(R.id.music_artist);
        trackView = (TextView) rootView.findViewById(R.id.music_track);
        albumView = (TextView) rootView.findViewById(R.id.music_album_name);
        durationView = (TextView) rootView.findViewById(R.id.music_duration);
        positionView = (TextView) rootView.findViewById(R.id.music_current_position);
        seekBar = (SeekBar) rootView.findViewById(R.id.music_seekbar_id);

        playPauseButton.setOnClickListener(playPauseListener);
        prevButton.setOnClickListener(prevListener);
        nextButton.setOnClickListener(nextListener);

        MusicChildView.this.isHtc = DeviceInfo.isHtc() && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
        MusicChildView.this.isSony = DeviceInfo.isSony();
        MusicChildView.this.isSamsung = DeviceInfo.isSamsung();

        // The Handler binds to the looper of the thread running the constructor, so position ticks
        // run on that thread.
        handler = new Handler();

    }

    /**
     * Returns the first button, checked in the order play/pause, previous, next, whose bounds
     * inclusively contain the point; otherwise null. The caller shifts only y by the button row's
     * top, so x is compared directly with each button's left and right.
     */
    private ImageButton findButtonAt(final float x, final float y) {
        if ((x >= playPauseButton.getLeft() && x <= playPauseButton.getRight()) &&
                (y >= playPauseButton.getTop() && y <= playPauseButton.getBottom())) {
            return playPauseButton;
        } else if ((x >= prevButton.getLeft() && x <= prevButton.getRight()) &&
                (y >= prevButton.getTop() && y <= prevButton.getBottom())) {
            return prevButton;
        } else if ((x >= nextButton.getLeft() && x <= nextButton.getRight()) &&
                (y >= nextButton.getTop() && y <= nextButton.getBottom())) {
            return nextButton;
        }
        return null;
    }

    /**
     * Takes fresh values from the service first, then fills only the empty ones from lowercase
     * extras. Any still null are tried against the uppercase extra keys. The position extra is
     * used only when the service reported 0 or -1.
     */
    private void readIntentExtras(final Intent intent) {
        refreshTrackInfo();
        if (artist == null || artist.equalsIgnoreCase("")) {
            artist = intent.getStringExtra("artist");
        }
        if (track == null || track.equalsIgnoreCase("")) {
            track = intent.getStringExtra("track");
        }
        if (album == null || album.equalsIgnoreCase("")) {
            album = intent.getStringExtra("album");
        }
        if (trackPosition == 0 || trackPosition == -1) {
            trackPosition = intent.getLongExtra("position", 0);
        }
        if (track == null) {
            track = intent.getStringExtra("TRACK_NAME");
        }
        if (artist == null) {
            artist = intent.getStringExtra("ARTIST_NAME");
        }
        if (album == null) {
            album = intent.getStringExtra("ALBUM_NAME");
        }
    }

    /**
     * helper method for refreshing track's playback state
     */
    private void handlePlaybackState(final Intent intent) {
        // Prefers the service position and falls back to the "position" extra, which defaults to
        // -1. If both are unknown, the position views are hidden and ticking stops. An exception
        // from the service skips the setPlaying call as well.
        try {
            long p = musicService.getPosition();

            trackPosition = p != -1 ? p : intent.getLongExtra("position", -1);
            if (trackPosition == -1) {
                positionView.setVisibility(View.INVISIBLE);
                seekBar.setVisibility(View.INVISIBLE);
                stopPositionUpdates();
            }
            // When the broadcast omits "playing", the current global audio state is used.
            setPlaying(intent.getBooleanExtra("playing", isPlaying()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the vendor's player service by explicit component so it reacts to later commands.
     * Samsung is checked before HTC here, while binding checks HTC first. Only a SecurityException
     * is caught.
     */
    private void startMusicService() {
        Intent intent = new Intent();
        if (isSamsung) {
            intent.setComponent(new ComponentName("com.sec.android.app.music",
                    "com.sec.android.app.music.CorePlayerService"));
        } else if (isHtc) {
            intent.setComponent(new ComponentName("com.htc.music", "com.htc.music.MediaPlaybackService"));
        } else if (isSony) {
            intent.setComponent(new ComponentName("com.sonyericsson.music",
                    "com.sonyericsson.music.Playback"));
        } else {
            intent.setComponent(new ComponentName("com.android.music", "com.android.music.MediaPlaybackService"));
        }
        try {
            mContext.startService(intent);
        } catch (SecurityException e) {
            Log.w("MusicChild", "Unexpected error", e);
        }
    }

    /**
     * Scans up to 30 running services for a started stock MediaPlaybackService. If none is found
     * and the stock music app is installed, so its launch intent is non-null, that app's activity
     * is started.
     */
    final void startMusicAppIfNotRunning() {
        final PackageManager pm = mContext.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage("com.android.music");

        final ActivityManager manager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        boolean isServiceRunning = false;
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(30)) {
            if (service.started
                    && service.service.getClassName().equalsIgnoreCase(
                    "com.android.music.MediaPlaybackService")) {
                isServiceRunning = true;
            }
        }

        if (!isServiceRunning && intent != null) {
            mContext.startActivity(intent);
        }
    }

    /**
     * The connection object is created before binding, so the click listeners always have a
     * musicService to ask isLoaded(). HTC binds to its vendor service, Samsung to the local
     * GalaxyMediaPlaybackService that bridges to its player, and every other device to the stock one.
     */
    private void bindMusicService() {
        Intent p = new Intent();
        try {
            musicService = new MediaPlayerServiceConnection(mContext, this);
            if (isHtc) {
                p.setClassName("com.htc.music", "com.htc.music.MediaPlaybackService");
            } else if (isSamsung) {
                p.setClass(mContext, GalaxyMediaPlaybackService.class);
            } else {
                p.setClassName("com.android.music", "com.android.music.MediaPlaybackService");
            }

            // BIND_AUTO_CREATE creates the service if needed. The application context is used here
            // and again in onDestroy, and unbinding requires the same context. A false result is
            // only logged; musicService stays assigned.
            boolean result = mContext.getApplicationContext().bindService(p, musicService,
                    Context.BIND_AUTO_CREATE | Context.BIND_NOT_FOREGROUND);

            Log.i("MusicChild", "Binding to music service result: " + result);
        } catch (Exception e) {
            Log.e("MusicChild", "Problem connecting music service. isHTC: " + isHtc, e);
        }
    }

    /**
     * Resyncs the button image and the ticking with the real audio state after a track ends.
     */
    private void onTrackCompleted() {
        setPlaying(isPlaying());
    }

    /**
     * Overwrites all four fields from the service in order. If one call throws, the earlier fields
     * keep their new values and the later ones keep their old values.
     */
    private void refreshTrackInfo() {
        try {
            artist = musicService.getArtistName();
            track = musicService.getTrackName();
            album = musicService.getAlbumName();
            trackPosition = musicService.getPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws metadata only when track or artist is empty or differs, ignoring case, from the last
     * drawn values. Empty values therefore redraw on every call. Duration is shown as
     * minutes:seconds; for example 245000 ms gives "04:05". The seek bar's maximum is in
     * milliseconds.
     */
    private synchronized void updateTrackUi() {
        if (PluginPrefKeys.isNullOrEmpty(track) ||
                !track.equalsIgnoreCase(lastTrack) ||
                PluginPrefKeys.isNullOrEmpty(artist) ||
                !artist.equalsIgnoreCase(lastArtist)) {
            long albumId = MediaLookup.findAlbumId(mContext, track, artist);
            lastTrack = track;
            lastArtist = artist;
            lastAlbum = album;
            if (albumId > 0) {
                albumArt = MediaLookup.loadAlbumArt(mContext, albumId);
            } else {
                albumArt = null;
            }
            albumImage.setImageDrawable(albumArt);
            artistView.setText(artist);

            trackView.setText(track);
            albumView.setText(album);

            // Formatting in UTC makes a millisecond count read as elapsed time with no timezone
            // offset. %M wraps at 60, so 3700000 ms shows as "01:40".
            Time t = new Time(Time.TIMEZONE_UTC);
            long duration = MediaLookup.findTrackDuration(mContext, track, artist);
            t.set(duration);
            durationView.setText(t.format("%M:%S"));

            seekBar.setMax((int) duration);
            rootView.invalidate();
        }
    }

    /**
     * Does nothing when the position is unknown. Otherwise it makes the views visible again,
     * because handlePlaybackState may have hidden them, and sets progress in milliseconds to match
     * the seek bar's maximum.
     */
    final synchronized void updatePositionUi()
    {
      if (trackPosition != -1)
      {
        Time t = new Time(Time.TIMEZONE_UTC);
        t.set(trackPosition);
        positionView.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.VISIBLE);
        positionView.setText(t.format("%M:%S"));
        seekBar.setProgress((int) trackPosition);
        rootView.invalidate();
      }
    }

    /**
     * Also updates the plugin's screen description to the playing text.
     */
    private void showPlayingState() {
        musicPlugin.setScreenDescription(mContext.getString(R.string.music_plugin_state_playing));
        playPauseButton.setImageDrawable(mContext.getResources()
                .getDrawable(R.drawable.ct_mp_button_pause_selector));
    }

    private void showPausedState() {
        musicPlugin.setScreenDescription(mContext.getString(R.string.music_plugin_state_paused));
        playPauseButton.setImageDrawable(mContext.getResources().getDrawable(
                R.drawable.ct_mp_button_play_selector));
    }

    /**
     * helper method for refreshing track's playback position once a second
     */
    final void startPositionUpdates() {
        // Removing before posting keeps at most one pending tick however often this is called.
        // When the position is unknown nothing is scheduled and positionRunning is left unchanged.
        if (trackPosition != -1) {
            handler.removeCallbacks(positionTask);
            handler.postDelayed(positionTask, 1000);
            positionRunning = true;
        }
    }

    /**
     * Cancels pending playback position updates.
     */
    final void stopPositionUpdates() {
        handler.removeCallbacks(positionTask);
        positionRunning = false;
    }

    /**
     * Reflects whether any music is active on the device, not only this player.
     */
    private boolean isPlaying() {
        return MediaPlayerServiceConnection.isMusicActive();
    }

    /**
     * Broadcasts a music service command. Used when the service is not bound,
     * except on SONY devices
     */
    protected void sendMusicCommand(final String cmd) {
        // Sends a plain broadcast whose action is the command string, with no extras.
        final Intent intent = new Intent(cmd);
        mContext.sendBroadcast(intent);
    }

    /**
     * Touches outside the buttons go to the slider behaviour in super. Down presses a button, and
     * up clicks it only if that same button is still pressed, so a release on a different button
     * does nothing. Other actions over a button are consumed.
     */
    @Override
    public boolean onTouchEvent2(final MotionEvent event) {
        boolean result = true;
        final ImageButton buttonToPress = findButtonAt(event.getX(), event.getY() - buttonLayout.getTop());

        if (buttonToPress == null) {
            result = super.onTouchEvent2(event);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    buttonToPress.setPressed(true);
                    break;

                case MotionEvent.ACTION_UP:
                    if (buttonToPress.isPressed()) {
                        buttonToPress.setPressed(false);
                        buttonToPress.performClick();
                    }
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    /**
     * The state value is not used; only whether the state started matters.
     */
    public void onStateChanged(int state, boolean stateStarted) {
        if (stateStarted) {
            // start the music service so it reacts on button clicks
            startMusicService();
        } else {
            stopPositionUpdates();
        }
    }

    @Override
    public boolean needsRedraw() {
        // Requests redraws only while ticking and while the expanded active slider child belongs
        // to a MusicPlugin.
        SliderView v = LockerActivity.getSliderPanel().getActiveChild();
        return v != null && positionRunning && v.getPlugin() instanceof MusicPlugin && v.isExpanded();
    }

    /**
     * Actions are matched by suffix so different players' prefixed actions reach the same handler.
     * A null intent refreshes from the service and falls back to the last drawn values for empty
     * fields.
     */
    public void handleIntent(final Intent intent) {
        if (intent != null) {
            String act = intent.getAction();
            if (act != null &&
                    (act.endsWith("metachanged") || act.endsWith("ACTION_TRACK_STARTED"))) {
                readIntentExtras(intent);

                if (isSony) {
                    setPlaying(isPlaying());
                }
            }
            if (act != null &&
                    (act.endsWith("playstatechanged") || act.endsWith("ACTION_PAUSED"))) {
                handlePlaybackState(intent);
            }
            if (act != null &&
                    (act.endsWith("playbackcomplete") || act.endsWith("TRACK_COMPLETED"))) {
                onTrackCompleted();
            }
        } else {
            refreshTrackInfo();
            // in case a metadata broadcast was missed, fall back to the last
            // known values
            if (artist == null || artist.equalsIgnoreCase("")) {
                artist = lastArtist;
            }
            if (track == null || track.equalsIgnoreCase("")) {
                track = lastTrack;
            }
            if (album == null || album.equalsIgnoreCase("")) {
                album = lastAlbum;
            }
        }
    }

    /**
     * Passing null takes the fallback path in handleIntent, so metadata and position are redrawn
     * from the service.
     */
    public void refreshOnShow() {
        setPlaying(isPlaying());

        // force playback position refresh
        setNewTrackInfo(null);
    }

    /**
     * unbindService throws IllegalArgumentException when the connection is not bound; that
     * exception is ignored.
     */
    public void onDestroy() {
        if (musicService != null) {
            Log.d("MusicChild", "onFinish(): trying to unbind.");
            try {
                mContext.getApplicationContext().unbindService(musicService);
            } catch (IllegalArgumentException iae) {
                ;
            }
        }
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        // Clips to this view's size before drawing the unattached rootView into the canvas.
        canvas.save();
        canvas.clipRect(0, 0, width, height);
        rootView.draw(canvas);
        canvas.restore();
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Laying out rootView gives the buttons the bounds that findButtonAt compares against.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        rootView.measure(View.MeasureSpec.makeMeasureSpec(widthMeasureSpec, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(heightMeasureSpec, View.MeasureSpec.EXACTLY));
        rootView.layout(0, 0, widthMeasureSpec, heightMeasureSpec);
    }

    public void setPlaying(boolean playing) {
        if (playing) {
            showPlayingState();
            startPositionUpdates();
        } else {
            showPausedState();
            stopPositionUpdates();
        }
    }

    /**
     * handleIntent must update the fields before updateTrackUi and updatePositionUi read them.
     */
    public void setNewTrackInfo(Intent intent) {

        handleIntent(intent);
        updateTrackUi();
        updatePositionUi();
    }

}
