package com.melbeno.gl;

import android.opengl.GLES20;

/**
 * A GLES 2 program linked from a compiled vertex and fragment shader.
 */
public class GLProgram {

	private final int mProgramId;

	public GLProgram(int vertexShaderId, int fragmentShaderId) {
		mProgramId = GLES20.glCreateProgram();
		GLES20.glAttachShader(mProgramId, vertexShaderId);
		GLES20.glAttachShader(mProgramId, fragmentShaderId);
		GLES20.glLinkProgram(mProgramId);
	}

	public int getProgramId() {
		return mProgramId;
	}
}
