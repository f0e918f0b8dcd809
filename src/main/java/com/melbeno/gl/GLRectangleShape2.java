package com.melbeno.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A full-screen quad for a 4-vertex triangle strip. Its vertex and texture coordinate buffers are
 * made on the GL context the first time they are asked for.
 */
public class GLRectangleShape2 {

	// Clip-space corners: bottom left, bottom right, top left, top right
	private static final float[] VERTICES = {
			-1f, -1f,
			1f, -1f,
			-1f, 1f,
			1f, 1f
	};

	// Texture rows run downwards, so the top of the screen shows the top of the image.
	private static final float[] TEXTURE_POSITIONS = {
			0f, 1f,
			1f, 1f,
			0f, 0f,
			1f, 0f
	};

	private int mVertexVob = -1;
	private int mTexturePosVob = -1;

	/**
	 * Forgets the buffer ids of a lost context, so the next request makes them anew.
	 */
	public void forgetHardwareBuffers() {
		mVertexVob = -1;
		mTexturePosVob = -1;
	}

	public int getVertexVobId() {
		if (mVertexVob == -1) {
			mVertexVob = makeBuffer(VERTICES);
		}
		return mVertexVob;
	}

	public int getmTexturePosVob() {
		if (mTexturePosVob == -1) {
			mTexturePosVob = makeBuffer(TEXTURE_POSITIONS);
		}
		return mTexturePosVob;
	}

	private static int makeBuffer(float[] data) {
		FloatBuffer fb = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(data).position(0);

		int[] buffer = new int[1];
		GLES20.glGenBuffers(1, buffer, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer[0]);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.length * 4, fb, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		return buffer[0];
	}
}
