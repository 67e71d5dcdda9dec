import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter: folders and DOS files, the names Save wants in DOS mode.
 */
public class DosFileFilter extends FileFilter {

	public boolean accept(File f) {
		String name=f.getName().toLowerCase();
		return f.isDirectory() || name.endsWith(".bat") || name.endsWith(".ini");
	}

	public String getDescription() {
		return "DOS files (*.bat, *.ini)";
	}
}
