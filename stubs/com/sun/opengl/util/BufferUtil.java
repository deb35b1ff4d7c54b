/*
 * Stand-in for the JOGL 1.1 renderer (com.sun.opengl.util.BufferUtil), which draws nothing:
 * direct buffers in the platform's byte order, as the drawing code fills them. See README.md.
 */
package com.sun.opengl.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BufferUtil {
	public static ByteBuffer newByteBuffer(int numElements) {
		return ByteBuffer.allocateDirect(numElements).order(ByteOrder.nativeOrder());
	}

	public static FloatBuffer newFloatBuffer(int numElements) {
		return newByteBuffer(numElements * 4).asFloatBuffer();
	}
}
