import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenuItem;

/**
 * Enumeration of Tab-control related toolbar buttons
 * Basically holds the left- and right "arrow"-buttons which do the tab rearrangement
 * magic. Also holds the garbage collection button which calls the Java GC facility.
 */
public class TabControlPanel implements ActionListener {
	private MainWindow mainWindow;

	// store custom command interpreter
	CommandRunner commandRunner;

	// tab-buttons
	private JButton moveLeftButton;
	private JButton moveRightButton;

	// garbage-collector button
	private JButton gcButton;

	// menue-items
	private JMenuItem moveLeftItem;
	private JMenuItem moveRightItem;
	private JMenuItem toggleTopItem;
	private JMenuItem toggleRightItem;
	private JMenuItem toggleBottomItem;

	// record all buttons to enable or disable + margins of buttons
	private Vector tabButtons;
	/**
	 * One zero-margin Insets is shared by all three buttons to keep them compact.
	 */
	private Insets buttonMargin = new Insets(0, 0, 0, 0);

	// status data
	boolean controlsEnabled = true;

	/** creates new object */
	public TabControlPanel(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
		this.commandRunner = new CommandRunner(mainWindow);
		this.tabButtons = new Vector();
	}

	/* 
	 * add control buttons to toolbar
	 * @param toolBar the tool bar (or any other Ccntainer) to add the buttons to
	 */
	public void addButtons(java.awt.Container toolBar) {
		// move left-button
		moveLeftButton = new JButton("<<");
		moveLeftButton.setToolTipText("Move Tab left");
		moveLeftButton.addActionListener(this);
		moveLeftButton.setMargin(buttonMargin);
		toolBar.add(moveLeftButton);
		// Only the tab buttons are recorded here; the GC button is left out so setControlsEnabled
		// never disables it.
		tabButtons.add(moveLeftButton);

		// move right-button
		moveRightButton = new JButton(">>");
		moveRightButton.setToolTipText("Move Tab right");
		moveRightButton.addActionListener(this);
		moveRightButton.setMargin(buttonMargin);
		toolBar.add(moveRightButton);
		tabButtons.add(moveRightButton);

		// garbage-collector button
		gcButton = new JButton("GC");
		gcButton.setToolTipText("Run Java Garbage-Collector");
		gcButton.addActionListener(this);
		gcButton.setMargin(buttonMargin);
		toolBar.add(gcButton);
	}// addButtons

	/**
	 * add menue entries to menubar
	 */
	public void addMenuItems(javax.swing.JMenu mainMenu) {
		// tab-movement
		moveLeftItem = new JMenuItem("Move actual Tab left");
		mainMenu.add(moveLeftItem);
		moveLeftItem.addActionListener(this);
		moveRightItem = new JMenuItem("Move actual Tab right");
		mainMenu.add(moveRightItem);
		moveRightItem.addActionListener(this);

		mainMenu.addSeparator();

		// toolbar visibility
		toggleTopItem = new JMenuItem("Hide/Show Top-ToolBar");
		mainMenu.add(toggleTopItem);
		toggleTopItem.addActionListener(this);

		toggleRightItem = new JMenuItem("Hide/Show Right-ToolBar");
		mainMenu.add(toggleRightItem);
		toggleRightItem.addActionListener(this);

		toggleBottomItem = new JMenuItem("Hide/Show Bottom-ToolBar");
		mainMenu.add(toggleBottomItem);
		toggleBottomItem.addActionListener(this);

	}// addMenuItems

	/**
	 * button handler; iterates on all toolbar-buttons and does functions. 
	 * Global garbage collector button handling is done here too.
	 * @param event on of control-buttons.
	 */
	public void actionPerformed(ActionEvent event) {
		// Buttons and menu items are matched by identity, so both call the same tab and toolbar
		// actions.
		Object source = event.getSource();
		/* check where event is coming from */

		// Button
		if (source instanceof JButton) {
			JButton button = (JButton) source;
			if (button == moveLeftButton) {
				moveTabLeft();
			} else if (button == moveRightButton) {
				moveTabRight();
			} else if (button == gcButton) {
				// Finalizers are run before the collection so the objects they release can be
				// reclaimed in the same pass.
				System.runFinalization();
				System.gc();
			}
			// The window refreshes after every button, including GC and any button not listed
			// above.
			mainWindow.refreshView();
			return;
		}

		// Menu item
		if (source instanceof JMenuItem) {
			JMenuItem item = (JMenuItem) source;
			if (item == moveLeftItem) {
				moveTabLeft();
			} else if (item == moveRightItem) {
				moveTabRight();
			} else if (item == toggleTopItem) {
				toggleTopToolBar();
			} else if (item == toggleRightItem) {
				toggleRightToolBar();
			} else if (item == toggleBottomItem) {
				toggleBottomToolBar();
			}
			mainWindow.refreshView();
			return;
		}

		// fallback: action performed of non-bservable source?
		javax.swing.JOptionPane.showMessageDialog(mainWindow.window,
				"Error: actionPerformed");

	}// actionPerformed

	// move active tab one to left
	private void moveTabLeft() {
		// The command text is interpreted by CommandRunner; -1 and +1 shift the tab by one
		// position.
		commandRunner.execute("MOVETAB THIS -1");
	}

	/**
	 * moves active tab in tabbed pane one to right
	 */
	private void moveTabRight() {
		commandRunner.execute("MOVETAB THIS +1");
	}

	/**
	 * toggle toggles visibility of top toolbar in main window
	 */
	private void toggleTopToolBar() {
		commandRunner.execute("TOOLBAR TOP TOGGLE");
	}

	/**
	 * toggle toggles visibility of right toolbar in main window
	 */
	private void toggleRightToolBar() {
		commandRunner.execute("TOOLBAR RIGHT TOGGLE");
	}

	/**
	 * toggle toggles visibility of bottom toolbar in main window
	 */
	private void toggleBottomToolBar() {
		commandRunner.execute("TOOLBAR BOTTOM TOGGLE");
	}

	// enables those buttons having at least one active tab
	public void refreshEnabled() {
		// A negative tabIndex means no tab exists, so the tab controls are disabled.
		boolean enableControls = !(mainWindow.tabIndex < 0);
		setControlsEnabled(enableControls);
	}

	// this functions sets those buttons which should be active
	// only if one tab exists
	public void setControlsEnabled(boolean enabled) {
		// Repeated calls with the same state do nothing. controlsEnabled starts true, matching the
		// components' default enabled state, so a first call with false disables them.
		if (enabled == controlsEnabled) {
			return;
		}
		controlsEnabled = enabled;
		Enumeration buttons = tabButtons.elements();
		while (buttons.hasMoreElements()) {
			((JButton) buttons.nextElement()).setEnabled(controlsEnabled);
		}
		// This requires addMenuItems to have run, otherwise the items are null. The toolbar
		// toggles are never disabled.
		moveLeftItem.setEnabled(controlsEnabled);
		moveRightItem.setEnabled(controlsEnabled);
	}

}
