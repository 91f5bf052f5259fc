package com.evririo.lockscreen.ui;

import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.widget.BaseWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class UnlockOverlayTest {

    @Test
    public void probe() {
        com.evririo.lockscreen.Lockscreen.init(org.robolectric.RuntimeEnvironment.getApplication());
        LockerActivity locker = Robolectric.buildActivity(LockerActivity.class).setup().get();
        SurfaceView surface = (SurfaceView) locker.findViewById(R.id.surface_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(surface)).getFakeSurfaceHolder();
        System.out.println("callbacks " + holder.getCallbacks());
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        holder.emitSurfaceChanged(1, 320, 470);
        UnlockOverlay o = surface.getDrawController();
        BaseWidget ring = o.findChildById(R.id.widget_unlock_ring);
        BaseWidget lock = o.findChildById(R.id.lock_child);
        System.out.println("ring " + ring.getX() + "," + ring.getY() + " " + ring.getWidth() + "x" + ring.getHeight());
        System.out.println("lock " + lock.getX() + "," + lock.getY() + " " + lock.getWidth() + "x" + lock.getHeight());
    }
}
