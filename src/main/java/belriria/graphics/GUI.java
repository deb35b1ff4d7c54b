/*
 * Builds the main window (control buttons, timeline slider, pilot list and OpenGL arena) and keeps
 * them all on one selected simulation state. Every change of the selected index goes through
 * setCurrentSimulationStateIndex, which moves the slider, repaints the arena and list, refreshes
 * visible pilots and informs PlaybackController; slider drags and the playback thread both end up
 * there. Most reads and edits of the shared SimulationRun happen while holding its monitor. Button
 * handlers crop the run, save it as a zip, export one screenshot per state, or load a saved run,
 * and left clicks in the pilot list add or remove that pilot's panzer at the current state.
 */
package belriria.graphics;

import com.sun.imageio.plugins.png.PNGImageWriter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;
import javax.media.opengl.GLCanvas;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import belriria.pilotlist.PilotListCellRenderer;
import belriria.pilotlist.PilotListModel;
import belriria.simulation.SimulationRun;
import belriria.simulation.SimulationState;
import belriria.simulation.simulationObjects.Panzer;
import belriria.simulation.simulationObjects.Pilot;

public class GUI implements ActionListener, ChangeListener, MouseListener {
	
	/**
	 * The constructor does not assign this; PlaybackController and the replay export reach the
	 * window through it.
	 */
	public static GUI gui = null; // Instance of the actual GUI object.
	
	private JFrame mainFrame;
	public PlayButton buttonPlayPause;
	public SimulateButton buttonSimulate;
	private JButton buttonCrop;
	public JSlider timelineSlider;
	public GLCanvas arena;
	private JList botList;
	JCheckBox checkBoxDebugLines;
	private JButton buttonSaveFully;
	private JButton buttonSaveLossy;
	private JButton buttonLoad;

	/**
	 * Only assigned in setCurrentSimulationStateIndex, which keeps the slider, list and playback
	 * in step with it.
	 */
	private int currentSimulationStateIndex = 0;
	
	public GUI() {
		
		// Make sure that we get the lock on the SimulationRun and so that no renderer thread updates
		// the simulation in the meantime.
		synchronized (belriria.simulation.SimulationRun.simulationRun) {
		
			// JFrame
			mainFrame = new JFrame("BelriRia");
			mainFrame.getContentPane().setLayout(new BorderLayout(GUIConstants.GAP,0));
			mainFrame.setMinimumSize(new Dimension(GUIConstants.MAINFRAME_MINIMUM_WIDTH,GUIConstants.MAINFRAME_MINIMUM_HEIGHT));
			// Closing the window disposes the frame without calling System.exit.
			mainFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			
			// Create PlayButton.
			buttonPlayPause = new PlayButton("Play");
			buttonPlayPause.setToolTipText("Toggle between PLAY and PAUSE mode.");
			
			// Create SimulateButton.
			buttonSimulate = new SimulateButton("Simulate");
			buttonSimulate.setToolTipText("Starts (/ continues) or stops the simulation of the current bot fight.");
			
			// Create Crop Button.
			buttonCrop = new JButton("Crop");
			buttonCrop.setToolTipText("Crops the simulation recording at the current position.");
			
			// Create Debuglines CheckBox.
			checkBoxDebugLines = new JCheckBox("DebugLines", true);
			checkBoxDebugLines.setToolTipText("Controls the display of the debuglines of all bots.");
			
			// Save- / Load Buttons.
			buttonSaveFully = new JButton("Save to disk!");
			buttonSaveLossy = new JButton("Save replay!");
			buttonLoad = new JButton("Load from disk...");
			
			// Put the buttons in a single panel.
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, GUIConstants.GAP, GUIConstants.GAP));
			buttonPanel.add(buttonSimulate);
			buttonPanel.add(buttonPlayPause);
			buttonPanel.add(buttonCrop);
			buttonPanel.add(checkBoxDebugLines);
			buttonPanel.add(buttonSaveFully);
			buttonPanel.add(buttonSaveLossy);
			buttonPanel.add(buttonLoad);
			
