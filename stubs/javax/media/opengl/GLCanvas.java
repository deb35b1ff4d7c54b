/*
 * Stand-in for the JOGL 1.1 renderer (javax.media.opengl.GLCanvas): it draws nothing.
 * A plain AWT Canvas: on paint, and on display(), it runs each listener's init once and then
 * display, so the listeners' drawing code runs against the GL stand-in. See README.md.
 */
package javax.media.opengl;

import java.awt.Canvas;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

public class GLCanvas extends Canvas implements GLAutoDrawable {
	private static final long serialVersionUID = 1L;

	private final GL gl = new GL();
	private final List<GLEventListener> listeners = new ArrayList<GLEventListener>();
	private final List<GLEventListener> initialized = new ArrayList<GLEventListener>();

	public void addGLEventListener(GLEventListener listener) {
		listeners.add(listener);
	}

	public GL getGL() {
		return gl;
	}

	public synchronized void display() {
		for (GLEventListener listener : new ArrayList<GLEventListener>(listeners)) {
			if (!initialized.contains(listener)) {
				initialized.add(listener);
				listener.init(this);
			}
			listener.display(this);
		}
	}

	@Override
	public void paint(Graphics g) {
		display();
	}
}
