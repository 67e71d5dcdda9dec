/*
 * Tests syntax highlighting from RTF style sheets in a highlight/ folder, which is created before
 * each test and removed after it. A sheet's styled words are applied to whole words of documents
 * whose suffix matches the sheet's name. A TwinMode .rtf twin carries a document's own styles over
 * a save and reopen. Choosing txt in the combo drops the styles, and saving a document into
 * highlight/ creates a new sheet.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.JComboBox;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.rtf.RTFEditorKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Syntax style sheets in highlight/: open, TwinMode, the syntax-type combo box, saving a sheet. */
public class StyleSheetTest extends Ui {
  static final Color BLUE = Color.BLUE, RED = Color.RED, GREEN = Color.GREEN;
  /**
   * In SRC, offset 0 starts "class", 6 is "A", 12 starts "classes", 21 starts "return" and 27 is
   * the ";" after it.
   */
  static final String SRC = "class A {\n  classes; return;\n}\n";

  @Before public void sheet() {
    new File("highlight").mkdir();
    // The sheet styles "class" blue and bold and " return" red, and it applies to .java files.
    rtf(new File("highlight/java.rtf"), "class", style(BLUE, true), " return", style(RED, false));
  }

  @After public void removeSheets() {
    for (File f : new File("highlight").listFiles()) f.delete();
    new File("highlight").delete();
  }

  @Test public void openStylesSheetWords() {
    open(file("A.java", SRC));
    assertEquals(BLUE, fg(0));
    assertTrue(bold(4));
    // "classes" at offset 12 stays unstyled, so only whole words take a sheet style.
    assertNotEquals(BLUE, fg(12));
    assertEquals(RED, fg(21));
    assertNotEquals(RED, fg(27));
  }

  @Test public void twinModeSaveReopensFromRtf() {
    File f = file("A.java", SRC);
    open(f);
    click("TwinMode");
    // Colours "A" green, a style of the document's own that the TwinMode save below writes into
    // A.java.rtf.
    edt(() -> w.getDocument().setCharacterAttributes(6, 1, style(GREEN, false), false));
    click("Save");
    click("Close");
    open(f);
    assertTrue(new File(f + ".rtf").exists());
    // On reopening, the twin's green at offset 6 is kept along with the sheet's blue at offset 0.
    assertEquals(GREEN, fg(6));
    assertEquals(BLUE, fg(0));
    edt(() -> assertTrue(w.isTwinMode()));
  }

  @Test public void twinModeOffDropsOwnStyles() {
    File f = file("A.java", SRC);
    File twin = new File(f + ".rtf");
    // The twin holds all of SRC in green and is used when A.java is opened.
    rtf(twin, SRC, style(GREEN, false));
    open(f);
    assertEquals(GREEN, fg(6));
    press("TwinMode");
    answer("OK");
    assertFalse(twin.exists());
    // After turning TwinMode off deletes the twin, the document's own green is gone, the sheet's
    // blue is back, and nothing is left to undo.
    assertNotEquals(GREEN, fg(6));
    assertEquals(BLUE, fg(0));
    edt(() -> assertTrue(!w.isTwinMode() && w.undoCount == 0));
  }

  @Test public void txtTypeDropsStylesAndWarnsOnSave() {
    open(file("A.java", SRC));
    // Selecting "txt" in the right tool bar's combo removes the sheet styling.
    edt(() -> ((JComboBox) all(w.rightToolBar, JComboBox.class)).setSelectedItem("txt"));
    assertNotEquals(BLUE, fg(0));
    assertFalse(bold(0));
    assertNotEquals(RED, fg(21));
    press("Save");
    // Saving after that shows a warning that the styled text cannot be saved as TXT.
    assertTrue(message().contains("cannot be saved in TXT-Format"));
    answer("OK");
  }

  @Test public void savedSheetStylesOpenedFiles() {
    press("New");
    answer("rtf", "OK");
    // only the first letter green: saving into highlight/ makes the whole word green
    edt(() -> {
      w.activeEditor().setText("def");
      // Only the "d" is green. After the save into highlight/py.rtf, offset 2 ("f") is expected
      // green as well.
      w.getDocument().setCharacterAttributes(0, 1, style(GREEN, false), false);
    });
    press("Save as...");
    choose(new File("highlight/py.rtf").getAbsoluteFile());
    assertEquals(GREEN, fg(2));
    open(file("b.py", "def f(): undef\n"));
    assertEquals(GREEN, fg(0));
    // In "def f(): undef", offset 11 is the "d" inside "undef", which stays unstyled because the
    // word does not match "def" whole.
    assertNotEquals(GREEN, fg(11));
  }

  static SimpleAttributeSet style(Color c, boolean bold) {
    SimpleAttributeSet a = new SimpleAttributeSet();
    StyleConstants.setForeground(a, c);
    StyleConstants.setBold(a, bold);
    return a;
  }

  /** Writes an RTF file of these texts (each followed by its style). */
  static void rtf(File f, Object... textAndStyle) {
    // Arguments come in pairs: a String at each even index and its AttributeSet after it. An odd
    // count fails on i + 1 and is rethrown unchecked.
    DefaultStyledDocument d = new DefaultStyledDocument();
    try (OutputStream o = new FileOutputStream(f)) {
      for (int i = 0; i < textAndStyle.length; i += 2) {
        d.insertString(d.getLength(), (String) textAndStyle[i], (AttributeSet) textAndStyle[i + 1]);
      }
      // Writes the whole document, offset 0 to its length, as RTF.
      new RTFEditorKit().write(o, d, 0, d.getLength());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private AttributeSet at(int i) {
    AttributeSet[] a = new AttributeSet[1];
    edt(() -> a[0] = w.getDocument().getCharacterElement(i).getAttributes());
    return a[0];
  }

  private Color fg(int i) {
    return StyleConstants.getForeground(at(i));
  }

  private boolean bold(int i) {
    return StyleConstants.isBold(at(i));
  }
}
