/*
 * Holds one registered pilot class, its cheater flag and the instance shown in the list, or null.
 */
package belriria.pilotlist;

import belriria.simulation.simulationObjects.Pilot;

public class LoadedBotClass
{
	public Class<? extends Pilot>	pilotClass;
	public boolean					isCheater;
	public Pilot					visibleInstance;

	public String getBotNameForUI()
	{
		return pilotClass.getSimpleName() + (isCheater ? " (cheater)" : "");
	}
}
