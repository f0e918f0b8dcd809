/*
 * Resolves the screen size, offset and sampler uniforms plus the position and texture coordinate
 * attributes of a textured quad shader when constructed, and keeps them in public fields for draw
 * calls.
 */
package com.melbeno.wallpaper.starfield.paid.gl;

import android.opengl.GLES20;

import com.melbeno.gl.GLProgram;

public class TexturedQuadProgram extends GLProgram {

	public class Uniforms {
		public int uScreenSize, uOffset, uSampler;
	}

	public Uniforms uniforms = new Uniforms();

	public class Attribs {
		public int aVertexPosition, aTexCoord;
	}

	public Attribs attribs = new Attribs();

	public TexturedQuadProgram(int vertexShaderId, int fragmentShaderId) {
		super(vertexShaderId, fragmentShaderId);

		int programId = getProgramId();

		GLES20.glUseProgram(programId);

		uniforms.uScreenSize = GLES20.glGetUniformLocation(programId, "uScreenSize");
		uniforms.uOffset = GLES20.glGetUniformLocation(programId, "uOffset");
		// The field is named uSampler, but the shader-side uniform it reads is called sampler.
		uniforms.uSampler = GLES20.glGetUniformLocation(programId, "sampler");

		attribs.aVertexPosition = GLES20.glGetAttribLocation(programId, "aVertexPosition");
		attribs.aTexCoord = GLES20.glGetAttribLocation(programId, "aTexCoord");
	}
}
