/*
 * Renders explosion particles as soft, fading clouds in OpenGL. Each particle's age since
 * creation, scaled by TIME_TO_LIVE to a fraction from 0 to 1, picks a radius and two colors
 * interpolated from keyframe tables. drawClouds writes every particle as six triangles into one
 * static, interleaved color-and-position buffer and draws them all with a single glDrawArrays
 * call. The buffer is reused across frames and grows to the largest particle count seen.
 */
package belriria.graphics;

import com.sun.opengl.util.BufferUtil;

import java.awt.Color;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.media.opengl.GL;

import belriria.utils.Vector;

public class ExplosionManager implements Serializable {
	
	private static final long	serialVersionUID				= 7744966047788939715L;
	public static final double TIME_TO_LIVE = 0.8;
	/**
	 * Fraction of speed a particle keeps after each second; the movement formula in drawClouds
	 * sums this decay as a geometric series.
	 */
	final static double speedLossPerSecond = 0.9;
	
	/**
	 * Six triangles fanned around the center form a hexagon; buffer sizes and vertex counts depend
	 * on this value.
	 */
	private static int TRIANGLES_PER_CLOUD = 6;

	/**
	 * Center color keyframes keyed by normalized age from 0 to 1, blended linearly between keys:
	 * opaque white early, fading to transparent grey at 1.0.
	 */
	private static TreeMap<Float, Color> centerColor;
	static {
		centerColor = new TreeMap<Float, Color>();
		centerColor.put(0.0f, new Color(255, 255, 255, 255));
		centerColor.put(0.1f, new Color(255, 255, 255, 255));
		centerColor.put(0.3f, new Color(255, 128, 64, 192));
		centerColor.put(0.5f, new Color(128, 64, 0, 128));
		centerColor.put(0.7f, new Color(128, 128, 64, 64));
		centerColor.put(1.0f, new Color(128, 128, 128, 0));
	}
	
	/**
	 * Rim color keyframes; the rim is already fully transparent from age 0.4 on, which leaves only
	 * the fading center visible late in life.
	 */
	private static TreeMap<Float, Color> borderColor;
	static {
		borderColor = new TreeMap<Float, Color>();
		borderColor.put(0.0f, new Color(255, 255, 255, 64));
		borderColor.put(0.1f, new Color(255, 255, 0, 64));
		borderColor.put(0.2f, new Color(128, 64, 0, 32));
		borderColor.put(0.4f, new Color(0,0,0,0));
		borderColor.put(0.7f, new Color(128, 128, 128, 0));
		borderColor.put(1.0f, new Color(128, 128, 128, 0));
	}

	/**
	 * Number of particles the buffer currently has room for; it only grows.
	 */
	private static int currentBatchSize = 0;
	
	/**
	 * 12 bytes per vertex, matching GL_C4UB_V2F: four unsigned color bytes followed by two floats.
	 */
	private static final int BYTES_PER_VERTEX =
		  3 // RGB
		  + 1 // A
		  + 4 // X
		  + 4; // Y
	
	private static ByteBuffer buffer;
	
	static {
		// Allocates a one-particle buffer up front, so drawClouds always finds a buffer and only
		// has to grow it.
		changeBatchSize(1);
	}
	
	/**
	 * Replaces the buffer with one sized for newBatchSize particles at 6 triangles × 3 vertices ×
	 * 12 bytes = 216 bytes each; old contents are discarded.
	 */
	private static void changeBatchSize(int newBatchSize) {
		currentBatchSize = newBatchSize;
		buffer = BufferUtil.newByteBuffer(currentBatchSize * (TRIANGLES_PER_CLOUD * 3) * BYTES_PER_VERTEX);
	}
	
	/**
	 * Blends linearly between the keyframes around age. For age 0.4, keys 0.3 and 0.5 give delta1
	 * = delta2 = 0.5, so red is 255*0.5 + 128*0.5 → 191 and alpha 192*0.5 + 128*0.5 = 160. An
	 * exact key returns its color directly, which also avoids dividing by zero. Age must lie
	 * within the 0 to 1 key range.
	 */
	static Color calculateCenterColor(double age) {
		float floorAge = centerColor.floorKey((float) age);
		float ceilingAge = centerColor.ceilingKey((float) age);
		if (floorAge == ceilingAge)
			return centerColor.get(floorAge);
		float delta1 = ((float) age - floorAge) / (ceilingAge - floorAge);
		float delta2 = (ceilingAge - (float) age) / (ceilingAge - floorAge);
		Color cf = centerColor.get(floorAge);
		Color cc = centerColor.get(ceilingAge);
		return new Color(
				(int) (cf.getRed() * delta2 + cc.getRed() * delta1),
				(int) (cf.getGreen() * delta2 + cc.getGreen() * delta1),
				(int) (cf.getBlue() * delta2 + cc.getBlue() * delta1),
				(int) (cf.getAlpha() * delta2 + cc.getAlpha() * delta1)
				);
	}
	
