package com.melbeno.wallpaper.starfield.paid;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melbeno.gl.GLRectangleShape2;
import com.melbeno.gl.GLTextureManager;
import com.melbeno.wallpaper.Wallpaper3D;
import com.melbeno.wallpaper.starfield.paid.gl.BackStarsProgram;
import com.melbeno.wallpaper.starfield.paid.gl.ForeStarsProgram;
import com.melbeno.wallpaper.starfield.paid.gl.TexturedQuadProgram;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Comparator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class StarfieldWallpaper extends Wallpaper3D {
	
	/**
	 * Returns min to max-1, since Math.random() is below 1. Example: rand(3, 6) gives 3, 4 or 5.
	 */
	public static int rand(int min, int max) {
		return (int) (min+Math.random()*(max-min));
	}
	
    public WallpaperService.Engine onCreateEngine() {
    	return new MyEngine(new MyRenderer(), false);
    }

	/**
	 * 
	 * Its only function is to pass the latest touch, the offset
	 * and the battery level from Android to the renderer
	 *
	 */
	public class MyEngine extends Engine3D {
		
		private MyRenderer mRenderer;
		private boolean mBattery;

		private GestureDetector mGestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					
			public boolean onDoubleTap(MotionEvent e) {
				mRenderer.setLastTouch(System.currentTimeMillis());
			    return true;
			}

			public boolean onDown(MotionEvent e) {
			    return true;
			 }
		});

		public void onTouchEvent(MotionEvent event) {
			mGestureDetector.onTouchEvent(event);
		}
		
		public MyEngine(MyRenderer renderer, boolean needDepth) {
			super(renderer, needDepth);
			mRenderer = renderer;
			setTouchEventsEnabled(true);
			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(StarfieldWallpaper.this);
			mBattery = sp.getBoolean(getString(R.string.PREFS_BATTERY), false);
			// Preferences hold listeners weakly, so the field keeps this one alive.
			sp.registerOnSharedPreferenceChangeListener(mPrefsListener);
		}

		/**
		 * Rotation is computed from the home screen sliding.
		 */
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			
			// xOffset from 0 to 1 maps to -45 to 45 degrees, and 0.5 gives 0. The same value is
			// also used as the sideways shift of the fore stars.
			mRenderer.setRotation(90*(xOffset-0.5f));
			mRenderer.setOffset(xPixelOffset, xOffset);
		}

		/**
		 * Tracks the battery preference
		 */
		final SharedPreferences.OnSharedPreferenceChangeListener mPrefsListener = new SharedPreferences.OnSharedPreferenceChangeListener(){
			public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
				if (key.equals(getString(R.string.PREFS_BATTERY))) {
					mBattery = sp.getBoolean(getString(R.string.PREFS_BATTERY), false);
				}
			}
		};
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			
			if (visible && mBattery) {
				IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				Intent batteryStatus = registerReceiver(null, ifilter);
				if (batteryStatus!=null) {
					// Level over scale gives 0 to 1. A missing level reads as 0, which setBattery
					// raises to 0.1. It is read once each time the wallpaper becomes visible, from
					// the sticky broadcast.
					mRenderer.setBattery(batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)/(float)batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
				}
			} else {
				// When hidden or with the preference off, the stars move at full speed.
				mRenderer.setBattery(1f);
			}
		}
		
	}

	/**
	 * This is renderer. It contains GL logic and gets kept in separate thread.
	 *
	 */
	public final class MyRenderer implements GLSurfaceView.Renderer {

		private static final long FRAME_RATE = 30L;
		private static final long FRAME_TIME = 33L;

	    // Matrix state
		private float[] mMVMatrix = new float[16];
	    private float[] mPMatrix = new float[16];
	    private float[] mPMatrix2 = new float[16];
	    
	    // Texture name
	    private String mTextureName;
	    
	    private GLRectangleShape2 mBackground;
	    private GLRectangleShape2 mNoBattery;
	    
	    // Vertices buffer
	    private FloatBuffer mVertexBuffer;
	    
	    // Initial amount of stars. Changed by user settings (@see MyRenderer.generateStars())
	    private int mStars = 250;

	    /* "New stars" is non-null integer of new stars amount set by user.
	     * Once thread begins to draw it tests against this property and generates 
	     * new star field if it is non-null, regardless of how many of
	     * the stars actually changed.
	     */
	    private Integer mNewStars = null;
	    
        /* Rotation around the Y axis, based on the offset of the home screen.
         */
        private float mRotation = 0f; 
        
        /* Home screen offset parameters
         */
        private int mPixelOffset = 0;
		private long mLastTouch = 0;
		private float mSpeed = 2f;
		private float mOffset = 0.5f;
		private float mBattery = 1f;
		private boolean mDrawBackground = true;
		private int mStarsColor = 0xffffffff;
		private int mBackgroundColor = 0xFF000000;
	    
	    /* OpenGL program id + attributes & uniforms of all used shaders
	     */
        private ForeStarsProgram mForeStarsProgram;
		private BackStarsProgram mBackStarsProgram;
	    private TexturedQuadProgram mTexturedQuadProgram;
	    
	    
	    
	    /* Screen size and ratio; width and height are in pixels, ratio = w/h */
	    private int mWidth;
	    private int mHeight;
	    
	    private float mRatio;

	    /**
	     * Depth position. All the depth movement is translated in the matrix
	     * and is controlled by this value. After the reach
	     * of 0, it resets to initial value.
	     */
	    private float mCurZ = -100;
	    private float mCurZ2 = 0;
		private int mVertexVob = -1;
		private long mLastFrame = 0;
		private boolean moving = true;
		
		private void forgetHardwareBuffers() {
			mVertexVob = -1;
		}
		
	    private void deleteBuffers() {
			if (mVertexVob!=-1) {
				int[] buffer = new int[] {
						mVertexVob
				};
				
				GLES20.glDeleteBuffers(1, buffer, 0);
				forgetHardwareBuffers();
			}
		}

		private void prepareBuffers() {
			int[] buffer;
			
			buffer = new int[1];
			GLES20.glGenBuffers(1, buffer, 0);
			mVertexVob = buffer[0];
			
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexVob);
	        // capacity() counts floats, so multiplying by 4 gives bytes: 13200 for 300 stars.
	        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mVertexBuffer.capacity() * 4,
	                mVertexBuffer, GLES20.GL_STATIC_DRAW);
	        
	        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		}

		private boolean mColoredStars;
		private GLRectangleShape2 glRectangle;

		public final void toggleMoving() {
			moving = !moving;
		}

		public final void onDrawFrame(GL10 gl) {
	    	
			/* Draw at most once per ~33 ms (about 30fps) instead of
			 * as often as OpenGL wants to.
			 */
			while (true) {
				long tstart = System.currentTimeMillis();
				// If the sleep is interrupted, the loop only checks the clock again.
				if(tstart-mLastFrame >= FRAME_TIME) {
					mLastFrame = tstart;
					break;
				} else {
					try {
						Thread.sleep(FRAME_TIME-(tstart-mLastFrame));
					} catch (InterruptedException e) {
					}
				}
			}

	    	// Regenerate the star field only on user's demand and before drawing. The listener's
	    	// lock keeps an amount set meanwhile from being cleared unseen.
	    	synchronized (mPrefsListener) {
		    	if (mNewStars!=null) {
		    		
		    		// Keep the amount of stars even
		    		if (mNewStars%2!=0)
		    			mNewStars++;
		    		
		    		// The old buffer is deleted first, so mVertexVob becomes -1 and the new star data
		    		// is uploaded just below.
		    		deleteBuffers();
		    		generateStars();
		    	}
	    	}
	    	
	    	if (mVertexVob==-1)
	    		prepareBuffers();
	    	
        	if(moving) {
	    	    mCurZ += mSpeed*mBattery;
	    	    mCurZ2 += mSpeed*mBattery;
        	}
			// Wraps at 0 to match the 100-unit depth of the fore field (max_z) and to keep the
			// mStarsIndex lookup in range.
			if (mCurZ>=0) {
				mCurZ = -100;
			}
			// mCurZ2/20 runs from 0 to 100, so the background layer moves from z -200 to -100
			// before it wraps. The second draw, shifted by +100, covers the next span.
			if (mCurZ2>=2000) {
				mCurZ2 = 0;
			}
			long t = System.currentTimeMillis()-mLastTouch;
			
    	    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	        
    	    // Read once, as the preference listener may clear it while the frame is drawn
    	    String textureName = mTextureName;
    	    if (mDrawBackground) {
	    	    // Background star points, stretched for a while after a double tap
		        GLES20.glUseProgram(mBackStarsProgram.getProgramId());
		        
		        Matrix.setIdentityM(mMVMatrix, 0);
				
	    	    // A third of the rotation moves the background less than the fore stars.
	    	    Matrix.translateM(mMVMatrix, 0, -mRotation/3, 0f, 0f);
	    		Matrix.rotateM(mMVMatrix, 0, mRotation/3, 0, 1.0f, 0);
		    	
	        	// After a double tap the depth scale grows from 1 to 2 over 2 s and shrinks back
	        	// over the next 2 s. Example: t = 1000 ms gives 1.5. At start mLastTouch is 0, so
	        	// t is huge and nothing is stretched.
	        	if (t<2000f) {
		    	    Matrix.scaleM(mMVMatrix, 0, 1f, 1f, 1f+1f*(t/2000f));
	        	} else if (t<4000f) {
		    	    Matrix.scaleM(mMVMatrix, 0, 1f, 1f, 1f+(1f-1f*((t-2000f)/2000f)));
	        	}
	    	    
	    	    Matrix.translateM(mMVMatrix, 0, 0f, 0f, -200+mCurZ2/20f);
	    	    
		        GLES20.glUniformMatrix4fv(mBackStarsProgram.uniforms.uPMatrix, 1, false, mPMatrix, 0);
		        GLES20.glUniformMatrix4fv(mBackStarsProgram.uniforms.uMVMatrix, 1, false, mMVMatrix, 0);
		        
		        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexVob);
		        // Background points start after all the fore star lines: 8 floats per star at 4
		        // bytes each. Example: with 300 stars they start at byte 9600.
		        fix.android.opengl.GLES20.glVertexAttribPointer(mBackStarsProgram.attribs.aVertexPosition, 3, GLES20.GL_FLOAT, false,
		                0, mStars*8*4);
				GLES20.glDrawArrays(GLES20.GL_POINTS, 0, mStars);
		        
	    	    Matrix.translateM(mMVMatrix, 0, 0f, 0f, 100f);
	    	    
		        GLES20.glUniformMatrix4fv(mBackStarsProgram.uniforms.uPMatrix, 1, false, mPMatrix, 0);
		        GLES20.glUniformMatrix4fv(mBackStarsProgram.uniforms.uMVMatrix, 1, false, mMVMatrix, 0);
				GLES20.glDrawArrays(GLES20.GL_POINTS, 0, mStars);
		        
		    // Otherwise draw the chosen background texture, if any
		    } else if (textureName!=null) {
		        GLES20.glUseProgram(mTexturedQuadProgram.getProgramId());

		        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mGLTextureManager.getTextureByName(textureName));
		        GLES20.glUniform1i(mTexturedQuadProgram.uniforms.uSampler, 0);
		        GLES20.glUniform1f(mTexturedQuadProgram.uniforms.uOffset, mOffset);

		        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, glRectangle.getVertexVobId());
		        GLES20.glEnableVertexAttribArray(mTexturedQuadProgram.attribs.aVertexPosition);
		        fix.android.opengl.GLES20.glVertexAttribPointer(mTexturedQuadProgram.attribs.aVertexPosition, 2, GLES20.GL_FLOAT, false, 0, 0);
		        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, glRectangle.getmTexturePosVob());
		        GLES20.glEnableVertexAttribArray(mTexturedQuadProgram.attribs.aTexCoord);
		        fix.android.opengl.GLES20.glVertexAttribPointer(mTexturedQuadProgram.attribs.aTexCoord, 2, GLES20.GL_FLOAT, false, 0, 0);

				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		    }
		        
    	    // Just move the camera to position according to home slide and start drawing those stars!
	        GLES20.glUseProgram(mForeStarsProgram.getProgramId());
	        
	        Matrix.setIdentityM(mMVMatrix, 0);
			
    	    Matrix.translateM(mMVMatrix, 0, mRotation, 0f, 0f);
    		Matrix.rotateM(mMVMatrix, 0, mRotation, 0, 1.0f, 0);
	    	
        	// Same timing as the background, but up to 6: t = 3000 ms gives 1 + (5 - 2.5) = 3.5.
        	if (t<2000f) {
	    	    Matrix.scaleM(mMVMatrix, 0, 1f, 1f, 1f+5f*(t/2000f));
        	} else if (t<4000f) {
	    	    Matrix.scaleM(mMVMatrix, 0, 1f, 1f, 1f+(5f-5f*((t-2000f)/2000f)));
        	}
    	    
    	    Matrix.translateM(mMVMatrix, 0, 0f, 0f, mCurZ);
    	    
	        GLES20.glUniformMatrix4fv(mForeStarsProgram.uniforms.uPMatrix, 1, false, mPMatrix, 0);
	        GLES20.glUniformMatrix4fv(mForeStarsProgram.uniforms.uMVMatrix, 1, false, mMVMatrix, 0);

	        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexVob);
	        fix.android.opengl.GLES20.glVertexAttribPointer(mForeStarsProgram.attribs.aVertexPosition, 4, GLES20.GL_FLOAT, false,
	                0, 0);
	        
			// mCurZ stays in [-100, 0), so (int)(mCurZ+100) is a depth step from 0 to 99, inside
			// mStarsIndex. The entry is the first star, in sorted order, whose far end is still at
			// or below z = 0 after the mCurZ shift. It is doubled because each fore star takes two
			// vertices. Example: mCurZ = -70 gives step 30, and only stars with a far end above 70
			// come before that index.
			int index = mStarsIndex[(int) (mCurZ+100)]*2;
	        
	        // Each line is drawn twice: 4 px wide at 0.6 alpha, then 1 px at full alpha. With
	        // additive blending the two add up.
	        GLES20.glUniform1f(mForeStarsProgram.uniforms.alphaMultiplier, 0.6f);
	        GLES20.glLineWidth(4);
	        GLES20.glDrawArrays(GLES20.GL_LINES, index, mStars*2-index);
	        
	        GLES20.glUniform1f(mForeStarsProgram.uniforms.alphaMultiplier, 1f);
	        GLES20.glLineWidth(1);
	        GLES20.glDrawArrays(GLES20.GL_LINES, index, mStars*2-index);
	        
    	    // Stars before index have already passed the camera. Drawing them 100 units further
    	    // back wraps them to the far end of the field, so the stream stays continuous.
    	    Matrix.translateM(mMVMatrix, 0, 0f, 0f, -100f);
	        GLES20.glUniformMatrix4fv(mForeStarsProgram.uniforms.uMVMatrix, 1, false, mMVMatrix, 0);
			GLES20.glUniform1f(mForeStarsProgram.uniforms.alphaMultiplier, 0.6f);
			GLES20.glLineWidth(4);
			GLES20.glDrawArrays(GLES20.GL_LINES, 0, index);
			GLES20.glUniform1f(mForeStarsProgram.uniforms.alphaMultiplier, 1f);
			GLES20.glLineWidth(1);
			GLES20.glDrawArrays(GLES20.GL_LINES, 0, index);
	        
	    }
	    
	    private GLTextureManager mGLTextureManager;
		int[] mStarsIndex;
	
		public final void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			
			// Blending ON
			GLES20.glEnable(GLES20.GL_BLEND);
			// Additive blending with the depth test off, so overlapping stars brighten and draw
			// order never hides anything.
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			
			// Dithering ON
			GLES20.glEnable(GLES20.GL_DITHER);
			
			// GL_TEXTURE_2D ON
			GLES20.glEnable(GLES20.GL_TEXTURE_2D);
			
			// Clear with the background color
			GLES20.glClearColor(Color.red(mBackgroundColor)/255f, Color.green(mBackgroundColor)/255f, Color.blue(mBackgroundColor)/255f, 1.0f);
			
			// Compilation and initialization of shaders
			int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, loadAsset("shaders/stars.vert"));
	        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, loadAsset("shaders/stars.frag"));
	        mForeStarsProgram = new ForeStarsProgram(vertexShader, fragmentShader);
	        
	        GLES20.glUseProgram(mForeStarsProgram.getProgramId());
	        
        	GLES20.glEnableVertexAttribArray(mForeStarsProgram.attribs.aVertexPosition);
	        GLES20.glEnableVertexAttribArray(mForeStarsProgram.attribs.aVertexIndex);
	        // Set only here, so a change of the colored stars preference shows when the surface is
	        // next created.
	        GLES20.glUniform1i(mForeStarsProgram.uniforms.uColoredStars, mColoredStars?1:0);
	        
	        vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, loadAsset("shaders/backdrop.vert"));
	        fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, loadAsset("shaders/backdrop.frag"));
	        mBackStarsProgram = new BackStarsProgram(vertexShader, fragmentShader);
	        GLES20.glUseProgram(mBackStarsProgram.getProgramId());
	        GLES20.glEnableVertexAttribArray(mBackStarsProgram.attribs.aVertexPosition);
	        
			vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, loadAsset("shaders/background.vert"));
	        fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, loadAsset("shaders/background.frag"));
	        mTexturedQuadProgram = new TexturedQuadProgram(vertexShader, fragmentShader);
	        GLES20.glUseProgram(mTexturedQuadProgram.getProgramId());
	        GLES20.glEnableVertexAttribArray(mTexturedQuadProgram.attribs.aVertexPosition);
	        GLES20.glEnableVertexAttribArray(mTexturedQuadProgram.attribs.aTexCoord);
	        
	        // On a new surface the buffer names of the old context are gone. Forgetting the ids
	        // without deleting them makes the next frame call prepareBuffers.
	        forgetHardwareBuffers();
	        glRectangle.forgetHardwareBuffers();
	        
	        mGLTextureManager = new GLTextureManager(StarfieldWallpaper.this);
		}
		
		/**
		 * Function to set perspective matrix
		 */
	    private void matrixPerspective(float[] matrix, int offset, 
	    		int fovy, float aspect, float zNear, float zFar) {
	        // fovy is in degrees, and fovy*PI/360 is half of it in radians. Example: 60 with zNear
	        // 0.1 gives top ≈ 0.0577.
	        float top = zNear * (float) Math.tan(fovy * Math.PI / 360.0);
	        float bottom = -top;
	        float left = bottom * aspect;
	        float right = top * aspect;
	        
	        Matrix.frustumM(matrix, offset, left, right, bottom, top, zNear, zFar);
	    }
		  
		public final void onSurfaceChanged(GL10 glUnused, int width, int height) {
			mWidth = width;
			mHeight = height;
			mRatio = (float) width / height;

			// Set the OpenGL viewport to the same size as the surface.
			GLES20.glViewport(0, 0, mWidth, mHeight);

			// The far plane at 100 matches the star field depth max_z.
			matrixPerspective(mPMatrix, 0, 60, mRatio, 0.1f, 100);
	        GLES20.glUseProgram(mTexturedQuadProgram.getProgramId());
	        GLES20.glUniform2f(mTexturedQuadProgram.uniforms.uScreenSize, mWidth, mHeight);
		}
		
		public MyRenderer() {
			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(StarfieldWallpaper.this);
			
			// Stored as a string: "3" gives 1.5 units per frame, and values above 40 are capped at
			// 20. Text that is not a number, such as an emptied field, reads as the default.
			mSpeed = Math.min(parseSetting(sp.getString(getString(R.string.PREFS_SPEED), "3"), 3)/2f, 20f);
			
			// Capped at 2000; odd counts are rounded up in onDrawFrame.
			mNewStars = Math.min(parseSetting(sp.getString(getString(R.string.PREFS_STARS), "300"), 300), 2000);
			
			setBackground(sp);
			
			mStarsColor = 0xffffffff;
			mColoredStars = sp.getBoolean(getString(R.string.PREFS_COLORED_STARS), true);

			sp.registerOnSharedPreferenceChangeListener(mPrefsListener);
			
	    	glRectangle = new GLRectangleShape2();
		}
		
	    private int parseSetting(String value, int defaultValue) {
	    	try {
	    		return Integer.parseInt(value);
	    	} catch (NumberFormatException e) {
	    		return defaultValue;
	    	}
	    }

	    private int loadShader(int type, String shaderCode){
	        int shader = GLES20.glCreateShader(type);
	        GLES20.glShaderSource(shader, shaderCode);
	        GLES20.glCompileShader(shader);
	        return shader;
	    }

	    // Battery level slows the animation down, but never below 10%
	    public void setBattery(float battery) {
	    	// The speed factor never drops below 0.1.
	    	mBattery = Math.max(battery, 0.1f);
	    }

	    public final void setRotation(float rotation) {
	    	mRotation = rotation;
	    }

	    public final void setOffset(int pixelOffset, float offset) {
	    	mOffset = offset;
	    	mPixelOffset = pixelOffset;
	    }

	    public final void setLastTouch(long lastTouch) {
	    	mLastTouch = lastTouch;
	    }

	    final SharedPreferences.OnSharedPreferenceChangeListener mPrefsListener = new SharedPreferences.OnSharedPreferenceChangeListener(){
	    	public synchronized void onSharedPreferenceChanged(SharedPreferences sp, String key) {
	    		
				// mNewStars gets the new amount of stars, capped at 2000
			    if (key.equals(getString(R.string.PREFS_STARS))) {
			    	mNewStars = Math.min(parseSetting(sp.getString(getString(R.string.PREFS_STARS), "300"), 300), 2000);
			    } else if (key.equals(getString(R.string.PREFS_SPEED))) {
			    	mSpeed = Math.min(parseSetting(sp.getString(getString(R.string.PREFS_SPEED), "3"), 3)/2f, 20);
			    } else if (key.equals(getString(R.string.PREFS_STARS_COLOR))) {
			    	mStarsColor = 0xffffffff;
			    	// A colour change rebuilds the star field with the same count.
			    	mNewStars = Math.min(parseSetting(sp.getString(getString(R.string.PREFS_STARS), "300"), 300), 2000);
			    } else if (key.equals(getString(R.string.PREFS_COLORED_STARS))) {
			    	mColoredStars = sp.getBoolean(getString(R.string.PREFS_COLORED_STARS), true);
			    } else if (key.equals(getString(R.string.PREFS_BACKGROUND2))) {
			    	setBackground(sp);
			    }
	    		
			}
	    };

		/**
		 * Each fore star is a line from (x, y, z) to (x, y, z-l); the fourth
		 * component marks the end of the line (0 or 1). After those lines
		 * the buffer holds one (x, y, z) point per background star.
		 */
		private void generateStars() {
			int max_w = 80;
			int max_h = 80;
			int max_z = 100;
			
			int min_l = 3;
			int max_l = 6;

			// Consumes the pending amount, so the field is rebuilt once per change.
			mStars = mNewStars;
			mNewStars = null; // Reset indicator that new stars amount has to be created
			// This is 44 bytes per star. Example: 300 stars allocate 13200 bytes, or 3300 floats.
			ByteBuffer vbb = ByteBuffer.allocateDirect(
					8*mStars*4+ // 2 vertices * 4 floats * 4 bytes
					3*mStars*4 // 1 vertex * 3 floats * 4 bytes
					);
			vbb.order(ByteOrder.nativeOrder());
			mVertexBuffer = vbb.asFloatBuffer();
			
			float[][] tmpStars = new float[mStars][];
			
			
			for (int i=0; i<mStars; i++) {
				int x, y, z, l;
				x = rand(0, max_w)-40;
				y = rand(0, max_h)-40;
				l = rand(min_l, max_l);
				// z runs from l to 99, so the far end z-l is never below 0 and the near end stays
				// below max_z.
				z = rand(l, max_z);
				
				tmpStars[i] = new float[] {
						x, y, z, 0,
						x, y, z-l, 1
				};
			}
			

			// Sort the stars farthest first, then record for each depth step
			// the first star that lies at or below it
			Arrays.sort(tmpStars, new Comparator<float[]>() {
				@Override
				public int compare(float[] o1, float[] o2) {
					// Sorts in descending order of the far end z-l (element 6), farthest first.
					return (int) Math.signum(o2[6]-o1[6]);
				}
				
			});
			
			int last = 0;
			mStarsIndex = new int[max_z];
			
			for (int i=0; i<tmpStars.length; i++) {
				mVertexBuffer.put(tmpStars[i]);
				// mStarsIndex[d] is the first star whose far end is at or below max_z -
				// d. The length check stops at 100 steps, because a far end of 0 would otherwise
				// reach d = 100.
				while (last<=max_z-tmpStars[i][6] && last<mStarsIndex.length) {
					mStarsIndex[last++] = i;
				}
			}
			
			// Depth steps that no star reaches repeat the last filled entry.
			while (last<mStarsIndex.length) {
				try {
					mStarsIndex[last] = mStarsIndex[last-1];
				} catch (ArrayIndexOutOfBoundsException e) {
					// No earlier entry to copy from, so fill it as first one
					mStarsIndex[last] = 0;
				}
				last++;
			}
			
			// A second, independent random set for the background points. Only x, y and z are
			// stored, and l only bounds z.
			for (int i=0; i<mStars; i++) {
				
				int x, y, z, l;
				x = rand(0, max_w)-40;
				y = rand(0, max_h)-40;
				l = rand(min_l, max_l);
				z = rand(l, max_z);
				
				mVertexBuffer.put(x);
				mVertexBuffer.put(y);
				mVertexBuffer.put(z);
				
			}
			
			((Buffer) mVertexBuffer).position(0);
			
		}
		
		/**
		 * Reads background property from SharedPreferences and sets it in renderer
		 */
		private void setBackground(SharedPreferences sp) {
			// "none" leaves only the clear colour, "dynamic" draws the background stars, and any
			// other value is a texture name.
			String textureName = sp.getString(getString(R.string.PREFS_BACKGROUND2), "dynamic");
		    if (textureName.equals("none")) {
		    	mDrawBackground = false;
		    	mTextureName = null;
		    } else if (textureName.equals("dynamic")) {
		    	mDrawBackground = true;
		    	mTextureName = null;
		    } else {
		    	// A named texture is drawn instead of the background stars
		    	mDrawBackground = false;
		    	mTextureName = textureName;
		    }
		}

	}
	
}
