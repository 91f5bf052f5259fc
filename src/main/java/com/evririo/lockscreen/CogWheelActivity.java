/*
 * Displays a frame animation from the layout's image view. The animation starts on each resume and
 * stops when a panel closes, and a main-thread Handler runs FinishActivityTask after a delay read
 * from an integer resource.
 */
package com.evririo.lockscreen;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.widget.ImageView;

import com.evririo.lockscreen.lib.R;

/**
 * Shows an animated cog wheel.
 */
public class CogWheelActivity extends Activity {
    private AnimationDrawable cogWheelDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_cog_wheel_layout);

        ImageView view = (ImageView) findViewById(R.id.cog_wheel_drawable);
        // The cast requires the layout's image to be an AnimationDrawable; the field is shared
        // with onResume and onPanelClosed.
        cogWheelDrawable = (AnimationDrawable) view.getDrawable();

        Handler handler = new Handler();
        handler.postDelayed(new FinishActivityTask(this), getResources().getInteger(R.integer.cog_wheel_animation_interval));
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);

        cogWheelDrawable.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        cogWheelDrawable.start();
    }

}
