import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.Scrollable;

/**
 * Holds a text pane inside a JScrollPane: with wrap on, lines wrap at the view's width;
 * with wrap off, they keep their length and the view scrolls sideways.
 */
public class WrapPanel extends JPanel implements Scrollable {
	boolean wrap;

	public WrapPanel(JTextPane pane,boolean wrap) {
		super(new BorderLayout());
		this.wrap=wrap;
		add(pane,BorderLayout.CENTER);
	}

	public void setWrap(boolean wrap) {
		this.wrap=wrap;
		revalidate();
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	public int getScrollableUnitIncrement(Rectangle visible,int orientation,int direction) {
		return 16;
	}

	public int getScrollableBlockIncrement(Rectangle visible,int orientation,int direction) {
		return 160;
	}

	// Wrapping follows the view's width; a short text fills the view either way.
	public boolean getScrollableTracksViewportWidth() {
		return wrap || getParent().getWidth()>getPreferredSize().width;
	}

	public boolean getScrollableTracksViewportHeight() {
		return getParent().getHeight()>getPreferredSize().height;
	}
}
