package belriria.graphics;

import com.sun.opengl.util.BufferUtil;

import java.awt.Color;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.SortedMap;

import javax.media.opengl.GL;

import belriria.utils.Vector;

public class SmokeManager implements Serializable
{
	private static final long	serialVersionUID	= -5602812971415065317L;

	/**
	 * Lifetime in seconds; age is divided by it to get the 0..1 range the colour and radius curves
	 * use.
	 */
	public static final double	TIME_TO_LIVE		= 2;

	static final double			speedLossPerSecond	= 0.5;

	private static int			TRIANGLES_PER_CLOUD	= 6;

	private static int			currentBatchSize	= 0;

	static
	{
		changeBatchSize(1);
	}

	/**
	 * One vertex is a 4-byte packed colour plus two floats, which is the GL_C4UB_V2F layout.
	 */
	private static final int	BYTES_PER_VERTEX	= 12;

	private static ByteBuffer	buffer;

	private static void changeBatchSize(int newBatchSize)
	{
		currentBatchSize = newBatchSize;

		// Rebuild buffer
		buffer = BufferUtil.newByteBuffer(currentBatchSize * TRIANGLES_PER_CLOUD * 3 * BYTES_PER_VERTEX);
	}

	static Color calculateCenterColor(double age)
	{
		return new Color((float)(0.3 + age * 0.7), (float)(0.3 + age * 0.7), (float)(0.3 + age * 0.7), (float)Math.pow(1 - age, 2));
	}

	static Color calculateBorderColor(double age)
	{
		return new Color((float)(0.5 + age * 0.4), (float)(0.5 + age * 0.4), (float)(0.5 + age * 0.4), 0f);
	}

	static double calculateRadius(double age)
	{
		return 0.5 + Math.pow(age, 2) * 10;
	}

	static void drawClouds(GL gl, double time, SortedMap<Double, Particle> particles)
	{
		gl.glDisable(GL.GL_TEXTURE_2D);

		// Do we need to resize our vertex buffer
		if(currentBatchSize < particles.size())
			changeBatchSize(particles.size());

		buffer.clear();
		// Safes a call to glVertex for every vertex... which is NOT
		// alloweed if we want to use glInterleavedArrays

		for(Particle p : particles.values())
		{
			double age = time - p.creationTime;
			// Geometric sum of a speed that halves each second, as the explosion particles drift:
			// speed * (1 - 0.5^age) / (1 - 0.5). The cloud drifts at most twice its initial speed
			// in distance.
			Vector center = p.position.add(p.speed.mult((1 - Math.pow(speedLossPerSecond, age)) / speedLossPerSecond));
			// Color needs components in 0..1, so a particle must be removed before age exceeds
			// TIME_TO_LIVE or the colour constructor will throw.
			age /= TIME_TO_LIVE;
			double radius = calculateRadius(age);

			Color centerColor = calculateCenterColor(age);
			Color borderColor = calculateBorderColor(age);

			double angle = 0;

			for(int i = 0; i < TRIANGLES_PER_CLOUD; i++)
			{

				// Draw one triangle of the cloud
				buffer.putInt(centerColor.getRGB());
				buffer.putFloat((float)center.getX());
				buffer.putFloat((float)center.getY());

				buffer.putInt(borderColor.getRGB());
				buffer.putFloat((float)(center.getX() + radius * Math.cos(angle)));
				buffer.putFloat((float)(center.getY() + radius * Math.sin(angle)));
				angle += 2 * Math.PI / TRIANGLES_PER_CLOUD;

				buffer.putInt(borderColor.getRGB());
				buffer.putFloat((float)(center.getX() + radius * Math.cos(angle)));
				buffer.putFloat((float)(center.getY() + radius * Math.sin(angle)));
			}
		}
		// Resets the position to 0 so GL reads the vertices from the start of the buffer.
		buffer.clear();
		gl.glInterleavedArrays(GL.GL_C4UB_V2F, 0, buffer);
		gl.glDrawArrays(GL.GL_TRIANGLES, 0, particles.size() * TRIANGLES_PER_CLOUD * 3);

		// glInterleavedArrays enabled these client states; they are turned off so later drawing is
		// not affected.
		gl.glDisableClientState(GL.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL.GL_COLOR_ARRAY);
	}
}
