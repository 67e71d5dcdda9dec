/*
 * Tests Search > Search in Files through its dialog. search fills the dialog's three combo boxes
 * and three check boxes in component order and presses OK. Each search shows its results in a
 * selected tab of w.searcher: one row per matching line with the path, line number and text, and a
 * summary with the count. Matches are styled in that pane, and double-clicking a row opens the
 * file at that line and colours the row by the outcome.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.StyleConstants;

import org.junit.Test;

/** Search > Search in Files... through the real dialog (issue 5). */
public class SearchTest extends Ui {
  /** Fills the dialog (file/folder, filter, search string; subfolders, regex, folder+filter) and presses OK. */
  private void search(String path, String filter, String s, boolean... flags) {
    press("Search in Files...");
    JDialog d = dialog();
    edt(() -> {
      List<Component> c = new ArrayList<>();
      kids(d, JComboBox.class, c);
      String[] v = {path, filter, s};
      // The combo boxes are taken to be, in order, path, filter and search string. Their editor
      // fields are set directly.
      for (int i = 0; i < 3; i++) {
        ((JTextField) ((JComboBox) c.get(i)).getEditor().getEditorComponent()).setText(v[i]);
      }
      c.clear();
      kids(d, JCheckBox.class, c);
      // flags must hold at least three values, or get(i) on flags[i] fails.
      for (int i = 0; i < 3; i++) ((JCheckBox) c.get(i)).setSelected(flags[i]);
    });
    answer("OK");
  }

  /**
   * Collects depth first, so the indices follow the order in which the dialog adds its components.
   */
  private static void kids(Component c, Class<?> type, List<Component> out) {
    if (type.isInstance(c)) out.add(c);
    if (c instanceof Container) {
      for (Component k : ((Container) c).getComponents()) kids(k, type, out);
    }
  }

  /** The selected result pane. */
  private JTextPane pane() {
    // Returns the first JTextPane inside the selected result tab.
    return (JTextPane) all(w.searcher.tabs.getSelectedComponent(), JTextPane.class);
  }

  private String result() {
    String[] t = new String[1];
    edt(() -> t[0] = pane().getText());
    return t[0];
  }

  private AttributeSet at(int i) {
    AttributeSet[] a = new AttributeSet[1];
    edt(() -> a[0] = pane().getStyledDocument().getCharacterElement(i).getAttributes());
    return a[0];
  }

  private String root() {
    return tmp.getRoot().getPath();
  }

  @Test public void plainWordSubfoldersAndFilter() {
    file("b.txt", "foo\nno\nfoo foo\n");
    file("a/c.txt", "x foo\n");
    file("d.java", "foo\n");
    search(root(), "", "foo", true, false, false);
    String t = result();
    String[] rows = t.split("\n");
    // A row is the path, five spaces, the line number, a space and the line text. a/c.txt is
    // expected first.
    assertTrue(rows[0], rows[0].contains("/a/") && rows[0].endsWith("c.txt     1 x foo"));
    assertTrue(rows[1].endsWith("b.txt     1 foo") && rows[2].endsWith("b.txt     3 foo foo"));
    assertTrue(rows[3].endsWith("d.java     1 foo"));
    int i = t.indexOf("x foo");
    // Only the matched "foo" is bold, and the "x " before it is not.
    assertTrue(StyleConstants.isBold(at(i + 2)));
    assertFalse(StyleConstants.isBold(at(i)));
    assertTrue(t, t.contains("#Results: 4") && t.contains("for Search-String: 'foo'"));
    String[] title = new String[1];
    edt(() -> title[0] = w.searcher.tabs.getTitleAt(w.searcher.tabs.getSelectedIndex()));
    assertEquals("foo", title[0]);

    // Without subfolders, a/c.txt is left out, so 3 results remain.
    search(root(), "", "foo", false, false, false);
    t = result();
    assertTrue(t, t.contains("#Results: 3") && !t.contains("c.txt"));

    // With the third flag set, a file path searches its folder with the filter, subfolders
    // included: b.txt's 2 lines plus c.txt's 1 give 3, and d.java is excluded.
    search(root() + "/b.txt", "txt", "foo", true, false, true);
    t = result();
    assertTrue(t, t.contains("#Results: 3") && t.contains("c.txt") && !t.contains("d.java"));

    // a name over 100 characters is kept once, cut to 100
    RecentFiles o = w.searcher.getCurrentOptions();
    String name = "n".repeat(101);
    o.addRecent(root(), "txt", name, false);
    o.addRecent(root(), "txt", name, false);
    assertEquals(name.substring(1), o.getRecentNames().get(0));
    assertFalse(name.substring(1).equals(o.getRecentNames().get(1)));
  }