			// Add action listener to the buttons.
			buttonCrop.addActionListener(this);
			checkBoxDebugLines.addActionListener(this);
			buttonSaveFully.addActionListener(this);
			buttonSaveLossy.addActionListener(this);
			buttonLoad.addActionListener(this);
				
			// Timeline to drag.
			timelineSlider = new TimelineSlider(
					0,
					belriria.simulation.SimulationRun.simulationRun.getStateCount()-1,
					0);
			// No top gap, since the button panel above already has one.
			timelineSlider.setBorder(new EmptyBorder(0,GUIConstants.GAP,GUIConstants.GAP,GUIConstants.GAP));
			timelineSlider.addChangeListener(this);
			
			// The vertical box contains the button panel and the timeline.
			Box controlArea = Box.createVerticalBox();
			controlArea.add(buttonPanel);
			controlArea.add(timelineSlider);

			mainFrame.getContentPane().add(controlArea, BorderLayout.NORTH);

			// Create a bot list and put it in a scroll pane.
			botList = new JList(new PilotListModel());
			botList.setCellRenderer(new PilotListCellRenderer());
			JScrollPane botListScrollPane = new JScrollPane(botList);
			botListScrollPane.setPreferredSize(new Dimension(GUIConstants.BOTLIST_WIDTH, botListScrollPane.getPreferredSize().height));
			mainFrame.getContentPane().add(botListScrollPane, BorderLayout.WEST);
			
			// Add mouse listener for the bot list.
			botList.addMouseListener(this);
				
			// The arena to be marveled.
			arena = new GLCanvas();
			new ArenaController(arena);
			mainFrame.getContentPane().add(arena, BorderLayout.CENTER);
			
			// Initialize to the first simulation step.
			setCurrentSimulationStateIndex(0);

