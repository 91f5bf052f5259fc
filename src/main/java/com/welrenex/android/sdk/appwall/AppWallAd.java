/*
 * Full-screen activity that hosts the app wall. It builds a bare FrameLayout container and
 * stretches its window to match the parent. It then adds an AppWallFragment that receives the
 * launch intent's extras as its arguments. Pressing back reports a successful "User Exit" status
 * through AppWallManager before finishing.
 */
package com.welrenex.android.sdk.appwall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welrenex.android.sdk.WelreNexSdk;

public class AppWallAd extends FragmentActivity {

	private static final String TAG = AppWallAd.class.getSimpleName();
	private AppWallManager manager = new AppWallManager();

	/**
	 * Creates a fragment for app wall with its own WebView.
	 */
	private Fragment createFragment(Bundle extras) {
		Fragment fragment = new AppWallFragment();
		fragment.setArguments(extras);
		// Runs each time a fragment is built, so every opening of the wall calls resetCampaign on
		// the SDK singleton.
		WelreNexSdk.getInstance(AppWallAd.this).resetCampaign();
		return fragment;
	}

	@Override
	public void onBackPressed() {
		manager.sendStatus(getApplicationContext(), true, "User Exit");
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before the transaction, so the container with id 1 already exists in the view
		// tree when the fragment is added.
		setContentView(createLayout());

		getWindow()
				.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);

		Intent intent = getIntent();

		Fragment fragment = createFragment(intent.getExtras());

		FragmentManager fragmentManager = getSupportFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// Id 1 is the id set in createLayout; changing one without the other leaves the fragment
		// with no parent view.
		transaction.add(1, fragment, "app_wall_fragment");
		transaction.commit();
	}

	/**
	 * Create a layout for the app wall.
	 */
	private ViewGroup createLayout() {

		ViewGroup viewGroup = new FrameLayout(this);
		viewGroup.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Fixed id that onCreate uses as the fragment container.
		viewGroup.setId(1);
		return viewGroup;
	}

}
