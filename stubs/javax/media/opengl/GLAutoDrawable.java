/*
 * Stand-in for the JOGL 1.1 renderer (javax.media.opengl.GLAutoDrawable): it draws nothing.
 * Only the members the project calls. See README.md.
 */
package javax.media.opengl;

public interface GLAutoDrawable {
	void addGLEventListener(GLEventListener listener);

	GL getGL();

	int getWidth();

	int getHeight();
}
