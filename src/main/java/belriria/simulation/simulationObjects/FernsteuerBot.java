/*
 * Pilot subclass whose actions step is empty, adding no behaviour of its own.
 */
package belriria.simulation.simulationObjects;

public class FernsteuerBot extends Pilot {
	private static final long serialVersionUID = 1L;
	
	public FernsteuerBot () {
		super();
	}

	/**
	 * Deliberately empty, so each call to this hook changes nothing.
	 */
	@Override
	protected void actions() {
	}

}
