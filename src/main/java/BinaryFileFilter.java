/*
 * Accepts folders and files whose names, lower-cased, end in .exe, .bin or .class, so "TOOL.EXE"
 * passes too.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter: folders and binary files.
 */
public class BinaryFileFilter extends FileFilter {

	public boolean accept(File f) {
		String name=f.getName().toLowerCase();
		return f.isDirectory() || name.endsWith(".exe") || name.endsWith(".bin") || name.endsWith(".class");
	}

	public String getDescription() {
		return "Binary files (*.exe, *.bin, *.class)";
	}
}
