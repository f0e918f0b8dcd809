/*
 * Maps an image name to a GL texture id. The first request for a name reads the PNG from the app's
 * assets, uploads it to a new texture with linear filtering and edge clamping, and caches the id;
 * later requests return the cached id. Every call that loads touches GL, so it needs a current
 * context on the calling thread.
 */
package com.melbeno.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the background images of assets/textures/NAME.png into GL textures, each once per context.
 */
public class GLTextureManager {

	private final Context mContext;
	/**
	 * Keyed by the bare name, not the asset path, so a name and its file textures/NAME.png share
	 * one entry.
	 */
	private final Map<String, Integer> mTextures = new HashMap<String, Integer>();

	public GLTextureManager(Context context) {
		mContext = context;
	}

	/**
	 * Returns the texture id of the named image, loading it the first time it is asked for.
	 */
	public int getTextureByName(String name) {
		Integer id = mTextures.get(name);
		if (id == null) {
			id = loadTexture("textures/" + name + ".png");
			mTextures.put(name, id);
		}
		return id;
	}

	private int loadTexture(String fileName) {
		Bitmap bitmap;
		InputStream is = null;
		try {
			is = mContext.getAssets().open(fileName);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			// A missing asset becomes an unchecked exception, so callers of getTextureByName need
			// no throws clause.
			throw new IllegalArgumentException("No texture " + fileName, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		int[] texture = new int[1];
		GLES20.glGenTextures(1, texture, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
		// Linear filtering without mipmaps, plus edge clamping on both axes, keeps the texture
		// usable in GLES 2 even when its sides are not powers of two, and no mipmap levels are
		// ever made.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// The upload above has already copied the pixels into GL, so the bitmap's memory can be
		// released at once.
		bitmap.recycle();
		return texture[0];
	}
}
