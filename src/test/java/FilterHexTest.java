/*
 * Tests two File features: the filters offered by the Open chooser, and Convert to HEX on a DOS
 * document.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.junit.Test;

/** File > Open's seven file filters, and Convert to HEX. */
public class FilterHexTest extends Ui {

  @Test public void openOffersSevenFiltersEachListingItsFilesAndFolders() {
    String[] names = {"a.RTF", "a.txt", "a.bat", "a.ini", "a.sh", "a.exe", "a.bin", "a.class",
        "a.txt[HEX]_1", "a.java"};
    for (String n : names) file(n, "x");
    File dir = new File(tmp.getRoot(), "dir.txt.d");
    dir.mkdir();
    String[][] want = {{"rtf", "a.RTF"}, {"txt", "a.txt"}, {"dos", "a.bat a.ini"}, {"unix", "a.sh"},
        {"binary", "a.exe a.bin a.class"}, {"all text", "a.RTF a.txt a.bat a.ini a.sh"},
        {"hex", "a.txt[HEX]_1"}};
    press("Open...");
    JFileChooser c = (JFileChooser) all(dialog(), JFileChooser.class);
    FileFilter[] f = c.getChoosableFileFilters();
    // Index 0 is the chooser's own accept-all filter. The seven application filters follow in the
    // order of want.
    assertEquals(8, f.length);
    for (int i = 0; i < 7; i++) {
      String d = f[i + 1].getDescription(), got = "";
      // Matching ignores case, since a.RTF is listed under rtf. a.java matches none of the seven,
      // and a.txt[HEX]_1 matches only the hex filter.
      for (String n : names) if (f[i + 1].accept(new File(tmp.getRoot(), n))) got += " " + n;
      assertTrue(d, d.toLowerCase().contains(want[i][0]));
      assertEquals(d, want[i][1], got.trim());
      // A folder passes every filter even when its name ends like a file type, as "dir.txt.d"
      // does.
      assertTrue(d, f[i + 1].accept(dir));
    }
    answer("Cancel");
  }

  @Test public void convertToHexOnDosDocumentOpensDumpTab() {
    open(file("ab.txt", "AB\r\n"));
    assertEquals("DOS", w.getFileType());
    // The DOS document's text holds "AB\n", but the dump shows the CR LF bytes 0D 0A, written with
    // the file's own line break.
    click("Convert to HEX");
    edt(() -> assertTrue(w.getTabs().getTitleAt(w.getTabs().getSelectedIndex()).startsWith("ab.txt[HEX]_1")));
    assertTrue(text(), text().contains("41 42 0D 0A"));
  }
}
