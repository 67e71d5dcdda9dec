import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

// Marks a range of a styled document; CommandRunner reads the command text from it.
public class StyleRangeMarker {
	private StyledDocument doc;
	private int start,end;

	public void mark(StyledDocument doc,int start,int end) {
		this.doc=doc;
		this.start=start;
		this.end=end;
	}

	//the marked text
	public String getText() throws BadLocationException {
		return doc.getText(start,end-start);
	}
}
