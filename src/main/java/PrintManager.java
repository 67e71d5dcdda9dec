import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Prints a text pane's text in the font of the given default style, page after page, through
 * Java's print dialog. FileActions' Print constructs it; the constructor does the printing.
 */
public class PrintManager implements Printable {
	private String text;
	private Font font;

	public PrintManager(JTextPane pane,SimpleAttributeSet defaultStyle) {
		text=pane.getText();
		font=new Font(StyleConstants.getFontFamily(defaultStyle),Font.PLAIN,StyleConstants.getFontSize(defaultStyle));
		PrinterJob job=PrinterJob.getPrinterJob();
		job.setPrintable(this);
		//dialog cancelled => nothing printed
		if(!job.printDialog()) return;
		try {
			job.print();
		} catch(PrinterException ex) {
			JOptionPane.showMessageDialog(pane,"Printing failed!\n"+ex);
			ex.printStackTrace();
		}
	}

	//draws the lines of the given page; lines wider than the page are wrapped
	public int print(Graphics g,PageFormat pf,int page) {
		g.setFont(font);
		FontMetrics fm=g.getFontMetrics();
		int width=(int)pf.getImageableWidth();
		Vector lines=new Vector();
		//tabs as blanks: drawString shows no tab
		String[] paragraphs=text.replace("\t","    ").split("\r?\n",-1);
		for(int i=0;i<paragraphs.length;i++) {
			String rest=paragraphs[i];
			// cuts off the longest start that fits (at least one char) until the rest fits
			while(fm.stringWidth(rest)>width) {
				int end=1;
				while(fm.stringWidth(rest.substring(0,end+1))<=width) end++;
				lines.add(rest.substring(0,end));
				rest=rest.substring(end);
			}
			lines.add(rest);
		}
		int perPage=(int)(pf.getImageableHeight()/fm.getHeight());
		if(page*perPage>=lines.size()) return NO_SUCH_PAGE;
		int y=(int)pf.getImageableY()+fm.getAscent();
		for(int i=page*perPage;i<lines.size() && i<(page+1)*perPage;i++) {
			g.drawString((String)lines.get(i),(int)pf.getImageableX(),y);
			y+=fm.getHeight();
		}
		return PAGE_EXISTS;
	}
}
