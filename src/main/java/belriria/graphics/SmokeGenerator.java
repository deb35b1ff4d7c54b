/*
 * Spreads smoke particles evenly along a path and time span. generateSmoke derives a count from
 * the span and rate, then passes each particle, jittered by Gaussian noise in position and speed,
 * to the shared SimulationRun.
 */
package belriria.graphics;

import java.io.Serializable;
import java.util.Random;

import belriria.simulation.SimulationRun;
import belriria.utils.Vector;

public class SmokeGenerator implements Serializable
{
	private static final long	serialVersionUID	= -1750061692560595228L;
	private double				cloudsPerSecond;
	private double				positionScatterRadius;
	private double				speedScatterRadius;
	private Random				random;

	public SmokeGenerator(double cloudsPerSecond, double positionScatterRadius, double speedScatterRadius)
	{
		this.cloudsPerSecond = cloudsPerSecond;
		this.positionScatterRadius = positionScatterRadius;
		this.speedScatterRadius = speedScatterRadius;
		random = new Random();
	}

	public void generateSmoke(Vector startPos, Vector endPos, double startTime, double endTime, Vector initialSpeed)
	{
		// The count is rounded, so a span shorter than half a cloud interval adds nothing; e.g.
		// 0.1 s at 20 clouds per second gives 2.
		double newCloudCount = Math.round((endTime - startTime) * cloudsPerSecond);
		for(int i = 0; i < newCloudCount; i++)
		{
			// frac runs from 0 up to (n-1)/n, so endPos and endTime themselves are never used;
			// with n = 4 the particles sit at fractions 0, 0.25, 0.5 and 0.75.
			double frac = i / newCloudCount;
			Vector posScatter = new Vector(random.nextGaussian() * positionScatterRadius, random.nextGaussian() * positionScatterRadius);
			Vector speedScatter = new Vector(random.nextGaussian() * speedScatterRadius, random.nextGaussian() * speedScatterRadius);
			Vector pos = startPos.mult((1 - frac)).add(endPos.mult((frac)));
			double time = startTime * (1 - frac) + endTime * frac;
			SimulationRun.simulationRun.addSmokeParticle(pos.add(posScatter), initialSpeed.add(speedScatter), time);
		}
	}
}
