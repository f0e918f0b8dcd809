/*
 * Stand-in for outside code that is not served: the one call of fix.android.opengl.GLES20 that the
 * renderer makes, glVertexAttribPointer with a byte offset into the bound buffer, handed on to
 * android.opengl.GLES20's offset overload.
 */
package fix.android.opengl;

public class GLES20 {

	public static void glVertexAttribPointer(int indx, int size, int type, boolean normalized,
			int stride, int offset) {
		android.opengl.GLES20.glVertexAttribPointer(indx, size, type, normalized, stride, offset);
	}
}
