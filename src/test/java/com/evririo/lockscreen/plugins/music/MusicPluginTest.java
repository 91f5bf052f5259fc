package com.evririo.lockscreen.plugins.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Point;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.androidplayer.remote.AndroidMusicService;
import com.galaxyplayer.app.music.core.service.remote.GalaxyPlayerService;
import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.AppStart;
import com.evririo.lockscreen.settings.PluginSettingActivity;
import com.evririo.lockscreen.surface.SurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MusicPluginTest {

    private static final ComponentName PLAYER = new ComponentName("com.android.music", "com.android.music.MediaPlaybackService");

    /** The stock player's playback service, as another app serves it. */
    static class Player extends AndroidMusicService.Stub {
        final List<String> calls = new ArrayList<String>();
        boolean playing;
        String track = "";
        String artist = "";
        String album = "";
        long position;

        public boolean isPlaying() { return playing; }
        public void pause() { calls.add("pause"); }
        public void play() { calls.add("play"); }
        public void next() { calls.add("next"); }
        public void prev() { calls.add("prev"); }
        public long position() { return position; }
        public String getTrackName() { return track; }
        public String getAlbumName() { return album; }
        public String getArtistName() { return artist; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private SurfaceView surface;

    @Test
    public void musicDrawerShowsThePlayersTrackAndSteersItThroughItsServiceOrBroadcasts() throws Exception {
        Player player = new Player();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(PLAYER), PLAYER, player);
        MusicPlugin plugin = (MusicPlugin) AppStart.launch().getMusicPlugin();
        PluginSettingActivity.savePluginState(app, plugin, true, true);
        surface = CoreTestSupport.showSurface(AppStart.lockScreen().get());

        // the player announces a new track
        player.track = "Blue";
        player.artist = "The Band";
        player.album = "Colours";
        player.position = 65000;
        player.playing = true;
        // while it plays, the system reports music as active
        shadowOf(app.getSystemService(AudioManager.class)).setIsMusicActive(true);
        app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Blue")
                .putExtra("artist", "The Band").putExtra("album", "Colours"));
        app.sendBroadcast(new Intent("com.android.music.playstatechanged").putExtra("playing", true));
        assertTrue(CoreTestSupport.await(() -> "Blue".equals(text(plugin, R.id.music_track))));
        assertEquals("The Band", text(plugin, R.id.music_artist));
        assertEquals("Colours", text(plugin, R.id.music_album_name));
        // 1:05 into the track (the minutes depend on the time zone's offset, the seconds don't)
        assertTrue(text(plugin, R.id.music_current_position).endsWith(":05"));
        assertEquals(app.getString(R.string.music_plugin_state_playing), plugin.getScreenDescription(0));

        // the buttons, tapped in the open drawer, reach the player through its bound service...
        Point content = AppStart.openDrawer(surface, plugin);
        press(plugin, content, R.id.music_button_play_pause_id);
        press(plugin, content, R.id.music_button_next_id);
        press(plugin, content, R.id.music_button_prev_id);
        assertEquals("[pause, next, prev]", player.calls.toString());

        // ...and once the service is gone, through the player's command broadcasts
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            if (connection instanceof MediaPlayerServiceConnection) {
                connection.onServiceDisconnected(PLAYER);
            }
        }
        press(plugin, content, R.id.music_button_next_id);
        press(plugin, content, R.id.music_button_play_pause_id);
        List<String> sent = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent.add(intent.getAction());
        }
        assertTrue(sent.toString(), sent.contains("com.android.music.musicservicecommand.next"));
        assertTrue(sent.toString(), sent.contains("com.android.music.musicservicecommand.togglepause"));
        assertEquals(3, player.calls.size());
    }

    @Test
    public void onSamsungTheDrawerReadsTheTrackThroughTheGalaxyBridgeToThePlayersCoreService() throws Exception {
        ComponentName core = new ComponentName("com.sec.android.app.music", "com.sec.android.app.music.CorePlayerService");
        PackageInfo samsungMusic = new PackageInfo();
        samsungMusic.packageName = core.getPackageName();
        ServiceInfo coreService = new ServiceInfo();
        coreService.packageName = core.getPackageName();
        coreService.name = core.getClassName();
        samsungMusic.services = new ServiceInfo[] {coreService};
        shadowOf(app.getPackageManager()).installPackage(samsungMusic);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = core;
        running.started = true;
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(core), core,
                new GalaxyPlayerService.Stub() {
                    public GalaxyPlayerService.MediaInfo getMediaInfo() {
                        GalaxyPlayerService.MediaInfo info = new GalaxyPlayerService.MediaInfo();
                        info.title = "Night Drive";
                        info.artist = "Tape";
                        info.album = "Roads";
                        return info;
                    }

                    public int getState() {
                        return 1;
                    }
                });
        ShadowBuild.setManufacturer("samsung");

        // the bridge service binds to the running core player; the drawer binds to the bridge
        GalaxyMediaPlaybackService bridge = Robolectric.buildService(GalaxyMediaPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, GalaxyMediaPlaybackService.class),
                new ComponentName(app, GalaxyMediaPlaybackService.class), bridge.onBind(null));
        MusicPlugin plugin = (MusicPlugin) AppStart.launch().getMusicPlugin();
        assertTrue(CoreTestSupport.await(() -> "Night Drive".equals(text(plugin, R.id.music_track))));
        assertEquals("Tape", text(plugin, R.id.music_artist));
        assertEquals("Roads", text(plugin, R.id.music_album_name));
    }

    @After
    public void hideSurface() {
        if (surface != null) {
            CoreTestSupport.hideSurface(surface);
        }
    }

    /** A finger's tap on the button where the open drawer shows it. */
    private void press(MusicPlugin plugin, Point content, int id) {
        View button = view(plugin, id);
        View row = (View) button.getParent();
        AppStart.tap(surface, content.x + row.getLeft() + button.getLeft() + button.getWidth() / 2,
                content.y + row.getTop() + button.getTop() + button.getHeight() / 2);
    }

    static View view(MusicPlugin plugin, int id) {
        View root = ReflectionHelpers.getField(plugin.getChild(0, LockerActivity.LayoutMode.Slider), "rootView");
        return root.findViewById(id);
    }

    static String text(MusicPlugin plugin, int id) {
        return ((TextView) view(plugin, id)).getText().toString();
    }
}
