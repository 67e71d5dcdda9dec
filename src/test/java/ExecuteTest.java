/*
 * Tests File > Execute Text and tab moving. The selected text of the current document is run as
 * commands: the first token is a working directory, then comes the program and its arguments, and
 * " & " separates commands that run on their own. NOTHREAD with a delay in milliseconds, the
 * FILEPATH, WORKDIR and ALLINWD words, !SPACE! and a #nnnnnnn# counter change how a command runs.
 * The MOVETAB command, the Tabs menu and the tool bar buttons move the current tab, and the
 * Hide/Show items toggle the three tool bars.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.ref.WeakReference;

import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** File > Execute Text runs the selected commands; the Tabs menu and << >> move tabs and hide bars. */
public class ExecuteTest extends Ui {

  /** Makes the current document's text the command, selects it and presses Execute Text. */
  private void exec(String command) {
    // Both steps run on the event thread before the press, because Execute Text acts on the
    // selection. press does not wait, so a command that opens a message can still be answered.
    edt(() -> {
      w.activeEditor().setText(command);
      w.activeEditor().selectAll();
    });
    press("Execute Text...");
  }

  private void newDoc() {
    press("New");
    answer("txt", "OK");
  }

  private String dir() {
    return tmp.getRoot().getPath();
  }

  /**
   * Polls up to 100 times at 50 ms, about 5 s, because threaded commands may finish after the
   * press has returned.
   */
  private static boolean appears(File f) {
    for (int i = 0; i < 100 && !f.exists(); i++) sleep(50);
    return f.exists();
  }

  private static boolean shows(Component c, String s) {
    // String.valueOf turns a label with null text into "null" instead of throwing.
    if (c instanceof JLabel && String.valueOf(((JLabel) c).getText()).contains(s)) return true;
    if (c instanceof Container) {
      for (Component k : ((Container) c).getComponents()) if (shows(k, s)) return true;
    }
    return false;
  }

  /** Index of the selected tab, checked to hold this document with its pane and title. */
  private int at(String name) {
    // The one-element array carries the index out of the event-thread lambda.
    int[] i = new int[1];
    edt(() -> {
      i[0] = w.tabIndex;
      assertEquals(name, w.getFileName());
      assertTrue(SwingUtilities.isDescendingFrom(w.activeEditor(), w.getTabs().getComponentAt(i[0])));
      assertTrue(w.getTabs().getTitleAt(i[0]).startsWith(name));
    });
    return i[0];
  }

  @Test public void threadedCommandsBothRun() {
    newDoc();
    // Each command names its own working directory, and " & " splits the text into two commands.
    exec(dir() + " touch a.txt & " + dir() + " touch b.txt");
    assertTrue(appears(new File(dir(), "a.txt")));
    assertTrue(appears(new File(dir(), "b.txt")));
  }

  @Test public void noThreadWaitsAndSubstitutes() {
    file("my dir/a.txt", "a");
    file("my dir/c.log", "c");
    File sub = new File(tmp.getRoot(), "my dir/sub");
    sub.mkdir();
    open(file("doc.txt", ""));
    PrintStream out = System.out;
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    // Captures System.out so the output of cp -v can be checked, and restores it in finally.
    System.setOut(new PrintStream(console, true));
    long t = System.nanoTime();
    try {
      // The current document lives in the temporary folder, so FILEPATH is expected to become that
      // folder and !SPACE! a space, giving the working directory "my dir". ALLINWD.txt expands to
      // a.txt only, leaving out c.log, and WORKDIR/sub is the target folder.
      exec("NOTHREAD 300 FILEPATH/my!SPACE!dir cp -v ALLINWD.txt FILEPATH/doc.txt WORKDIR/sub");
      // Returns only after queued work is done. The 300 ms elapsed-time check shows that the
      // NOTHREAD command, with its delay, has finished by then.
      edt(() -> {});
    } finally {
      System.setOut(out);
    }
    assertTrue(console.toString().contains("sub/doc.txt"));
    assertTrue(System.nanoTime() - t >= 300_000_000L);
    assertTrue(new File(sub, "a.txt").exists() && new File(sub, "doc.txt").exists());
    assertFalse(new File(sub, "c.log").exists());
    // The window's label is expected to show the program name with its exit code.
    assertTrue(shows(w.window, "cp [exit code: 0]"));
  }

