/*
 * A Robolectric shadow of GLES20 that replaces selected calls with recorders held in static
 * fields, which tests read after driving the renderer. Attribute and uniform lookups share one
 * list of names, so a location is just the index of its name, and the uniform setters file their
 * values by name. glUseProgram records the current program, so glUniform2f can tell which program
 * a location was looked up for. The state is static and outlives each call, so tests call reset()
 * before starting the wallpaper.
 */
package com.melbeno.wallpaper.starfield.paid;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records what the renderer asks of GLES 2: draws, uniform values by name, bound textures, buffer
 * uploads, and the shader names each program looks up.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {

	/**
	 * Each entry is {mode, first, count}, in call order.
	 */
	static final List<int[]> draws = new ArrayList<>();
	static final Map<String, Object> uniforms = new HashMap<>();
	static final List<Integer> boundTextures = new ArrayList<>();
	static final Map<Integer, String> sources = new HashMap<>();
	static final Map<Integer, List<Integer>> attached = new HashMap<>();
	static final Map<Integer, List<String>> lookups = new HashMap<>();
	static int texturesMade;
	static int uploads;
	private static final List<String> names = new ArrayList<>();
	private static int program;

	public static void reset() {
		draws.clear();
		uniforms.clear();
		boundTextures.clear();
		sources.clear();
		attached.clear();
		lookups.clear();
		names.clear();
		texturesMade = 0;
		uploads = 0;
	}

	/** The draws of the frame: mode, first and count of each. */
	static List<int[]> drawsOf(int mode) {
		List<int[]> found = new ArrayList<>();
		for (int[] draw : draws) {
			if (draw[0] == mode) {
				found.add(draw);
			}
		}
		return found;
	}

	private static int location(int program, String name) {
		// Every lookup is logged under its program, repeats included, and a new name takes the
		// next index. For example, uMVMatrix and then uOffset get 0 and 1, and uMVMatrix looked up
		// later by another program gets 0 again.
		lookups.computeIfAbsent(program, p -> new ArrayList<>()).add(name);
		if (!names.contains(name)) {
			names.add(name);
		}
		return names.indexOf(name);
	}

	@Implementation
	protected static int glGetUniformLocation(int program, String name) {
		return location(program, name);
	}

	@Implementation
	protected static int glGetAttribLocation(int program, String name) {
		return location(program, name);
	}

	@Implementation
	protected static void glShaderSource(int shader, String source) {
		sources.put(shader, source);
	}

	@Implementation
	protected static void glAttachShader(int program, int shader) {
		attached.computeIfAbsent(program, p -> new ArrayList<>()).add(shader);
	}

	@Implementation
	protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
		// Cloned so the recorded matrix keeps its values from this call even if the caller reuses
		// the array later.
		uniforms.put(names.get(location), value.clone());
	}

	@Implementation
	protected static void glUseProgram(int id) {
		program = id;
	}

	/** Kept only when the current program looked the name up, as a location means nothing elsewhere. */
	@Implementation
	protected static void glUniform2f(int location, float x, float y) {
		if (lookups.get(program).contains(names.get(location))) {
			uniforms.put(names.get(location), new float[] {x, y});
		}
	}

	@Implementation
	protected static void glUniform1f(int location, float x) {
		uniforms.put(names.get(location), x);
	}

	@Implementation
	protected static void glUniform1i(int location, int x) {
		uniforms.put(names.get(location), x);
	}

	@Implementation
	protected static void glDrawArrays(int mode, int first, int count) {
		draws.add(new int[] {mode, first, count});
	}

	@Implementation
	protected static void glGenTextures(int n, int[] textures, int offset) {
		texturesMade++;
		// Counts each request, then lets the base shadow fill in the ids.
		ShadowGLES20.glGenTextures(n, textures, offset);
	}

	@Implementation
	protected static void glBindTexture(int target, int texture) {
		// The target is ignored, and binding 0 is recorded like any other id.
		boundTextures.add(texture);
	}

	@Implementation
	protected static void glBufferData(int target, int size, Buffer data, int usage) {
		// Only the number of uploads is kept; the data itself is discarded.
		uploads++;
	}
}
