/*
 * A toggle button that starts and stops playback through PlaybackController; turning it off waits
 * for the playback thread to end before returning.
 */
package belriria.graphics;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

public class PlayButton extends JToggleButton implements ActionListener {
	
	private static final long	serialVersionUID	= -6810670614382147363L;
	
	public PlayButton(String string) {
		super(string);
		addActionListener(this);
	}
	
	@Override
	public void paint(Graphics g) {
		// Re-synced on every paint, so the button also shows playback that stopped on its own.
		setSelected(PlaybackController.isRunning());
		super.paint(g);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Taken before setRunning(false) clears the field, so the stopped thread can be joined.
		PlaybackController playback = PlaybackController.playbackController;
		PlaybackController.setRunning(isSelected());
		if (!isSelected()) {
			try {
				if (playback != null && playback.isAlive())
					playback.join();
			}
			catch (InterruptedException e1) { }
		}
	}

}
