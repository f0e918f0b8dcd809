/*
 * Robolectric tests of the launcher wizard's buttons. Each test instance builds LauncherActivity
 * through its whole lifecycle, and shown() idles the main looper so committed fragment
 * transactions run before the fragment in R.id.main is read. The tests check which picker intent
 * the set-wallpaper button starts on new and old API levels, that any result from it, even a
 * cancel, moves the wizard to step 2, and that a toast shows when no activity can take the intent.
 */
package com.quaneto.wallpaper.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.melbeno.wallpaper.starfield.paid.R;
import com.melbeno.wallpaper.starfield.paid.StarfieldWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	private final LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();

	private Fragment shown() {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	@Test
	public void setWallpaperOpensThePickerOnThisWallpaperAndItsResultShowsStep2() {
		assertTrue(shown() instanceof Step1Fragment);

		activity.findViewById(R.id.btn_set_wallpaper).performClick();
		// Robolectric records the started intent instead of launching it, so the test can inspect
		// and answer it.
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
		assertEquals(new ComponentName(activity, StarfieldWallpaper.class),
				picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

		// Even a cancelled picker moves on.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertTrue(shown() instanceof Step2Fragment);
	}

	@Test
	public void belowApi16TheGenericChooserOpens() {
		int sdk = Build.VERSION.SDK_INT;
		// The faked level applies only to the click, and the finally block restores it so other
		// code in the same process sees the real value.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
		try {
			activity.findViewById(R.id.btn_set_wallpaper).performClick();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void withNoPickerAToastShowsAndStep1Stays() {
		// With this check on, starting an intent that no installed activity resolves throws, as it
		// would on a device without a wallpaper picker.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(R.id.btn_set_wallpaper).performClick();
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertTrue(shown() instanceof Step1Fragment);
	}

	@Test
	public void nextShowsStep2() {
		shown();
		activity.findViewById(R.id.btn_next).performClick();
		assertTrue(shown() instanceof Step2Fragment);
	}
}
