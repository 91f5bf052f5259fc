package com.evririo.lockscreen.plugins;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import com.evririo.lockscreen.LocalServer;
import com.evririo.lockscreen.lib.R;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Points the server endpoints that the code reads from string resources (the app wall template,
 * the YQL base) at the {@link LocalServer} started last: the scheme and host of the resource value
 * become the local server's, the path and query stay as the resource gives them.
 */
@Implements(Resources.class)
public class ShadowEndpoints extends ShadowResources {

    @RealObject
    private Resources resources;

    @Implementation
    protected CharSequence getText(int id) {
        CharSequence text = reflector(ResourcesReflector.class, resources).getText(id);
        if (id == R.string.app_wall_endpoint || id == R.string.yql_console_url) {
            return text.toString().replaceFirst("^https?://[^/]+", LocalServer.BASE);
        }
        return text;
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        CharSequence getText(int id);
    }
}
