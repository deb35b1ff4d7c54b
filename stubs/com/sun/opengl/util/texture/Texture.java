/*
 * Stand-in for the JOGL 1.1 renderer (com.sun.opengl.util.texture.Texture): it draws nothing.
 * See README.md.
 */
package com.sun.opengl.util.texture;

public class Texture {
	public void enable() {}

	public void bind() {}

	public void setTexParameteri(int parameterName, int value) {}
}
