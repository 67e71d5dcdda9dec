import java.awt.Container;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Menu for redoing and undoing operations. 
 * 
 */
public class UndoRedoControls {
  
  private MainWindow app;
  private JButton undoButton;
  private JButton redoButton;
  /**
   * One zero margin shared by both buttons.
   */
  private Insets buttonMargin = new Insets(0,0,0,0);
  private JMenuItem undoMenuItem;
  private JMenuItem redoMenuItem;

  /**
   * Initilaizes a new Undo/Redo-menu. 
   * 
   * @param app the window in which the (new) Undo/Redo menu will be opened.
   */
  public UndoRedoControls(MainWindow app) {
    this.app = app;
  }
  
  /** Adds the buttons to a Toolbar-object. 
    *
	* @param container the container into which the buttons of the menu are inserted.
	*/
  public void addToolBarButtons(Container container) {
    undoButton = new JButton(app.getUndoAction());
    // Clears the text taken from the action so the button shows only its icon.
    undoButton.setText (null);
    // Icon paths are relative to the working directory.
    undoButton.setIcon(new ImageIcon("images/undo.gif"));
    undoButton.setToolTipText("Undo");
    undoButton.setMnemonic(KeyEvent.VK_Z);
    undoButton.setMargin (buttonMargin);

    container.add(undoButton);

    redoButton = new JButton(app.getRedoAction());
    redoButton.setText(null);
    redoButton.setIcon(new ImageIcon("images/redo.gif"));
    redoButton.setToolTipText("Redo");
    redoButton.setMnemonic(KeyEvent.VK_Y);
    redoButton.setMargin (buttonMargin);
    container.add(redoButton);
  }

  /**
   *  Adds the menu items to the JMenu. 
   * 
   * @param menu the menu into which the undo and redo items are inserted.
   */
  public void addMenuItems(JMenu menu) {
  // Undo
    undoMenuItem = new JMenuItem(app.getUndoAction());
    undoMenuItem.setText("Undo");
    menu.add(undoMenuItem);
    
  // Redo  
    redoMenuItem = new JMenuItem(app.getRedoAction());
    redoMenuItem.setText("Redo");
    menu.add(redoMenuItem);
  }
  
  /** 
    *
	* Enables or disables the buttons/Menuentries depending on the undo count.
	*
	*/
  public void updateEnabledState() {
    // addToolBarButtons and addMenuItems must both have run first, otherwise these fields are
    // still null. A negative undoCount disables all four controls; otherwise redo is enabled only
    // while the document has an undone step to redo.
    if (app.undoCount < 0) {
      undoButton.setEnabled(false);
	undoMenuItem.setEnabled(false);
	redoButton.setEnabled(false);
	redoMenuItem.setEnabled(false);
    } else {
      undoButton.setEnabled(true);
	undoMenuItem.setEnabled(true);
	redoButton.setEnabled(app.undoGroup().canRedo());
      redoMenuItem.setEnabled(app.undoGroup().canRedo());
    }
  }
}
