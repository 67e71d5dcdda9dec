import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter: folders and all text files, those of the RTF, TXT, DOS and Unix filters.
 */
public class AllTextFilter extends FileFilter {
	private FileFilter rtf=new RtfFileFilter(),txt=new TxtFileFilter(),dos=new DosFileFilter(),unix=new UnixFileFilter();

	public boolean accept(File f) {
		return rtf.accept(f) || txt.accept(f) || dos.accept(f) || unix.accept(f);
	}

	public String getDescription() {
		return "All text files (RTF, TXT, DOS, Unix)";
	}
}
