/*
 * Caches the uniform and attribute locations of a star shader program so draw code reads them from
 * public fields instead of querying GL each frame.
 */
package com.melbeno.wallpaper.starfield.paid.gl;

import android.opengl.GLES20;

import com.melbeno.gl.GLProgram;

public class BackStarsProgram extends GLProgram {

	public class Uniforms {
		public int uPMatrix, uMVMatrix;
	}

	public Uniforms uniforms = new Uniforms();

	public class Attribs {
		public int aVertexPosition;
	}

	public Attribs attribs = new Attribs();

	public BackStarsProgram(int vertexShaderId, int fragmentShaderId) {
		super(vertexShaderId, fragmentShaderId);

		int programId = getProgramId();

		GLES20.glUseProgram(programId);

		// A name the linked shader lacks or does not use yields -1 here.
		uniforms.uPMatrix = GLES20.glGetUniformLocation(programId, "uPMatrix");
		uniforms.uMVMatrix = GLES20.glGetUniformLocation(programId, "uMVMatrix");

		attribs.aVertexPosition = GLES20.glGetAttribLocation(programId, "aVertexPosition");
	}
}
