import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter: folders and Unix files.
 */
public class UnixFileFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".sh");
	}

	public String getDescription() {
		return "Unix files (*.sh)";
	}
}