			// Shown only after every component has been added.
			mainFrame.setVisible(true);
		}
	}
	
	public void setCurrentSimulationStateIndex(int index) {
		
		// Make sure that we get the lock on the SimulationRun and so that no renderer thread updates
		// the simulation in the meantime.
		synchronized (belriria.simulation.SimulationRun.simulationRun) {
		
			// Update index and timeline passed index.
			currentSimulationStateIndex = index;
			// setValue fires stateChanged at once; because the field was updated first, that
			// listener sees an equal index and does not call back in.
			timelineSlider.setValue(currentSimulationStateIndex);
			
			// Repaint arena and bot list, and update the playback controller.
			arena.repaint();
			// The state is looked up after the index changes, so the pilot list reflects the
			// panzers of the newly selected state.
			SimulationState state = belriria.simulation.SimulationRun.simulationRun.getSimulationState(currentSimulationStateIndex);
			belriria.pilotlist.PilotManager.updateVisibleInstances(state.getPanzers());
			botList.repaint();
			// While playback runs, this moves its clock to the chosen state, so dragging the
			// slider during playback jumps playback there.
			PlaybackController.setIndex(currentSimulationStateIndex);
		}
	}
	
	public void clickPlayPauseButton() {
		// doClick fires PlayButton's own listener, so playback toggles exactly as on a user click.
		buttonPlayPause.doClick();
	}

	public int getCurrentSimulationStateIndex() {
		return currentSimulationStateIndex;
	}
	
	/*** BUTTON CLICKS ***/
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource() == buttonCrop) {
			// The crop happens at the state currently shown.
			belriria.simulation.SimulationRun.simulationRun.cropAfter(currentSimulationStateIndex);
			// Repainted so they redraw against the cropped run.
			timelineSlider.repaint();
			buttonSimulate.repaint();
		}
		else if (e.getSource() == checkBoxDebugLines) {
			// Repaint only; the arena picks up the new checkbox value when it draws.
			arena.repaint();
		}
		else if (e.getSource() == buttonSaveFully) {
			try {
				
				synchronized (belriria.simulation.SimulationRun.simulationRun) {
					
					// Get current date & time.
					Calendar cal = Calendar.getInstance();
					// Dots instead of colons in the time keep the name usable as a file name on
					// systems that forbid colons.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
					String fileName = sdf.format(cal.getTime());
					
					// Append names of fighting bots.
					for (Panzer panzer : belriria.simulation.SimulationRun.simulationRun.getSimulationState(0).getPanzers()) {
						fileName += " " + panzer.getPilot().getClass().getSimpleName();
					}
					
					// Save as ZIP with the fileName from the current date and time.
					FileOutputStream fos = new FileOutputStream(fileName + ".zip");
					ZipOutputStream zos = new ZipOutputStream(fos);
					try {
						zos.setLevel(Deflater.BEST_COMPRESSION);
						// A single entry holding the serialized run; Load reads back only the
						// first entry.
						ZipEntry ze = new ZipEntry(fileName);
						zos.putNextEntry(ze);
					
						// And write the simulation to disk.
						ObjectOutputStream oos = new ObjectOutputStream(zos);
						// Everything the run references must be Serializable, or writeObject
						// throws NotSerializableException and the dialog below reports it.
						oos.writeObject(belriria.simulation.SimulationRun.simulationRun);
						oos.flush();
					
						zos.flush();
						zos.closeEntry();
					} finally {
						zos.close();
						fos.close();
					}
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				// The dialog shows the exception's text.
				JOptionPane.showMessageDialog(mainFrame, ex, "Saving failed", JOptionPane.ERROR_MESSAGE);
			}
		}
		else if (e.getSource() == buttonSaveLossy) {
			try {
				
				synchronized (belriria.simulation.SimulationRun.simulationRun) {
					
					// Get current date & time.
					Calendar cal = Calendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
					String fileName = sdf.format(cal.getTime());
					
					// Append names of fighting bots.
					for (Panzer panzer : belriria.simulation.SimulationRun.simulationRun.getSimulationState(0).getPanzers()) {
						fileName += " " + panzer.getPilot().getClass().getSimpleName();
					}
					
					// Save as ZIP with the fileName from the current date and time.
					FileOutputStream fos = new FileOutputStream(fileName + ".zip");
					ZipOutputStream zos = new ZipOutputStream(fos);
					try {
						zos.setLevel(Deflater.BEST_COMPRESSION);
						ZipEntry ze = new ZipEntry(fileName);
						zos.putNextEntry(ze);
					
						ObjectOutputStream oos = new ObjectOutputStream(zos);
					
						PNGImageWriter pngWriter = new PNGImageWriter(null);
						// Robot copies pixels from the screen, so the arena must be visible and
						// uncovered for the captures to show it.
						Robot robot = new Robot();
					
						// Step through the remaining simulation states, one PNG of the drawn arena each.
						for (int i = gui.timelineSlider.getValue(); i <= gui.timelineSlider.getMaximum(); i++) {
							gui.setCurrentSimulationStateIndex(i);
							// display() renders the arena now, so the capture below sees this
							// state rather than the previous one.
							arena.display();
							// Entries are named by state index, such as "42"; opening a new entry
							// closes the previous one.
							zos.putNextEntry(new ZipEntry(Integer.toString(i)));
							ImageOutputStream ios = ImageIO.createImageOutputStream(zos);
							pngWriter.setOutput(ios);
							pngWriter.write(robot.createScreenCapture(new Rectangle(arena.getLocationOnScreen(), arena.getSize())));
							ios.close();
						}

						oos.flush();
					
						zos.flush();
						zos.closeEntry();
					} finally {
						zos.close();
						fos.close();
					}
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(mainFrame, ex, "Saving failed", JOptionPane.ERROR_MESSAGE);
			}			
		}
		else if (e.getSource() == buttonLoad) {
			JFileChooser fc = new JFileChooser();
			// Starts in the working directory, where both save buttons write their zips.
			fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
			int returnVal = fc.showOpenDialog(mainFrame);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				try (FileInputStream fis = new FileInputStream(file);
						ZipInputStream zis = new ZipInputStream(fis)) {
					// Positions the stream at the first entry, where Save to disk put the
					// serialized run.
					zis.getNextEntry();
					ObjectInputStream ois = new ObjectInputStream(zis);
					SimulationRun sr = (SimulationRun) ois.readObject();
					// The swap waits for the current run's monitor, so a holder such as the
					// playback thread finishes its step first.
					synchronized (SimulationRun.simulationRun) {
						SimulationRun.simulationRun = sr;
					}
					// Shows the first state of the loaded run.
					setCurrentSimulationStateIndex(0);
				}
				catch (Exception e1) {
					// Load failures are only printed; the previous run stays active.
					e1.printStackTrace();
				}
			}
		}
	}	

	/*** SLIDER CHANGE ***/
	
	@Override
	public void stateChanged(ChangeEvent e) {
		// Only the timeline slider registers this listener, so the cast holds.
		int newIndex = ((TimelineSlider)e.getSource()).getValue();
		// Skips the echo from setCurrentSimulationStateIndex's own setValue, which arrives with
		// the index already stored.
		if (currentSimulationStateIndex != newIndex) {
			setCurrentSimulationStateIndex(newIndex);
		}
	}

	/*** BOT LIST MANIPULATION ***/

	private void removeBot(Class<? extends Pilot> pilotClass) {
		
		// Edits the state currently shown, then refreshes which pilots have a visible instance
		// there.
		synchronized (belriria.simulation.SimulationRun.simulationRun) {
			SimulationState state = belriria.simulation.SimulationRun.simulationRun.getSimulationState(currentSimulationStateIndex);
			state.removePilots(pilotClass);
			belriria.pilotlist.PilotManager.updateVisibleInstances(state.getPanzers());
		}
		// Crops the run at the edited state, as the Crop button does, then repaints every view
		// that shows it.
		belriria.simulation.SimulationRun.simulationRun.cropAfter(currentSimulationStateIndex);
		timelineSlider.repaint();
		botList.repaint();
		arena.repaint();
	}

	private void addBot(Class<? extends Pilot> pilotClass) {
		
		synchronized (belriria.simulation.SimulationRun.simulationRun) {
			SimulationState state = belriria.simulation.SimulationRun.simulationRun.getSimulationState(currentSimulationStateIndex);
			
			// No panzer is added on failure, so nothing is cropped.
			try {
				// Adds a panzer flown by a new instance of pilotClass to the current state.
				state.createNewPanzer(pilotClass);
			} catch (InstantiationException e) {
				e.printStackTrace();
				return;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return;
			}
				
			belriria.pilotlist.PilotManager.updateVisibleInstances(state.getPanzers());
		}
		belriria.simulation.SimulationRun.simulationRun.cropAfter(currentSimulationStateIndex);
		timelineSlider.repaint();
		botList.repaint();
		arena.repaint();
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {}
	@Override
	public void mouseEntered(MouseEvent e) {}
	@Override
	public void mouseExited(MouseEvent e) {}
	@Override
	public void mousePressed(MouseEvent e) {}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		
		// Only the left button toggles a pilot.
		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		
		// Holding the pilots map while addBot or removeBot take the run's monitor fixes the lock
		// order: pilots first, then the run.
		synchronized (belriria.pilotlist.PilotManager.pilots) {
			// List row i is matched to the i-th value of the pilots map, which relies on the list
			// model listing pilots in the map's order.
			Object[] lbcs = belriria.pilotlist.PilotManager.pilots.values().toArray();
			for (int index = 0; index < botList.getModel().getSize(); index++) {
				if (botList.getCellBounds(index, index).contains(e.getPoint())) {
					belriria.pilotlist.LoadedBotClass lbc = (belriria.pilotlist.LoadedBotClass)lbcs[index];
					// A pilot with no visible instance in the current state is added; otherwise
					// its panzers are removed.
					if (lbc.visibleInstance == null) {
						addBot(lbc.pilotClass);
					}
					else {
						removeBot(lbc.pilotClass);
					}
				}
			}
		}
	}

}
