import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/** Drives the editor window as a user does: real menu items, buttons and dialogs. */
public abstract class Ui {
  @Rule public Timeout timeout = Timeout.seconds(60);
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  protected MainWindow w;

  @Before public void openWindow() {
    edt(() -> w = new MainWindow());
  }

  @After public void closeWindow() {
    edt(() -> {
      for (Window x : Window.getWindows()) x.dispose();
    });
  }

  /** Runs r on the event thread and waits for it. */
  protected static void edt(Runnable r) {
    try {
      SwingUtilities.invokeAndWait(r);
    } catch (Exception e) {
      throw new RuntimeException(e.getCause());
    }
  }

  /** Presses the window's menu item or button with this text or tool tip, without waiting. */
  protected void press(String name) {
    AbstractButton b = find(w.window, name);
    if (b == null) throw new AssertionError("no control " + name);
    SwingUtilities.invokeLater(b::doClick);
  }

  /** Presses and waits for the event thread: for controls that open no dialog. */
  protected void click(String name) {
    press(name);
    edt(() -> {});
  }

  static AbstractButton find(Component c, String name) {
    if (c instanceof AbstractButton && !(c instanceof JMenu)) {
      AbstractButton b = (AbstractButton) c;
      if (name.equals(b.getText()) || name.equals(b.getToolTipText())) return b;
    }
    Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
        : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
    for (Component k : kids) {
      AbstractButton b = find(k, name);
      if (b != null) return b;
    }
    return null;
  }

  /** The modal dialog that is showing now, waited for. */
  protected JDialog dialog() {
    for (int i = 0; i < 200; i++) {
      for (Window x : Window.getWindows()) {
        if (x instanceof JDialog && x.isShowing()) return (JDialog) x;
      }
      sleep(50);
    }
    throw new AssertionError("no dialog");
  }

  /** The message of the showing option pane. */
  protected String message() {
    JOptionPane p = (JOptionPane) all(dialog(), JOptionPane.class);
    return String.valueOf(p.getMessage());
  }

  /** Types text into the showing dialog's field, when not null, and presses its button. */
  protected void answer(String text, String button) {
    JDialog d = dialog();
    if (text != null) edt(() -> ((JTextField) all(d, JTextField.class)).setText(text));
    AbstractButton b = find(d, button);
    if (b == null) throw new AssertionError("no button " + button + " in " + message());
    SwingUtilities.invokeLater(b::doClick);
    gone(d);
  }

  protected void answer(String button) {
    answer(null, button);
  }

  /** Chooses these files in the showing file chooser. */
  protected void choose(File... files) {
    JDialog d = dialog();
    JFileChooser c = (JFileChooser) all(d, JFileChooser.class);
    SwingUtilities.invokeLater(() -> {
      if (c.isMultiSelectionEnabled()) c.setSelectedFiles(files);
      else c.setSelectedFile(files[0]);
      c.approveSelection();
    });
    gone(d);
  }

  private void gone(JDialog d) {
    for (int i = 0; i < 200 && d.isShowing(); i++) sleep(50);
    edt(() -> {});
  }

  /** The first component of this type inside c. */
  static Component all(Component c, Class<?> type) {
    if (type.isInstance(c)) return c;
    if (c instanceof Container) {
      for (Component k : ((Container) c).getComponents()) {
        Component f = all(k, type);
        if (f != null) return f;
      }
    }
    return null;
  }

  /** A file in the test's temporary folder, written byte for byte. */
  protected File file(String name, String text) {
    File f = new File(tmp.getRoot(), name);
    try {
      f.getParentFile().mkdirs();
      Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    return f;
  }

  /** Opens the files through File > Open... */
  protected void open(File... files) {
    press("Open...");
    choose(files);
  }

  /** The current document's text. */
  protected String text() {
    String[] t = new String[1];
    edt(() -> t[0] = w.editor().getText());
    return t[0];
  }

  static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }
}
