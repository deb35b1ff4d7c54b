/*
 * Stand-in for the JOGL 1.1 renderer (com.sun.opengl.util.texture.TextureIO): it draws nothing
 * and uploads no image. See README.md.
 */
package com.sun.opengl.util.texture;

import java.awt.image.BufferedImage;

public class TextureIO {
	public static Texture newTexture(BufferedImage image, boolean mipmap) {
		return new Texture();
	}
}
