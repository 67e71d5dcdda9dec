import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter: folders and RTF files.
 */
public class RtfFileFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".rtf");
	}

	public String getDescription() {
		return "RTF files (*.rtf)";
	}
}
