/*
 * Stand-in for the JOGL 1.1 renderer (javax.media.opengl.GL): it draws nothing.
 * It holds only the GL_* constants (with their OpenGL values) and the gl* methods the
 * project calls; every method does nothing. See README.md.
 */
package javax.media.opengl;

import java.nio.Buffer;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;

public class GL {
	public static final int GL_LINES = 0x0001;
	public static final int GL_TRIANGLES = 0x0004;
	public static final int GL_TRIANGLE_FAN = 0x0006;
	public static final int GL_QUADS = 0x0007;
	public static final int GL_QUAD_STRIP = 0x0008;
	public static final int GL_SRC_ALPHA = 0x0302;
	public static final int GL_ONE_MINUS_SRC_ALPHA = 0x0303;
	public static final int GL_LINE_SMOOTH = 0x0B20;
	public static final int GL_DEPTH_TEST = 0x0B71;
	public static final int GL_VIEWPORT = 0x0BA2;
	public static final int GL_MODELVIEW_MATRIX = 0x0BA6;
	public static final int GL_PROJECTION_MATRIX = 0x0BA7;
	public static final int GL_BLEND = 0x0BE2;
	public static final int GL_TEXTURE_2D = 0x0DE1;
	public static final int GL_FLOAT = 0x1406;
	public static final int GL_MODELVIEW = 0x1700;
	public static final int GL_TEXTURE = 0x1702;
	public static final int GL_REPLACE = 0x1E01;
	public static final int GL_MODULATE = 0x2100;
	public static final int GL_TEXTURE_ENV_MODE = 0x2200;
	public static final int GL_TEXTURE_ENV = 0x2300;
	public static final int GL_NEAREST = 0x2600;
	public static final int GL_TEXTURE_MAG_FILTER = 0x2800;
	public static final int GL_TEXTURE_MIN_FILTER = 0x2801;
	public static final int GL_TEXTURE_WRAP_S = 0x2802;
	public static final int GL_TEXTURE_WRAP_T = 0x2803;
	public static final int GL_REPEAT = 0x2901;
	public static final int GL_C4UB_V2F = 0x2A22;
	public static final int GL_VERTEX_ARRAY = 0x8074;
	public static final int GL_COLOR_ARRAY = 0x8076;
	public static final int GL_CLAMP_TO_EDGE = 0x812F;
	public static final int GL_TEXTURE0 = 0x84C0;
	public static final int GL_TEXTURE1 = 0x84C1;
	public static final int GL_FRAGMENT_SHADER = 0x8B30;
	public static final int GL_VERTEX_SHADER = 0x8B31;
	public static final int GL_OBJECT_INFO_LOG_LENGTH_ARB = 0x8B84;

	public void glActiveTexture(int texture) {}
	public void glAttachShader(int program, int shader) {}
	public void glBegin(int mode) {}
	public void glBlendFunc(int sfactor, int dfactor) {}
	public void glColor4d(double red, double green, double blue, double alpha) {}
	public void glColor4f(float red, float green, float blue, float alpha) {}
	public void glCompileShader(int shader) {}
	/**
	 * This stub always returns 0, which OpenGL keeps for failure; a real context returns a nonzero
	 * program name.
	 */
	public int glCreateProgram() { return 0; }
	/**
	 * Likewise 0 here, where a real context returns a nonzero shader name.
	 */
	public int glCreateShader(int type) { return 0; }
	public void glDeleteProgram(int program) {}
	public void glDeleteShader(int shader) {}
	public void glDisable(int cap) {}
	public void glDisableClientState(int array) {}
	public void glDrawArrays(int mode, int first, int count) {}
	public void glEnable(int cap) {}
	public void glEnableClientState(int array) {}
	public void glEnd() {}
	/**
	 * Leaves params unfilled, while the real call writes the queried state into it.
	 */
	public void glGetDoublev(int pname, DoubleBuffer params) {}
	public void glGetInfoLogARB(int object, int maxLength, int[] length, int lengthOffset, byte[] infoLog, int infoLogOffset) {}
	/**
	 * Likewise writes nothing into params.
	 */
	public void glGetIntegerv(int pname, IntBuffer params) {}
	public void glGetObjectParameterivARB(int object, int pname, int[] params, int paramsOffset) {}
	/**
	 * Always -1, the value OpenGL gives only for a name that is not an active uniform.
	 */
	public int glGetUniformLocation(int program, String name) { return -1; }
	public void glInterleavedArrays(int format, int stride, Buffer pointer) {}
	public void glLinkProgram(int program) {}
	public void glLoadIdentity() {}
	public void glMatrixMode(int mode) {}
	public void glOrtho(double left, double right, double bottom, double top, double zNear, double zFar) {}
	public void glPopMatrix() {}
	public void glPushMatrix() {}
	public void glRotated(double angle, double x, double y, double z) {}
	public void glScaled(double x, double y, double z) {}
	public void glShaderSource(int shader, int count, String[] string, int[] length, int lengthOffset) {}
	public void glTexCoord2d(double s, double t) {}
	public void glTexEnvf(int target, int pname, float param) {}
	public void glTranslated(double x, double y, double z) {}
	public void glUniform1i(int location, int v0) {}
	public void glUseProgram(int program) {}
	public void glUseProgramObjectARB(int programObj) {}
	public void glVertex2d(double x, double y) {}
	public void glVertexPointer(int size, int type, int stride, Buffer pointer) {}
}
