/*
 * Toggle button that both shows and drives the simulation's running flag: each repaint copies the
 * selection from SimulationController, and each click starts or stops the run.
 */
package belriria.graphics;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

import belriria.simulation.SimulationController;

public class SimulateButton extends JToggleButton implements ActionListener
{
	private static final long	serialVersionUID	= -6291542002697476335L;

	public SimulateButton(String string)
	{
		super(string);
		addActionListener(this);
	}

	@Override
	public void paint(Graphics g)
	{
		setSelected(SimulationController.isRunning());
		super.paint(g);
	}

	public void actionPerformed(ActionEvent e)
	{
		SimulationController.setRunning(isSelected(), Double.MAX_VALUE);
		if(!isSelected())
		{
			try
			{
				// On stop, the click handler blocks until the controller thread ends; an interrupt
				// just ends the wait early.
				if(SimulationController.controller != null && SimulationController.controller.isAlive())
					SimulationController.controller.join();
			}
			catch(InterruptedException e1)
			{}
		}
	}
}