  @Test public void regexGroupAndBadRegex() {
    file("r.txt", "no\nid=42;\n");
    // With regex on, the captured group "42" is drawn in dark red and bold, while the "=" before
    // it is not bold.
    search(root(), "", "id=(\\d+)", true, true, false);
    String t = result();
    int i = t.indexOf("42;");
    assertEquals(new Color(170, 0, 0), StyleConstants.getForeground(at(i)));
    assertTrue(StyleConstants.isBold(at(i)) && !StyleConstants.isBold(at(i - 1)));
    assertTrue(t, t.contains("for Regular-Expression: 'id=(\\d+)'"));

    // An unbalanced "(" reports a regex error, and a result tab with 0 results still opens.
    search(root(), "", "(", true, true, false);
    assertTrue(message().contains("Error in regular Expression"));
    answer("OK");
    assertTrue(result().contains("#Results: 0"));
  }

  @Test public void openDocumentAndRtf() {
    File e = file("e.txt", "zzz\n");
    String rtf = "{\\rtf1\\ansi zzz rtf\\par\n}";
    file("f.rtf", rtf);
    file("g.txt", "none\n");
    file("g.txt.rtf", rtf);
    open(e);
    edt(() -> w.activeEditor().setText("zzz\nzzz new\n"));
    search(root(), "", "zzz", true, false, false);
    String t = result();
    assertTrue(t, t.contains("e.txt     2 zzz new") && t.contains("f.rtf     1 zzz rtf"));
    // the open document replaces the file on disk: its line 1 is listed once
    assertTrue(t, t.contains("#Results: 3"));
  }

  /** Double click on the first result row, answering the dialogs it opens; the colour the row is marked with. */
  private Color doubleClick(String... buttons) {
    JTextPane p = pane();
    // A two-click MOUSE_CLICKED at (20, 6) is queued with invokeLater, leaving the test thread
    // free to answer the dialogs the click opens.
    SwingUtilities.invokeLater(() -> p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_CLICKED, 0, 0, 20, 6, 2, false)));
    for (String b : buttons) answer(b);
    Color[] c = new Color[1];
    // The colour of the first highlight, which marks the clicked row.
    edt(() -> c[0] = ((DefaultHighlighter.DefaultHighlightPainter) p.getHighlighter().getHighlights()[0]
        .getPainter()).getColor());
    return c[0];
  }

  @Test public void doubleClickOpensLine() {
    // a result whose file is gone opens no tab: first with its TwinMode twin left, then alone
    File g = file("gone/g.txt", "find\n");
    File twin = file("gone/g.txt.rtf", "{\\rtf1\\ansi find\\par}");
    search(g.getParent(), "", "find", true, false, false);
    g.delete();
    // Red (255, 200, 200) marks a row that could not be opened. Green (200, 255, 200) marks one
    // that opened, with its line selected.
    assertEquals(new Color(255, 200, 200), doubleClick("Yes", "OK"));
    twin.delete();
    assertEquals(new Color(255, 200, 200), doubleClick("OK"));
    assertEquals(0, w.getTabs().getTabCount());
    file("h.txt", "a\nfind me\n");
    search(root(), "", "find", true, false, false);
    assertEquals(new Color(200, 255, 200), doubleClick());
    assertEquals("find me", w.activeEditor().getSelectedText().trim());
    assertEquals("h.txt", w.getTabs().getTitleAt(0));
    edt(() -> w.activeEditor().setText("a\nfound\n"));
    // Once the open document no longer contains "find", the click marks the row red and opens no
    // second tab.
    assertEquals(new Color(255, 200, 200), doubleClick());
    assertEquals(1, w.getTabs().getTabCount());
  }

  @Test public void emptyStringAndMissingPath() {
    search(root(), "", "", true, false, false);
    // An empty search string finds nothing and leaves the panel's placeholder text.
    assertEquals("'Search-In-Files'-Panel", result());
    search(root() + "/nope", "", "x", true, false, false);
    assertTrue(message().contains("Directory/File not exists"));
    answer("OK");
  }

  @Test public void shortNameFromRegexFile() throws Exception {
    File dir = new File("regex");
    File f = new File(dir, "regex.txt");
    dir.mkdirs();
    // The relative path regex/regex.txt lies in the process's working directory. The file is read
    // when MainWindow is built, so the window is rebuilt before the file is deleted.
    Files.write(f.toPath(), "my num n=(\\d+)\n".getBytes());
    try {
      edt(() -> {
        w.window.dispose();
        w = new MainWindow();
      });
    } finally {
      f.delete();
      dir.delete();
    }
    file("n.txt", "n=7\n");
    // The test expects the query "my-num" with regex on to select the pattern n=(\d+) from that
    // file's line.
    search(root(), "", "my-num", true, true, false);
    String t = result();
    assertTrue(t, t.contains("n.txt     1 n=7") && t.contains("'n=(\\d+)'"));
  }
}
