package com.evririo.lockscreen.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.LocalServer;
import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.WithLocalServer;
import com.evririo.lockscreen.plugins.coupon.CouponsPlugin;
import com.evririo.lockscreen.plugins.coupon.CouponsPluginTest;
import com.evririo.lockscreen.settings.PluginSettingActivity;
import com.evririo.lockscreen.ui.slider.SliderPanel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PluginFrameworkTest extends WithLocalServer {

    private static final String DEALS = "<deals><deal><deal_id>1</deal_id><deal_title>Pizza</deal_title>"
            + "<image_url>%1$s/img.png</image_url><landing_url>%1$s/land</landing_url></deal></deals>";

    private final Application app = RuntimeEnvironment.getApplication();
    private LockscreenApp lockscreen;
    private CouponsPlugin coupons;

    @Before
    public void setUp() throws Exception {
        server.answer("publisherid=", 200, String.format(DEALS, LocalServer.BASE));
        lockscreen = AppStart.launch();
        coupons = (CouponsPlugin) lockscreen.getCouponsPlugin();
        PluginSettingActivity.savePluginState(app, coupons, true, true);
    }

    private void network(boolean connected) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void enabledPluginsGetTheirSliderTabAndScreensAndTheirUpdatesReachTheListeners() throws Exception {
        ILockScreenPlugin music = lockscreen.getMusicPlugin();
        PluginSettingActivity.savePluginState(app, music, true, true);
        CouponsPluginTest.configure(app, coupons, "p1", "p2");
        final List<String> updates = new ArrayList<String>();
        coupons.registerUpdateStateListener(new PluginUpdateListener() {
            public void notifyUpdate(int screen, boolean isVisible) {
                updates.add(screen + ":" + isVisible);
            }

            public void notifyStateChanged(PluginUpdate state) {
            }

            public int getType() {
                return 99;
            }
        });

        Robolectric.buildActivity(LockerActivity.class, Lockscreen.getLaunchLockscreenIntent()).setup();
        // the lock screen builds its slider in the background; the coupons tab opens once it is there
        assertTrue(CoreTestSupport.await(() -> {
            SliderPanel slider = LockerActivity.getSliderPanel();
            if (slider != null) {
                slider.selectChildByPluginName(coupons.getName());
            }
            return slider != null && slider.getActiveChild() != null;
        }));
        SliderPanel panel = LockerActivity.getSliderPanel();
        assertTrue(panel.getDataSource().getPlugins().contains(music));
        assertFalse(panel.getDataSource().getPlugins().contains(lockscreen.getWeatherPlugin()));
        assertSame(coupons, panel.getActiveChild().getPlugin());
        Object screens = ReflectionHelpers.getField(panel.getActiveChild(), "contentView");
        assertSame(coupons.getChild(0, LockerActivity.LayoutMode.Slider), ReflectionHelpers.getField(screens, "currentChild"));
        assertEquals(2, coupons.getScreenCount(LockerActivity.LayoutMode.Slider));

        coupons.update(1, true);
        assertTrue(CoreTestSupport.await(() -> updates.contains("1:true")));
    }

    @Test
    public void screensLeftWithoutNetworkReloadWhenSlidOntoOnceTheNetworkIsBack() throws Exception {
        network(false);
        CouponsPluginTest.configure(app, coupons, "p1", "p2");
        assertEquals(ConnectionState.NO_NETWORK, ((AbstractPlugin) coupons).getLastConnectionState(1));

        // still offline: nothing is asked
        coupons.onSlide(1);
        assertEquals(0, server.requests("publisherid=").size());

        // back online: the screen slid onto and the one before it reload
        network(true);
        coupons.onSlide(1);
        assertEquals(1, server.await("publisherid=p2", 1).size());
        assertEquals(1, server.await("publisherid=p1", 1).size());
    }
}