  @Test public void counterCountsUpInOneUndoStep() {
    newDoc();
    // Running the text raises #0000041# to #0000042# in the document before the command runs. One
    // Undo below restores 41, so the rewrite forms a single undo step.
    exec("#0000041# " + dir() + " touch c.txt");
    assertEquals("#0000042# " + dir() + " touch c.txt", text());
    assertTrue(appears(new File(dir(), "c.txt")));
    click("Undo");
    assertEquals("#0000041# " + dir() + " touch c.txt", text());
  }

  @Test public void failuresAreReportedAndLaterCommandsRun() {
    newDoc();
    // The command with a missing working directory reports "Try to execute this command failed".
    // The unknown program is reported by name, and the third command still runs.
    exec(dir() + "/none touch x & " + dir() + " no-such-program & " + dir() + " touch b.txt");
    assertTrue(message().contains("Try to execute this command failed"));
    answer("OK");
    assertTrue(message().contains("no-such-program"));
    answer("OK");
    assertTrue(appears(new File(dir(), "b.txt")));
  }

  @Test public void moveTabCommandMovesRightOthersAreReported() {
    newDoc();
    newDoc();
    edt(() -> w.getTabs().setSelectedIndex(0));
    // Starting from index 0, MOVETAB THIS +1 moves the current tab to index 1. The empty edt call
    // waits for that move.
    exec("MOVETAB THIS +1");
    edt(() -> {});
    assertEquals(1, at("untitled_1.txt"));
    // an eight-digit counter still leaves the command after it whole
    exec("#9999999# MOVETAB THIS -1");
    edt(() -> {});
    assertEquals(0, at("untitled_1.txt"));
    // An unsupported command is reported in a message that repeats its text.
    exec("TOOLBAR LEFT TOGGLE");
    assertTrue(message().contains("TOOLBAR LEFT TOGGLE"));
    answer("OK");
  }

  @Test public void tabsMenuAndButtonsMoveTabNotPastEnds() {
    newDoc();
    newDoc();
    // After two New presses, untitled_2 is current at index 1. Both the menu item and the button
    // stop at index 0 going left and at index 1 going right.
    click("Move actual Tab left");
    assertEquals(0, at("untitled_2.txt"));
    click("Move Tab left");
    assertEquals(0, at("untitled_2.txt"));
    click("Move Tab right");
    assertEquals(1, at("untitled_2.txt"));
    click("Move actual Tab right");
    assertEquals(1, at("untitled_2.txt"));
  }

  private String bars() {
    String s = "";
    // Builds "+" for a visible bar and "-" for a hidden one, in the order top, right, bottom.
    for (JToolBar b : new JToolBar[] {w.topToolBar, w.rightToolBar, w.bottomToolBar}) s += b.isVisible() ? "+" : "-";
    return s;
  }

  @Test public void toolBarsToggleAndGcCollects() {
    String[] names = {"Top", "Right", "Bottom"};
    String[] after = {"-++", "--+", "---"};
    for (int i = 0; i < 3; i++) {
      click("Hide/Show " + names[i] + "-ToolBar");
      assertEquals(after[i], bars());
    }
    click("Hide/Show Right-ToolBar");
    assertEquals("-+-", bars());
    // The referent has no other reference, so a collection triggered by the menu item is expected
    // to clear it.
    WeakReference<Object> ref = new WeakReference<>(new Object());
    click("Run Java Garbage-Collector");
    assertNull(ref.get());
  }
}
