package com.melbeno.wallpaper.starfield.paid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class StarfieldWallpaperTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private StarfieldWallpaper.MyEngine engine;
	private StarfieldWallpaper.MyRenderer renderer;

	private void set(int key, String value) {
		prefs.edit().putString(app.getString(key), value).commit();
	}

	/** Starts the wallpaper as the host does and hands its renderer a surface. */
	private void start() {
		RecordingGLES20.reset();
		StarfieldWallpaper service = Robolectric.setupService(StarfieldWallpaper.class);
		engine = (StarfieldWallpaper.MyEngine) service.onCreateEngine();
		renderer = ReflectionHelpers.getField(engine, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 800);
	}

	private void frame() {
		RecordingGLES20.draws.clear();
		renderer.onDrawFrame(null);
	}

	/** The fore stars' model-view matrix of the last frame. */
	private static float[] foreMatrix() {
		return (float[]) RecordingGLES20.uniforms.get("uMVMatrix");
	}

	/** How far the stars moved towards the viewer in one frame. */
	private float step() {
		frame();
		float before = foreMatrix()[14];
		frame();
		return foreMatrix()[14] - before;
	}

	private static int starPoints() {
		return RecordingGLES20.drawsOf(GLES20.GL_POINTS).get(0)[2];
	}

	@Test
	public void starCountIsMadeEvenAndCappedAndTheStreaksCoverEveryStar() {
		String[][] cases = {{"7", "8"}, {"2001", "2000"}};
		for (String[] c : cases) {
			set(R.string.PREFS_STARS, c[0]);
			start();
			frame();
			int stars = Integer.parseInt(c[1]);
			assertEquals(stars, starPoints());

			// Two passes (wide, then thin) of the stars ahead and of those wrapped behind
			List<int[]> lines = RecordingGLES20.drawsOf(GLES20.GL_LINES);
			assertEquals(4, lines.size());
			int[] ahead = lines.get(0);
			int[] behind = lines.get(2);
			assertEquals(0, behind[1]);
			assertEquals(behind[2], ahead[1]);
			assertEquals(2 * stars, ahead[1] + ahead[2]);
		}
	}

	@Test
	public void starsMoveAtTheCappedSpeedAndTheDepthWraps() {
		set(R.string.PREFS_SPEED, "50");
		start();
		assertEquals(20f, step(), 0.001f);
		// From -100 the field reaches 0 in five steps of 20, and starts again at -100.
		frame();
		frame();
		frame();
		assertEquals(-200f, foreMatrix()[14], 0.001f);
	}

	@Test
	public void backgroundIsStarPointsNothingOrTheNamedTexture() {
		start();
		frame();
		assertEquals(2, RecordingGLES20.drawsOf(GLES20.GL_POINTS).size());

		set(R.string.PREFS_BACKGROUND2, "none");
		frame();
		assertEquals(0, RecordingGLES20.drawsOf(GLES20.GL_POINTS).size());
		assertEquals(0, RecordingGLES20.drawsOf(GLES20.GL_TRIANGLE_STRIP).size());

		set(R.string.PREFS_BACKGROUND2, "nebula");
		frame();
		frame();
		assertEquals(0, RecordingGLES20.drawsOf(GLES20.GL_POINTS).size());
		assertEquals(4, RecordingGLES20.drawsOf(GLES20.GL_TRIANGLE_STRIP).get(0)[2]);
		// Loaded once, then bound every frame
		assertEquals(1, RecordingGLES20.texturesMade);
		int texture = RecordingGLES20.boundTextures.get(RecordingGLES20.boundTextures.size() - 1);
		assertNotEquals(0, texture);
		assertTrue(RecordingGLES20.boundTextures.stream().allMatch(t -> t == texture));

		// A new size after frames were drawn, as on rotation, reaches the texture's program.
		renderer.onSurfaceChanged(null, 800, 480);
		assertArrayEquals(new float[] {800, 480}, (float[]) RecordingGLES20.uniforms.get("uScreenSize"), 0f);
	}

	@Test
	public void homeScreenScrollTurnsTheFieldAndSlidesTheTexture() {
		set(R.string.PREFS_BACKGROUND2, "nebula");
		start();
		frame();
		assertEquals(1f, foreMatrix()[0], 0.001f);
		assertEquals(0.5f, (Float) RecordingGLES20.uniforms.get("uOffset"), 0.001f);

		// The leftmost screen turns the field by -45 degrees.
		engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		frame();
		assertEquals(Math.cos(Math.toRadians(-45)), foreMatrix()[0], 0.001);
		assertEquals(0f, (Float) RecordingGLES20.uniforms.get("uOffset"), 0.001f);
	}

	@Test
	public void doubleTapStretchesTheField() {
		start();
		frame();
		assertEquals(1f, depthScale(), 0.001f);

		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
		engine.onTouchEvent(MotionEvent.obtain(100, 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The next frame is at least 33 ms after the tap, well into the stretch.
		frame();
		frame();
		assertTrue(depthScale() > 1f);
	}

	private static float depthScale() {
		float[] m = foreMatrix();
		return (float) Math.sqrt(m[8] * m[8] + m[9] * m[9] + m[10] * m[10]);
	}

	@Test
	public void batterySaverSlowsTheStarsButNotBelowATenth() {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 5);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		app.sendStickyBroadcast(battery);
		prefs.edit().putBoolean(app.getString(R.string.PREFS_BATTERY), true).commit();
		start();

		engine.onVisibilityChanged(true);
		assertEquals(1.5f * 0.1f, step(), 0.001f);

		// Turning the saver off gives full speed from the next time the wallpaper shows.
		prefs.edit().putBoolean(app.getString(R.string.PREFS_BATTERY), false).commit();
		engine.onVisibilityChanged(true);
		assertEquals(1.5f, step(), 0.001f);
	}

	@Test
	public void changedSettingsReachTheRunningRenderer() {
		start();
		frame();
		assertEquals(300, starPoints());
		assertEquals(1, RecordingGLES20.uniforms.get("uColoredStars"));

		set(R.string.PREFS_STARS, "41");
		frame();
		assertEquals(42, starPoints());

		set(R.string.PREFS_SPEED, "10");
		assertEquals(5f, step(), 0.001f);

		// A new color rebuilds the field.
		int uploads = RecordingGLES20.uploads;
		set(R.string.PREFS_STARS_COLOR, "-65536");
		frame();
		assertEquals(uploads + 1, RecordingGLES20.uploads);
		assertEquals(42, starPoints());

		// Colored stars take effect on the next surface.
		prefs.edit().putBoolean(app.getString(R.string.PREFS_COLORED_STARS), false).commit();
		renderer.onSurfaceCreated(null, null);
		assertEquals(0, RecordingGLES20.uniforms.get("uColoredStars"));

		// An emptied field reads as its default, now and when the wallpaper starts again.
		set(R.string.PREFS_STARS, "");
		set(R.string.PREFS_SPEED, "");
		assertEquals(1.5f, step(), 0.001f);
		assertEquals(300, starPoints());
		start();
		assertEquals(1.5f, step(), 0.001f);
		assertEquals(300, starPoints());
	}

	@Test
	public void destroyedEngineStopsItsGLThreadAndDropsItsSurfaceCallback() throws InterruptedException {
		start();
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		Thread glThread = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "mGlView"), "mGLThread");
		assertTrue(glThread.isAlive());

		engine.onDestroy();
		glThread.join(1000);
		assertFalse(glThread.isAlive());
		assertEquals(0, ((List<?>) ReflectionHelpers.getField(engine.getSurfaceHolder(), "mCallbacks")).size());
	}

	@Test
	public void eachShaderLoadsAndDeclaresTheNamesItsProgramLooksUp() {
		start();
		assertEquals(6, RecordingGLES20.sources.size());
		assertEquals(3, RecordingGLES20.lookups.size());
		RecordingGLES20.lookups.forEach((program, names) -> {
			StringBuilder code = new StringBuilder();
			for (int shader : RecordingGLES20.attached.get(program)) {
				code.append(RecordingGLES20.sources.get(shader));
			}
			for (String name : names) {
				// aVertexIndex is looked up but drawn from no buffer, so no shader declares it.
				if (!name.equals("aVertexIndex")) {
					assertTrue(name, code.toString().matches("(?s).*\\b" + name + "\\b.*"));
				}
			}
		});
	}
}
