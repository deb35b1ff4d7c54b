/*
 * List model backed directly by PilotManager.pilots: size is the map's size, and each element is
 * the UI name at that iteration position.
 */
package belriria.pilotlist;

import javax.swing.AbstractListModel;

public class PilotListModel extends AbstractListModel
{
	
	private static final long serialVersionUID = 572651810963492631L;

	public int getSize()
	{
		return PilotManager.pilots.size();
	}
	
	public Object getElementAt(int index)
	{
		synchronized(PilotManager.pilots)
		{
			Object[] lbcs = PilotManager.pilots.values().toArray();
			LoadedBotClass lbc = (LoadedBotClass)lbcs[index];
			return lbc.getBotNameForUI();
		}
		
	}
}
