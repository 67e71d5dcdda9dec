import java.awt.Color;

import javax.swing.text.DefaultHighlighter;

/** The painter that marks a result row (SearchInFiles.handleClick). */
class HighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {
  public HighlightPainter(Color color) {
    super(color);
  }
}