	/**
	 * Same blend as calculateCenterColor, over the rim keyframes.
	 */
	static Color calculateBorderColor(double age) {
		float floorAge = borderColor.floorKey((float) age);
		float ceilingAge = borderColor.ceilingKey((float) age);
		if (floorAge == ceilingAge)
			return borderColor.get(floorAge);
		float delta1 = ((float) age - floorAge) / (ceilingAge - floorAge);
		float delta2 = (ceilingAge - (float) age) / (ceilingAge - floorAge);
		Color cf = borderColor.get(floorAge);
		Color cc = borderColor.get(ceilingAge);
		return new Color(
				(int) (cf.getRed() * delta2 + cc.getRed() * delta1),
				(int) (cf.getGreen() * delta2 + cc.getGreen() * delta1),
				(int) (cf.getBlue() * delta2 + cc.getBlue() * delta1),
				(int) (cf.getAlpha() * delta2 + cc.getAlpha() * delta1)
				);
	}
	
	static double calculateRadius(double age) {
		// Grows quickly at first and more slowly later: age 0 gives 0.5, age 1 gives 5.5.
		return 0.5 + Math.pow(age, 0.7) * 5;
	}

	static void drawClouds(GL gl, double time, SortedMap<Double, Particle> particles) {
		
		gl.glDisable(GL.GL_TEXTURE_2D);
		
		Particle p;
		double age;
		Vector center;
		double radius;
		Color centerColor;
		Color borderColor;
		double angle;
		
		// Grow before writing so that every particle's 216 bytes fit.
		if (currentBatchSize < particles.size()) {
			changeBatchSize(particles.size());
		}
		// Resets the position so writing starts at byte 0.
		buffer.clear();
		
		for (Iterator<Particle> i = particles.values().iterator(); i.hasNext(); ) {
			p = i.next();
			
			// Still in seconds here, as the motion formula needs.
			age = time - p.creationTime;
			
			// Distance travelled with the speed decaying geometrically per second.
			center = p.position.add(p.speed.mult((1.0 - Math.pow(speedLossPerSecond, age)) / (1.0 - speedLossPerSecond)));
			
			// From here on a fraction of the lifetime; 0.4 s becomes 0.5.
			age /= TIME_TO_LIVE;
			
			radius = calculateRadius(age);
			centerColor = calculateCenterColor(age);
			borderColor = calculateBorderColor(age);
			angle = 0.0;
	
			// Each triangle holds the center vertex in the center color and two rim vertices 60
			// degrees apart in the rim color, so the color shades from center to rim.
			for (int j = 0; j < TRIANGLES_PER_CLOUD; j++) {
				// Casting 0..255 to byte keeps the bit pattern, which GL reads back as unsigned.
				buffer.put((byte) centerColor.getRed());
				buffer.put((byte) centerColor.getGreen());
				buffer.put((byte) centerColor.getBlue());
				buffer.put((byte) centerColor.getAlpha());
				buffer.putFloat((float) center.getX());
				buffer.putFloat((float) center.getY());
				
				buffer.put((byte) borderColor.getRed());
				buffer.put((byte) borderColor.getGreen());
				buffer.put((byte) borderColor.getBlue());
				buffer.put((byte) borderColor.getAlpha());
				buffer.putFloat((float) (center.getX() + radius * Math.cos(angle)));
				buffer.putFloat((float) (center.getY() + radius * Math.sin(angle)));
				
				// The second rim vertex of this triangle lands where the next triangle's first one
				// starts, so neighbouring triangles share an edge.
				angle += (2 * Math.PI) / TRIANGLES_PER_CLOUD;

				buffer.put((byte) borderColor.getRed());
				buffer.put((byte) borderColor.getGreen());
				buffer.put((byte) borderColor.getBlue());
				buffer.put((byte) borderColor.getAlpha());
				buffer.putFloat((float) (center.getX() + radius * Math.cos(angle)));
				buffer.putFloat((float) (center.getY() + radius * Math.sin(angle)));
				
			}
		}

		// Rewinds to 0 so GL reads the vertices from the start.
		buffer.clear();
		// Sets and enables the color and vertex arrays for this layout; stride 0 means tightly
		// packed.
		gl.glInterleavedArrays(GL.GL_C4UB_V2F, 0, buffer);
		// Matches the number of vertices written: particles × 6 × 3.
		gl.glDrawArrays(GL.GL_TRIANGLES, 0, particles.size() * TRIANGLES_PER_CLOUD * 3);
		// Turns off the arrays that glInterleavedArrays enabled, so later drawing does not pick
		// them up.
		gl.glDisableClientState(GL.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL.GL_COLOR_ARRAY);
	}

}
