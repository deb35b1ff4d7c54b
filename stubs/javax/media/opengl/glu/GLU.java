/*
 * Stand-in for the JOGL 1.1 renderer (javax.media.opengl.glu.GLU): it draws nothing.
 * gluProject leaves the window position untouched and reports failure. See README.md.
 */
package javax.media.opengl.glu;

import java.nio.DoubleBuffer;
import java.nio.IntBuffer;

public class GLU {
	public boolean gluProject(double objX, double objY, double objZ, DoubleBuffer model, DoubleBuffer proj, IntBuffer view, DoubleBuffer winPos) {
		return false;
	}
}
