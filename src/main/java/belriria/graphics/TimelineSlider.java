/*
 * Slider whose range is the index of simulation states and whose labels show seconds. On each
 * paint it compares its maximum with the current state count and rebuilds the labels when the run
 * has grown, holding the SimulationRun lock so the count and timestamps stay consistent.
 */
package belriria.graphics;

import java.awt.Graphics;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;

import belriria.simulation.SimulationRun;

class TimelineSlider extends JSlider
{

	private static final long	serialVersionUID	= -6815301379204482268L;
	private static final int	LABEL_COUNT			= 20;

	public TimelineSlider(int min, int max, int value)
	{
		super(min, max, value);
		updateLabels();
		setPaintLabels(true);
		setPaintTicks(true);

		setMinorTickSpacing(10);
		setMajorTickSpacing(100);
	}

	private void updateLabels()
	{
		Hashtable<Integer, JComponent> labels = new Hashtable<Integer, JComponent>();
		synchronized(SimulationRun.simulationRun)
		{
			SimulationRun sr = SimulationRun.simulationRun;
			int stateCount = sr.getStateCount();
			double timeStart = sr.getSimulationState(0).timestamp;
			double timeEnd = sr.getSimulationState(stateCount - 1).timestamp;

			// Aims at LABEL_COUNT evenly spaced labels, rounded up to a multiple of 10 seconds;
			// e.g. 0 to 95 s gives 5, rounded up to 10.
			double increment = (timeEnd - timeStart) / (LABEL_COUNT - 1);
			increment = Math.ceil(increment / 10) * 10;
			// The 0.6 margin stops the loop before a label would crowd the end label added after
			// it.
			for(double time = timeStart; time < timeEnd - increment * 0.6; time += increment)
				labels.put(sr.getLastStateBefore(time), new JLabel(((int)time) + "s"));
			labels.put(sr.getLastStateBefore(timeEnd), new JLabel(((int)timeEnd) + "s"));
		}
		setLabelTable(labels);
	}

	@Override
	public void paint(Graphics g)
	{
		synchronized(SimulationRun.simulationRun)
		{
			int max = SimulationRun.simulationRun.getStateCount() - 1;
			if(max != getMaximum())
			{
				setMaximum(max);
				updateLabels();
			}
			super.paint(g);
		}
	}
}
