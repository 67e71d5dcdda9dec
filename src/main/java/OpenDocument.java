import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

/**
 * One editor tab: its file, its pane and the state MainWindow shows for it.
 */
public class OpenDocument implements DocumentListener {
	//full path as registered (a bare name for a new document)
	String path;
	JTextPane pane;
	WrapPanel wrapPanel;
	UndoGroupManager undo=new UndoGroupManager();

	String fileType="Unix";
	boolean twinMode=false;
	boolean modified=false;
	boolean stylesModified=false;
	//the extension in lower case until the user picks another
	String syntaxType;

	public OpenDocument(String path,JTextPane pane,WrapPanel wrapPanel) {
		this.path=path;
		this.pane=pane;
		this.wrapPanel=wrapPanel;
		String name=path.substring(path.lastIndexOf('/')+1);
		syntaxType=name.substring(name.lastIndexOf('.')+1).toLowerCase();
		if(name.lastIndexOf('.')<0) syntaxType="";
		pane.getDocument().addDocumentListener(this);
		pane.getDocument().addUndoableEditListener(undo);
	}

	public void insertUpdate(DocumentEvent e) {
		modified=true;
	}

	public void removeUpdate(DocumentEvent e) {
		modified=true;
	}

	public void changedUpdate(DocumentEvent e) {
	}

	public String getText() {
		StyledDocument doc=pane.getStyledDocument();
		try {
			return doc.getText(0,doc.getLength());
		} catch(BadLocationException ex) {
			return "";
		}
	}

	// after a load: not modified, no style changes, caret at 0
	public void reset() {
		modified=false;
		stylesModified=false;
		pane.setCaretPosition(0);
	}

	// deletes spaces and tabs at line ends
	public void removeUnnecessaryChars() {
		StyledDocument doc=pane.getStyledDocument();
		Matcher matcher=Pattern.compile("[ \t]+$",Pattern.MULTILINE).matcher(getText());
		// From the end backwards, so earlier offsets stay valid.
		Vector found=new Vector();
		while(matcher.find()) found.add(0,new int[] {matcher.start(),matcher.end()});
		try {
			for(int i=0;i<found.size();i++) {
				int[] range=(int[])found.elementAt(i);
				doc.remove(range[0],range[1]-range[0]);
			}
		} catch(BadLocationException ex) {
			ex.printStackTrace();
		}
	}

	// the tab's styled document that an RTF save writes
	public StyledDocument documentFor(boolean rtf) {
		return pane.getStyledDocument();
	}

	// every word takes the style of its first character over its whole length
	public void prepareHighlight(StyledDocument doc) {
		try {
			Matcher matcher=Pattern.compile("\\S+").matcher(doc.getText(0,doc.getLength()));
			while(matcher.find()) {
				doc.setCharacterAttributes(matcher.start(),matcher.end()-matcher.start(),
					doc.getCharacterElement(matcher.start()).getAttributes().copyAttributes(),true);
			}
		} catch(BadLocationException ex) {
			ex.printStackTrace();
		}
	}
}
