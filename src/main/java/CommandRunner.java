import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.text.BadLocationException;

/**
 * The editor's own command interpreter: runs the commands (MOVETAB, TOOLBAR) that the
 * Tabs menu, the tab buttons and Execute Text give it.
 */
public class CommandRunner {
	private MainWindow mainWindow;

	public CommandRunner(MainWindow mainWindow) {
		this.mainWindow=mainWindow;
	}

	//true when the first word of the command is one that execute() knows
	public static boolean isHighlight(String command) {
		CommandTokenizer st=new CommandTokenizer(command);
		if(!st.hasMoreTokens()) return false;
		String word=st.nextToken();
		return word.equals("MOVETAB") || word.equals("TOOLBAR");
	}

	//executes the command text the marker covers
	public void run(StyleRangeMarker mark) {
		try {
			execute(mark.getText().trim());
		} catch(BadLocationException ex) {
			mainWindow.logError(ex);
		}
	}

	public void execute(String command) {
		if(command.equals("MOVETAB THIS -1")) {
			moveTab(-1);
		} else if(command.equals("MOVETAB THIS +1")) {
			moveTab(1);
		} else if(command.equals("TOOLBAR TOP TOGGLE")) {
			toggle(mainWindow.topToolBar);
		} else if(command.equals("TOOLBAR RIGHT TOGGLE")) {
			toggle(mainWindow.rightToolBar);
		} else if(command.equals("TOOLBAR BOTTOM TOGGLE")) {
			toggle(mainWindow.bottomToolBar);
		} else {
			JOptionPane.showMessageDialog(mainWindow.window,"Unknown command:\n"+command);
		}
	}

	//moves the current tab and its document step places, never past either end
	private void moveTab(int step) {
		JTabbedPane tabs=mainWindow.getTabs();
		Vector docs=mainWindow.getOpenDocuments();
		int from=mainWindow.tabIndex;
		int to=from+step;
		if(from<0 || to<0 || to>=tabs.getTabCount()) return;
		String title=tabs.getTitleAt(from);
		java.awt.Component view=tabs.getComponentAt(from);
		// The record moves first: the tab events below refresh the view, which reads the
		// documents by the selected index, and both lists keep the same length at every step.
		docs.insertElementAt(docs.remove(from),to);
		tabs.removeTabAt(from);
		tabs.insertTab(title,null,view,null,to);
		tabs.setSelectedIndex(to);
	}

	//hides or shows a tool bar of the window
	private void toggle(JComponent bar) {
		bar.setVisible(!bar.isVisible());
		mainWindow.window.validate();
	}
}
