package com.quaneto.wallpaper.launcher;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melbeno.wallpaper.starfield.paid.R;

/**
 * The app's launcher entry: the wizard, starting at step 1.
 */
public class LauncherActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher_main);

		// A restored activity gets its fragments back from the saved state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().
				beginTransaction().
				add(R.id.main, new Step1Fragment()).
				commit();
		}
	}
}
