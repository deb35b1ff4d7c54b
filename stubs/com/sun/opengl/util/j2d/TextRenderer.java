/*
 * Stand-in for the JOGL 1.1 renderer (com.sun.opengl.util.j2d.TextRenderer): it draws nothing.
 * getBounds measures the text with the font, as the overlay layout needs. See README.md.
 */
package com.sun.opengl.util.j2d;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

public class TextRenderer {
	private final Font font;
	private final FontRenderContext context;

	public TextRenderer(Font font, boolean antialiased, boolean useFractionalMetrics) {
		this.font = font;
		this.context = new FontRenderContext(null, antialiased, useFractionalMetrics);
	}

	public Rectangle2D getBounds(String text) {
		return font.getStringBounds(text, context);
	}

	public void beginRendering(int width, int height) {}

	public void endRendering() {}

	public void setColor(Color color) {}

	public void setColor(float r, float g, float b, float a) {}

	public void draw(String text, int x, int y) {}
}
