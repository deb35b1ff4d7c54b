/*
 * Extrapolates a target position linearly from two scans: the shift between their estimated
 * positions is scaled by the time since the second scan, divided by the interval between scans.
 */
package belriria.utils;

import java.io.Serializable;

public final class LinearPredictor implements Serializable, Cloneable {
	
	private static final long serialVersionUID = -6927416156239395949L;

	protected LinearPredictor() {
		
	}

	public static Vector predict(Scan scan1, Scan scan2, double time) {
		// calculate speed between scan 1 and 2 
		Vector pos1 = scan1.estimatedTargetPosition();
		Vector pos2 = scan2.estimatedTargetPosition();
		Vector VPos = pos2.sub(pos1);
		double Dt = scan2.timeOfScan - scan1.timeOfScan;
		// Equal scan times give no rate to divide by, so the first position is returned without
		// extrapolation.
		if (Dt == 0)
			return pos1;

		double DtPredict = time - scan2.timeOfScan;
		// average speed multiplied by DtPredict at position 2
		return pos2.add(VPos.mult(DtPredict / Dt));
	}
}
