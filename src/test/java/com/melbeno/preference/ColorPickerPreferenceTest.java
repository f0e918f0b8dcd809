/*
 * Robolectric tests of the settings screen and its stars color preference. open() builds
 * StarfieldSettings through its whole lifecycle and keeps it in a field that the helpers then
 * read. openColorDialog clicks the color row as a user would, touchRing presses the picker's ring,
 * and close presses a dialog button. Results are read back from the default shared preferences,
 * where the color is stored as the decimal string of the signed ARGB int.
 */
package com.melbeno.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.melbeno.wallpaper.starfield.paid.R;
import com.melbeno.wallpaper.starfield.paid.StarfieldSettings;
import com.melbeno.widget.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerPreferenceTest {

	private final SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private final String colorKey = RuntimeEnvironment.getApplication().getString(R.string.PREFS_STARS_COLOR);
	private StarfieldSettings settings;

	/**
	 * Must run before openColorDialog, which reads the settings field this sets.
	 */
	private StarfieldSettings open() {
		settings = Robolectric.buildActivity(StarfieldSettings.class).setup().get();
		return settings;
	}

	/** Opens the stars color dialog as a tap on its row does. */
	private ColorPickerPreference openColorDialog() {
		ColorPickerPreference preference = (ColorPickerPreference) settings.findPreference(colorKey);
		preference.performClick(settings.getPreferenceScreen());
		// Idling the main looper runs any work the click posted, so the dialog is fully shown
		// before the test reads from it.
		shadowOf(Looper.getMainLooper()).idle();
		return preference;
	}

	private static void close(ColorPickerPreference preference, int button) {
		((AlertDialog) preference.getDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches the ring just inside its right edge, at the start of the hue circle. */
	private static void touchRing(ColorPickerView picker) {
		// The picker is 2*mCenter wide, so two pixels in from the right edge gives x = mCenter - 2
		// and y = 0 relative to the centre. That point lies outside the disc and at angle 0, so
		// unit = 0 and interpColor returns COLORS[0], 0xFFFF0000.
		float right = picker.getMeasuredWidth() - 2;
		float middle = picker.getMeasuredHeight() / 2f;
		// ACTION_DOWN on the ring sets the color straight away; the ACTION_UP only clears
		// tracking, because the touch did not start on the disc.
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, right, middle, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, right, middle, 0));
	}

	@Test
	public void settingsListEverySettingTheRendererReads() {
		open();
		// Exact class equality is used, so a subclass of a preference type would not pass these
		// checks.
		assertEquals(EditTextPreference.class, settings.findPreference(settings.getString(R.string.PREFS_STARS)).getClass());
		assertEquals(EditTextPreference.class, settings.findPreference(settings.getString(R.string.PREFS_SPEED)).getClass());
		assertEquals(ListPreference.class, settings.findPreference(settings.getString(R.string.PREFS_BACKGROUND2)).getClass());
		assertEquals(CheckBoxPreference.class, settings.findPreference(settings.getString(R.string.PREFS_COLORED_STARS)).getClass());
		assertEquals(CheckBoxPreference.class, settings.findPreference(settings.getString(R.string.PREFS_BATTERY)).getClass());
		assertNotNull(settings.findPreference(colorKey));

		// The screen stores the same defaults the renderer falls back on.
		assertEquals("300", prefs.getString(settings.getString(R.string.PREFS_STARS), null));
		assertEquals("3", prefs.getString(settings.getString(R.string.PREFS_SPEED), null));
		assertEquals("dynamic", prefs.getString(settings.getString(R.string.PREFS_BACKGROUND2), null));
		assertEquals(true, prefs.getBoolean(settings.getString(R.string.PREFS_COLORED_STARS), false));
	}

	@Test
	public void colorDialogOpensWithTheStoredColorAndOkStoresThePickedOne() {
		// -16776961 is the decimal form of 0xFF0000FF, the value the picker is then expected to
		// show.
		prefs.edit().putString(colorKey, "-16776961").commit();
		open();
		ColorPickerPreference preference = openColorDialog();
		ColorPickerView picker = preference.getColorPicker();
		assertEquals(0xFF0000FF, picker.getCenterPaintColor());
		// The picker has to sit inside the dialog's preference_container view, not directly in the
		// dialog.
		assertEquals(R.id.preference_container, ((android.view.View) picker.getParent()).getId());

		touchRing(picker);
		assertEquals(0xFFFF0000, picker.getCenterPaintColor());
		close(preference, DialogInterface.BUTTON_POSITIVE);
		// OK stores String.valueOf of the picker's int, the same format the test wrote in above.
		assertEquals(String.valueOf(0xFFFF0000), prefs.getString(colorKey, null));

		// Opened again, the picker moves into the new dialog.
		openColorDialog();
		assertEquals(0xFFFF0000, picker.getCenterPaintColor());
	}

	@Test
	public void withNothingStoredTheDialogOpensWithTheDefaultAndCancelStoresNothing() {
		open();
		ColorPickerPreference preference = openColorDialog();
		assertEquals(16777215, preference.getColorPicker().getCenterPaintColor());

		touchRing(preference.getColorPicker());
		// The touch gives 0xFFFF0000, which differs from the default, so a Cancel that stored the
		// value would show up in the next check.
		assertNotEquals(16777215, preference.getColorPicker().getCenterPaintColor());
		close(preference, DialogInterface.BUTTON_NEGATIVE);
		// Cancel must leave the key entirely unwritten, not even store the default.
		assertFalse(prefs.contains(colorKey));
	}

	@Test
	public void aNonPersistentPreferenceKeepsItsValueThroughSavedState() {
		ColorPickerPreference preference = new ColorPickerPreference(RuntimeEnvironment.getApplication());
		// With persistence off the value never reaches shared preferences, so only the saved state
		// can carry it over to the fresh instance.
		preference.setPersistent(false);
		preference.setValue("-256");
		Parcelable state = preference.onSaveInstanceState();

		ColorPickerPreference restored = new ColorPickerPreference(RuntimeEnvironment.getApplication());
		restored.setPersistent(false);
		restored.onRestoreInstanceState(state);
		assertEquals("-256", restored.getValue());
	}
}
