import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter: folders and hex dumps, whose names hold [HEX] as Convert to HEX names them.
 */
public class HexFileFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toUpperCase().contains("[HEX]");
	}

	public String getDescription() {
		return "HEX dumps (*[HEX]*)";
	}
}
