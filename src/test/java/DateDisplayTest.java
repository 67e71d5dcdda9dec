/*
 * Starts the application through DateDisplay.main and checks that the last frame listed shows
 * today's date in the default date format at the start of its title, and measures 400 by 50
 * pixels.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;

public class DateDisplayTest {
  @Test(timeout = 20000)
  public void startShowsTodayInTheTitle() {
    DateDisplay.main(new String[0]);
    Frame f = Frame.getFrames()[Frame.getFrames().length - 1];
    assertEquals(DateFormat.getDateInstance().format(new Date()) + " - DateDisplay by Jane Doe", f.getTitle());
    assertEquals("400x50", f.getWidth() + "x" + f.getHeight());
    f.dispose();
  }
}
