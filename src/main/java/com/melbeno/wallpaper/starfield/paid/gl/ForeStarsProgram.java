/*
 * Resolves the matrix, coloring and alpha uniforms and the two vertex attributes of a star shader
 * program once at construction, and exposes them through the uniforms and attribs fields for the
 * draw code.
 */
package com.melbeno.wallpaper.starfield.paid.gl;

import android.opengl.GLES20;

import com.melbeno.gl.GLProgram;

public class ForeStarsProgram extends GLProgram {

	public class Uniforms {
		public int uPMatrix, uMVMatrix, uColoredStars, alphaMultiplier;
	}

	public Uniforms uniforms = new Uniforms();

	public class Attribs {
		public int aVertexPosition, aVertexIndex;
	}

	public Attribs attribs = new Attribs();

	public ForeStarsProgram(int vertexShaderId, int fragmentShaderId) {
		super(vertexShaderId, fragmentShaderId);

		int programId = getProgramId();

		GLES20.glUseProgram(programId);

		uniforms.uPMatrix = GLES20.glGetUniformLocation(programId, "uPMatrix");
		uniforms.uMVMatrix = GLES20.glGetUniformLocation(programId, "uMVMatrix");
		uniforms.uColoredStars = GLES20.glGetUniformLocation(programId, "uColoredStars");
		uniforms.alphaMultiplier = GLES20.glGetUniformLocation(programId, "alphaMultiplier");

		attribs.aVertexPosition = GLES20.glGetAttribLocation(programId, "aVertexPosition");
		// Like the uniform lookups, this returns -1 when the linked shader has no active attribute
		// of this name.
		attribs.aVertexIndex = GLES20.glGetAttribLocation(programId, "aVertexIndex");
	}

}
