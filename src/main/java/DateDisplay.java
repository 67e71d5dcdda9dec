/*
 * Opens a small window whose title shows today's date in the default locale's format; closing the
 * window ends the program.
 */
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JFrame;

class DateDisplay extends JFrame {

    public DateDisplay() {
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        String strDat =
                DateFormat.getDateInstance().format(new Date());
        setTitle(strDat + " - DateDisplay by Jane Doe");

        setBounds(25, 40, 400, 50);
        // Without this call the frame stays hidden and nothing appears.
        setVisible(true);

    }

    public static void main(String[] args) {
        new DateDisplay();
    }
}
