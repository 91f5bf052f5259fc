package com.evririo.lockscreen.plugins.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;

import com.brilerex.plugin.MainWebViewActivity;
import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.LocalServer;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.WithLocalServer;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.AppStart;
import com.evririo.lockscreen.settings.PluginSettingActivity;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.listpager.ScrollingContainerView;
import com.evririo.lockscreen.ui.widget.BaseWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CouponsPluginTest extends WithLocalServer {

    private static final String DEAL = "<deal><deal_id>%d</deal_id><deal_title>%s</deal_title>"
            + "<deal_promotion>%s</deal_promotion><discount>%s</discount>"
            + "<image_url>%s/img/%d.png</image_url><landing_url>%s/land/%d</landing_url>"
            + "<is_external>%s</is_external>%s</deal>";

    private final Application app = RuntimeEnvironment.getApplication();
    private CouponsPlugin plugin;
    private SurfaceView surface;

    static String deal(int id, String title, String promotion, String discount, boolean external, String extra) {
        String base = LocalServer.BASE;
        return String.format(DEAL, id, title, promotion, discount, base + "/" + System.nanoTime(), id, base, id, external, extra);
    }

    @Before
    public void setUp() throws Exception {
        plugin = (CouponsPlugin) AppStart.launch().getCouponsPlugin();
        PluginSettingActivity.savePluginState(app, plugin, true, true);
    }

    @After
    public void hideSurface() {
        if (surface != null) {
            CoreTestSupport.hideSurface(surface);
        }
    }

    private void configure(String... publishers) throws Exception {
        configure(app, plugin, publishers);
    }

    /** Writes the customization keys of the publishers and announces the new configuration. */
    public static void configure(Application app, CouponsPlugin plugin, String... publishers) throws Exception {
        android.content.SharedPreferences.Editor env = app.getSharedPreferences("env_params", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < publishers.length; i++) {
            env.putString("coupons_publisher_id_" + (i + 1), publishers[i])
                    .putString("coupons_publisher_name_" + (i + 1), "Shop " + publishers[i])
                    .putString("coupons_server_url_" + (i + 1), LocalServer.BASE + "/deals");
        }
        env.commit();
        app.sendBroadcast(new Intent("action_config_changed"));
        assertTrue(CoreTestSupport.await(() -> {
            boolean done = plugin.getScreenCount(LockerActivity.LayoutMode.Slider) == publishers.length;
            for (int i = 0; i < publishers.length; i++) {
                // a screen still loading describes itself with its placeholder's text
                String description = plugin.getScreenDescription(i);
                done &= !description.equals(app.getString(R.string.plugin_loading))
                        && !description.equals(app.getString(R.string.plugin_no_connection));
            }
            return done;
        }));
    }

    private Adapter deals(int screen) {
        return ((ScrollingContainerView) plugin.getChild(screen, LockerActivity.LayoutMode.Slider)).getAdapter();
    }

    @Test
    public void couponsDrawerShowsEachPublishersDealsAndOpensTheTappedOne() throws Exception {
        server.answer("publisherid=p1", 200, "<deals>"
                + deal(5, "Pizza", "Two for one", "25", false, "")
                + deal(7, "Shoes", "Spring sale", "0.00", true, "") + "</deals>");
        server.answer("publisherid=p2", 200, "<deals>" + deal(9, "Books", "Read more", "10", false, "") + "</deals>");
        configure("p1", "p2");

        String request = server.requests("publisherid=p1").get(0).uri;
        assertTrue(request, request.contains("ac=getDealCatalog"));
        assertTrue(request, request.contains("numdeals=3"));
        assertTrue(request, request.contains("locale="));
        assertEquals("Shop p1", plugin.getScreenInfo(0));
        assertEquals("Shop p2", plugin.getScreenInfo(1));
        assertEquals("2 deals", plugin.getScreenDescription(0));

        // deal rows alternate with spacers
        View pizza = deals(0).getView(0, null, null);
        assertEquals("Pizza", ((TextView) pizza.findViewById(R.id.cp_coupon_name)).getText().toString());
        assertEquals("Two for one", ((TextView) pizza.findViewById(R.id.cp_coupon_description)).getText().toString());
        TextView discount = pizza.findViewById(R.id.cp_coupon_discounts);
        assertEquals("25" + app.getString(R.string.coupons_plugin_discount_text), discount.getText().toString());
        assertEquals(View.VISIBLE, discount.getVisibility());
        View shoes = deals(0).getView(2, null, null);
        assertEquals(View.GONE, shoes.findViewById(R.id.cp_coupon_discounts).getVisibility());
        assertFalse(server.await("/img/", 1).isEmpty());

        // a finger's tap in the open drawer records the click and opens the landing page in the
        // deal browser...
        surface = CoreTestSupport.showSurface(AppStart.lockScreen().get());
        Point content = AppStart.openDrawer(surface, plugin);
        ScrollingContainerView list = (ScrollingContainerView) plugin.getChild(0, LockerActivity.LayoutMode.Slider);
        AppStart.tapRow(surface, content, list, 0);
        Intent inApp = shadowOf(app).getNextStartedActivity();
        assertEquals(MainWebViewActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals(LocalServer.BASE + "/land/5",
                inApp.getStringExtra(app.getString(R.string.msg_action_url_param_name)));
        // ...or, for an external deal, in whatever handles the URL
        AppStart.tapRow(surface, content, list, 2);
        Intent external = shadowOf(app).getNextStartedActivity();
        assertNull(external.getComponent());
        assertEquals(LocalServer.BASE + "/land/7", external.getDataString());

        // the next request reports what was shown and clicked
        plugin.update(0, true);
        assertEquals(2, server.await("publisherid=p1", 2).size());
        String report = server.requests("publisherid=p1").get(1).uri;
        assertTrue(report, report.contains("viewd_id=5%2C7") && report.contains("clicks=1%2C1"));
    }

    @Test
    public void expiredDealsArePrunedAndEmptyOrFailedFeedsShowTheirPlaceholder() throws Exception {
        server.answer("publisherid=p1", 200, "<deals>"
                + deal(5, "Pizza", "Two for one", "25", false, "<validity_period>0</validity_period>")
                + deal(6, "Tea", "Free cup", "5", false, "") + "</deals>");
        server.answer("publisherid=p2", 200, "<deals></deals>");
        server.answer("publisherid=p3", 500, "");
        configure("p1", "p2", "p3");

        // the spacer after a deal records its impression when drawn; a deal valid 0 minutes from
        // its first impression has then expired and goes when the screen is shown again
        assertEquals(2, plugin.getNotification(0).getCount());
        View spacer = deals(0).getView(1, null, null);
        spacer.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(1, plugin.getNotification(0).getCount());
        Thread.sleep(5);
        plugin.onScreenDisplayStatusChange(0, true);
        assertEquals("1 deal", plugin.getScreenDescription(0));
        // and the feed is asked again
        assertEquals(2, server.await("publisherid=p1", 2).size());

        BaseWidget empty = plugin.getChild(1, LockerActivity.LayoutMode.Slider);
        assertTrue(((ScrollingContainerView) empty).getEmptyView() instanceof NoCouponsView);
        BaseWidget failed = plugin.getChild(2, LockerActivity.LayoutMode.Slider);
        assertTrue(((ScrollingContainerView) failed).getEmptyView() instanceof NoCouponsView);
        assertEquals(ConnectionState.ERROR, plugin.getLastConnectionState(2));
    }
}
