/*
 * Renders each pilot row as a toggle button over a health bar. The entry is taken by index from
 * the values of PilotManager.pilots, not from the value the list passes.
 */
package belriria.pilotlist;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;

public class PilotListCellRenderer extends JPanel implements ListCellRenderer
{
	private static final long	serialVersionUID		= 5256221658470070786L;

	private final JToggleButton	toggleButtonBotName		= new JToggleButton();
	private final JProgressBar	progressBarHealth		= new JProgressBar();

	public PilotListCellRenderer()
	{
		this.setLayout(new BorderLayout());
		this.add(toggleButtonBotName, BorderLayout.CENTER);
		this.add(progressBarHealth, BorderLayout.SOUTH);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// Locking the same map that BotLoader locks while registering keeps the index lookup
		// consistent.
		synchronized(PilotManager.pilots)
		{
			Object[] lbcs = PilotManager.pilots.values().toArray();
			LoadedBotClass lbc = (LoadedBotClass)lbcs[index];

			String mem = lbc.visibleInstance == null ? "" : "(" + lbc.visibleInstance.memoryConsumption + ") ";
			// Health is multiplied by 100 and truncated; e.g. 0.425 shows as 42.
			int health = lbc.visibleInstance == null ? 0 : (int)(100 * lbc.visibleInstance.getHealth());

			toggleButtonBotName.setText(mem + lbc.getBotNameForUI());
			toggleButtonBotName.setSelected(lbc.visibleInstance != null);
			progressBarHealth.setValue(health);
			return this;
		}
	}

}
