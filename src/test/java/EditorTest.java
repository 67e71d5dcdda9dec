/*
 * Tests the editor's file handling through the menus, buttons and dialogs of a fresh MainWindow
 * that the Ui base class builds before each test. Helpers that open a dialog are issued with press
 * and then answered, because press only queues the click. Helpers that open none use click, which
 * waits for the event thread to finish. Documents come from files in the temporary folder, and
 * results are read back from the window's state, its tabs or the bytes saved to disk.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import javax.swing.JScrollPane;

import org.junit.Test;

public class EditorTest extends Ui {

  /**
   * Casts the element at index i of the window's open-document vector to OpenDocument, so tests
   * can read its fileType, path and text.
   */
  private OpenDocument doc(int i) {
    return (OpenDocument) w.getOpenDocuments().elementAt(i);
  }

  /**
   * ISO-8859-1 maps each byte to exactly one char, the same way Ui.file writes its files, so CR,
   * LF, tab and NUL bytes compare one for one.
   */
  private String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
  }

  /**
   * Inserts at offset 0 on the event thread. A checked exception from insertString is rethrown
   * unchecked, and edt passes it on to the test thread.
   */
  private void type(String s) {
    edt(() -> {
      try {
        w.getDocument().insertString(0, s, null);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }

  private boolean enabled(String name) {
    return find(w.window, name).isEnabled();
  }

  /**
   * Tab controls start disabled while no document is open. New asks for a suffix and names the tab
   * untitled_1 with that suffix.
   */
  @Test public void newAsksSuffixAndEnablesTabControls() {
    assertFalse(enabled("Move Tab left"));
    press("New");
    answer("java", "OK");
    assertEquals("untitled_1.java", w.getTabs().getTitleAt(0));
    assertEquals("java", w.getSyntaxType());
    assertFalse(w.isModified());
    assertTrue(enabled("Move Tab left"));
  }

  /**
   * LF-only text is expected as Unix and CRLF as DOS, where the text shows bare LF. A NUL byte
   * makes the file Binary, which keeps the CR. The joined string reports all three documents in
   * one failure message.
   */
  @Test public void openDetectsUnixDosAndBinary() {
    open(file("u.txt", "a\nb\n"), file("d.txt", "a\r\nb\r\n"), file("b.bin", "a\0b\r\n"));
    assertEquals("Unix a\nb\n|DOS a\nb\n|Binary a\0b\r\n", doc(0).fileType + " " + doc(0).getText()
        + "|" + doc(1).fileType + " " + doc(1).getText() + "|" + doc(2).fileType + " " + doc(2).getText());
    // The Binary menu item reflects the document opened last, which is the current one.
    assertTrue(find(w.window, "Binary").isSelected());
    assertFalse(w.isModified());
  }

  @Test public void openRtfAndTwinModePair() {
    File twin = file("a.txt.rtf", "{\\rtf1\\ansi twin text\\par}");
    File a = file("a.txt", "plain\n");
    // a twin 60 s older: answering No with no tab open loads nothing and throws nothing
    twin.setLastModified(a.lastModified() - 60000);
    // Records any exception that reaches the default handler, such as one thrown on the event
    // thread while the No answer is handled.
    Throwable[] thrown = new Throwable[1];
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
    open(a);
    assertTrue(message().contains("might be inconsistent"));
    answer("No");
    Thread.setDefaultUncaughtExceptionHandler(null);
    assertEquals(null, thrown[0]);
    assertEquals(0, w.getOpenDocuments().size());
    // Makes the twin as new as a.txt, so the later open of a.txt below is expected to raise no
    // inconsistency prompt.
    twin.setLastModified(a.lastModified());
    open(file("r.rtf", "{\\rtf1\\ansi Hello RTF\\par}"));
    assertTrue(text().startsWith("Hello RTF"));
    // An RTF document disables the TwinMode and FileType controls and leaves TwinMode off.
    assertFalse(enabled("TwinMode") || w.isTwinMode() || enabled("FileType"));
    // Opening the .rtf twin itself only shows a notice and adds no tab. Afterwards, opening a.txt
    // gives the second tab, filled with the twin's text and with TwinMode on.
    open(twin);
    assertTrue(message().contains("is a TwinMode-File"));
    answer("OK");
    open(new File(tmp.getRoot(), "a.txt"));
    assertEquals(2, w.getOpenDocuments().size());
    assertTrue(text().startsWith("twin text") && w.isTwinMode());
  }

  @Test public void saveWritesDosLineBreaksAndRemovesTrailingBlanksWhenTicked() throws Exception {
    File f = file("d.txt", "x \t\r\ny\r\n");
    open(f);
    // The first toggle gives a save that keeps the trailing " \t". The second toggle gives one
    // that strips it, so "zx \t" is saved as "zx", and the CRLF line breaks stay.
    click("Remove Unnecessary Characters before save");
    click("Save");
    assertEquals("x \t\r\ny\r\n", read(f));
    click("Remove Unnecessary Characters before save");
    type("z");
    click("Save");
    assertEquals("zx\r\ny\r\n", read(f));
    assertFalse(w.isModified());
  }

  /**
   * Saving a DOS document in TwinMode as .rtf renames it, switches its type to Unix, and turns
   * TwinMode off and disables it.
   */
  @Test public void saveAsRtfTurnsUnixWithoutTwinMode() throws Exception {
    open(file("d.txt", "a\r\n"));
    click("TwinMode");
    press("Save as...");
    File out = new File(tmp.getRoot(), "out.rtf");
    choose(out);
    assertTrue(read(out).startsWith("{\\rtf"));
    assertEquals(out.getPath(), w.getFileName());
    assertEquals("Unix", w.getFileType());
    assertFalse(w.isTwinMode() || enabled("TwinMode"));
  }

  @Test public void closeAsksToSaveModifiedDocument() {
    press("New");
    answer("txt", "OK");
    type("text");
    press("Close");
    assertTrue(message().contains("not saved (modified)"));
    // Cancel keeps the tab at index 0. No below discards the edit and closes it, leaving tabIndex
    // at -1 with Close disabled.
    answer("Cancel");
    assertEquals(0, w.tabIndex);
    press("Close");
    answer("No");
    assertEquals(-1, w.tabIndex);
    assertFalse(enabled("Close"));
  }

  @Test public void fileTypeCyclesAndIsChosenFromMenu() {
    open(file("u.txt", "a\n"));
    // The FileType button steps Unix, then Binary, then DOS. The Unix menu item sets the type
    // directly and clears the DOS radio item.
    click("FileType");
    assertEquals("Binary", w.getFileType());
    click("FileType");
    assertEquals("DOS", w.getFileType());
    click("Unix");
    assertEquals("Unix", w.getFileType());
    assertFalse(find(w.window, "DOS").isSelected());
  }

  @Test public void twinModeSavesBothFilesAndOffDeletesTheTwinAfterConfirmation() {
    File f = file("a.txt", "hello\n");
    File twin = new File(f.getPath() + ".rtf");
    open(f);
    click("TwinMode");
    // Saving in TwinMode writes the path plus ".rtf" beside the file. Switching TwinMode off asks
    // first: Cancel keeps the twin and the toggle selected, and OK deletes the twin.
    click("Save");
    assertTrue(twin.exists() && w.isTwinMode());
    press("TwinMode");
    answer("Cancel");
    assertTrue(twin.exists() && w.isTwinMode() && find(w.window, "TwinMode").isSelected());
    press("TwinMode");
    answer("OK");
    assertFalse(twin.exists() || w.isTwinMode());
  }

  @Test public void lineWrapToggles() {
    open(file("long.txt", "word ".repeat(1000)));
    JScrollPane scroll = (JScrollPane) w.getTabs().getComponentAt(0);
    int[] widths = new int[2];
    // With wrap on, the wrap panel tracks the viewport width, so the difference is 0. Once wrap is
    // off, the 5000-character line makes the panel wider than the viewport.
    edt(() -> widths[0] = w.editor().wrapPanel.getWidth() - scroll.getViewport().getWidth());
    click("Line-Wrap");
    // validate lays the scroll pane out again for the panel's new preferred width before it is
    // measured.
    edt(() -> scroll.validate());
    // The Line-Wrap button and the Wrap on/off menu item are expected to stay in step.
    edt(() -> widths[1] = w.editor().wrapPanel.getWidth() - scroll.getViewport().getWidth());
    assertEquals(0, widths[0]);
    assertTrue(widths[1] > 0 && !w.isWrap() && !find(w.window, "Wrap on/off").isSelected());
  }

  @Test public void fileInformationShowsTheDocument() {
    File f = file("i.txt", "a\nb");
    open(f);
    press("File Information");
    String info = message();
    answer("OK");
    // "a\nb" has no final newline yet counts 2 lines. Each label is padded to the same column.
    assertTrue(info.contains("Filename:        " + f.getPath()) && info.contains("#Lines:          2")
        && info.contains("File-Type:       Unix"));
  }

  @Test public void exitAsksForEachDocumentAndCancelledOnesStayOpen() {
    String[] exit = new String[1];
    // checkExit records the status and throws, so System.exit leaves the JVM running. The empty
    // checkPermission allows everything else, including removing the manager in the finally block.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission p) {}

      public void checkExit(int status) {
        exit[0] = "exit " + status;
        throw new SecurityException();
      }
    });
    try {
      open(file("a.txt", "a\n"), file("b.txt", "b\n"));
      // The text goes into b.txt, the document opened last. Selecting tab 0 then lets "a" go into
      // a.txt, so both documents are modified.
      type("b");
      edt(() -> w.getTabs().setSelectedIndex(0));
      type("a");
      press("Exit");
      // The test answers Cancel first and expects a.txt to stay open. After No, b.txt is dropped
      // and exit(0) is still attempted.
      answer("Cancel");
      answer("No");
      assertEquals("exit 0", exit[0]);
      assertEquals(1, w.getOpenDocuments().size());
      assertTrue(doc(0).path.endsWith("a.txt"));
    } finally {
      System.setSecurityManager(null);
    }
  }

  @Test public void undoAndRedoOneStep() {
    open(file("u.txt", "abc"));
    // Undo right after opening changes nothing, so loading the file is not an undo step.
    click("Undo");
    assertEquals("abc", text());
    type("X");
    click("Undo");
    assertEquals("abc", text());
    click("Redo");
    assertEquals("Xabc", text());
  }
}
