package com.evririo.lockscreen.plugins.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.evririo.lockscreen.LocalServer;
import com.evririo.lockscreen.WithLocalServer;
import com.evririo.lockscreen.customization.SearchProviderIntentService;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.AppStart;
import com.evririo.lockscreen.plugins.search.provider.SearchProviderServerResponse;
import com.evririo.lockscreen.plugins.search.provider.WelreNexSearchProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The search providers of issue 8: the one the server sends, else the WelreNex search.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchProviderTest extends WithLocalServer {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startApp() throws Exception {
        AppStart.launch();
    }

    /** Types the query into the search box and returns the URL it opens. */
    private String search(String query) {
        final SearchWidgetActivity activity = Robolectric.buildActivity(SearchWidgetActivity.class).setup().get();
        final EditText box = (EditText) activity.findViewById(R.id.search_box);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        final Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        return opened.getDataString();
    }

    @Test
    public void serverProviderIsStoredWithItsIconsAndSearches() throws Exception {
        server.answer("/icon.png", 200, LocalServer.png(48, 48, 0xffff0000));
        server.answer("/inner.png", 200, LocalServer.png(32, 32, 0xff00ff00));
        final ArrayList<SearchProviderServerResponse> providers = new ArrayList<>();
        providers.add(new SearchProviderServerResponse("Finder", "Finds things", server.url("/s?q=%s"),
                server.url("/icon.png"), server.url("/inner.png"), "Find it"));
        Robolectric.buildIntentService(SearchProviderIntentService.class,
                new Intent(app, SearchProviderIntentService.class).putParcelableArrayListExtra("providers", providers))
                .handleIntent();

        assertEquals(1, server.requests("/icon.png").size());
        assertEquals(1, server.requests("/inner.png").size());
        assertEquals("Find it", SearchProvider.getInstance(app).getHint());
        assertEquals(SearchIconProvider.IconType.PROVIDER, SearchPreferences.getIconType(app));
        assertEquals(0xff00ff00, SearchIconProvider.getIcon(app, SearchPreferences.getIconType(app)).getPixel(1, 1));
        assertEquals(server.url("/s?q=cats%20%26%20dogs"), search("cats & dogs"));
        assertEquals(0, server.requests("/s?q=").size());
    }

    @Test
    public void withoutServerProviderTheWelreNexSearchIsUsed() {
        assertTrue(SearchProvider.getInstance(app) instanceof WelreNexSearchProvider);
        assertEquals(app.getString(R.string.search_hint), SearchProvider.getInstance(app).getHint());
        assertEquals(SearchIconProvider.IconType.DEFAULT, SearchPreferences.getIconType(app));
        assertNotNull(SearchIconProvider.getIcon(app, SearchIconProvider.IconType.DEFAULT));

        final String template = SearchProvider.getInstance(app).getSearchUrl();
        assertTrue(template, template.contains("__search_term__"));
        assertEquals(template.replace("__search_term__", "weather"), search("weather"));
    }
}
