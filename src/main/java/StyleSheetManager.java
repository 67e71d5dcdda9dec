import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Syntax highlighting: the style sheet of syntax type T is the RTF file highlight/T.rtf, each
 * word in it standing in the style its occurrences get in documents of type T.
 */
public class StyleSheetManager {

	//true if there is a style sheet for the given syntax type
	public boolean hasStyles(String type) {
		return new File(fileName(type)).exists();
	}

	//reads the style sheet of the type and applies it to doc
	public void loadStyles(String type,StyledDocument doc) {
		// The sheet is read anew on every call, so loading and applying are the same.
		applyStyles(type,doc);
	}

	/**
	* every whole-word occurrence of a sheet word in doc gets the character attributes
	* of that word in the sheet, merged over the attributes the text has
	*/
	public void applyStyles(String type,StyledDocument doc) {
		StyledDocument sheet=readSheet(type);
		try {
			String text=doc.getText(0,doc.getLength());
			// Sheet words are whitespace-separated; each takes the style of its first character.
			Matcher words=Pattern.compile("\\S+").matcher(sheet.getText(0,sheet.getLength()));
			while(words.find()) {
				AttributeSet wordStyle=sheet.getCharacterElement(words.start()).getAttributes();
				// Not inside a longer word: "class" matches in "a class" but not in "classes".
				Matcher found=Pattern.compile("(?<!\\w)"+Pattern.quote(words.group())+"(?!\\w)").matcher(text);
				while(found.find()) {
					doc.setCharacterAttributes(found.start(),found.end()-found.start(),wordStyle,false);
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	//all text back to the plain default (own styles dropped), then the sheet of the type
	public void resetStyles(String type,StyledDocument doc) {
		doc.setCharacterAttributes(0,doc.getLength(),new SimpleAttributeSet(),true);
		if(hasStyles(type)) applyStyles(type,doc);
	}

	private String fileName(String type) {
		return "highlight/"+type+".rtf";
	}

	//the style sheet read into a new document (ISO-8859-1 as FileActions reads RTF)
	private StyledDocument readSheet(String type) {
		DefaultStyledDocument sheet=new DefaultStyledDocument();
		try {
			BufferedReader in=new BufferedReader(new InputStreamReader(
				new FileInputStream(fileName(type)),"ISO-8859-1"));
			new RTFEditorKit().read(in,sheet,0);
			in.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return sheet;
	}
}
