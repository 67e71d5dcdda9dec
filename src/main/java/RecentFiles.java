import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A class for managing recently used files and filters.
 */
class RecentFiles {
	// list of most recently used files
	private Vector recentFiles = new Vector();

	// list of most recent filters
	private Vector fileFilters = new Vector();

	// list of most recent titles
	private Vector recentNames = new Vector();

	// search the subfolders too
	boolean searchSubfolders = true;

	// restrict to directory and filter of the last file?
	boolean filterEnabled = true;

	// is the search string a regular expression
	boolean regex = false;

	// description of the files-list by label
	Vector recentItems = new Vector();

	public RecentFiles() {
	};

	public void setRecentItems(Vector recentItems) {
		this.recentItems = recentItems;
	}

	public Vector getRecentFiles() {
		return recentFiles;
	}

	public Vector getFileFilters() {
		return fileFilters;
	}

	public Vector getRecentNames() {
		return recentNames;
	}

	public boolean isSearchSubfolders() {
		return searchSubfolders;
	}

	public boolean isFilterEnabled() {
		return filterEnabled;
	}

	public boolean isRegex() {
		return regex;
	}

	public Vector getRecentItems() {
		return recentItems;
	}

	// get most recently used file
	public String getLastFile() {
		// Throws ArrayIndexOutOfBoundsException when no file has been added yet; index 0 is always
		// the most recent entry.
		return (String) recentFiles.elementAt(0);
	}

	// get most recently used filter
	public String getLastFilter() {
		return (String) fileFilters.elementAt(0);
	}

	// translates the last name between its label and its "start-end" form
	public String resolveName() {
		// Translates in both directions. A stored "start-end" pair becomes its label, and a label
		// becomes its pair. If nothing matches, the name is returned unchanged.
		String resolveName = (String) recentNames.elementAt(0);
		Enumeration items = recentItems.elements();
		while (items.hasMoreElements()) {
			RecentItem item = (RecentItem) items.nextElement();
			String combo = item.getStart() + "-"
					+ item.getEnd();
			if (combo.equals(resolveName)) {
				return item.getLabel();
			} else if (item.getLabel().equals(
					resolveName)) {
				return combo;
			}
		}
		return resolveName;
	}

	// simple boolean getters
	public boolean isSearchSubfoldersFlag() {
		return searchSubfolders;
	}

	public boolean isRegexFlag() {
		return regex;
	}

	// simple boolean setters
	public void setSearchSubfolders(boolean searchSubfolders) {
		this.searchSubfolders = searchSubfolders;
	}

	public void setFilterEnabled(boolean filterEnabled) {
		this.filterEnabled = filterEnabled;
	}

	public void setRegex(boolean regex) {
		this.regex = regex;
	}

	// directory part of the most recently used file
	public String parentDirectory() {
		String last = getLastFile();
		if (!filterEnabled) {
			return (last);
		}
		// Both separators are searched and the later one wins, so mixed paths work. For example,
		// "C:\a/b\c.txt" gives "C:\a/b", and a bare "c.txt" gives "".
		int delim = last.lastIndexOf("/");
		int delim2 = last.lastIndexOf("\\");
		if (delim2 > delim) {
			delim = delim2;
		}
		if (delim == -1) {
			return ("");
		} else {
			return (last.substring(0, delim));
		}
	}

	// checks if the provied filename has the MRU filter
	public boolean matchesFilter(String fileName) {
		if (!filterEnabled) {
			return (true);
		}

		// The filter is a whitespace-separated list of extensions. For example, "txt java" matches
		// "A.TXT" but not "a.txtx".
		StringTokenizer givenFilters = new StringTokenizer(getLastFilter()
				.toUpperCase());

		// An empty or all-blank filter matches every file.
		if (!givenFilters.hasMoreTokens()) {
			return (true);
		}

		// iterate all filters
		while (givenFilters.hasMoreTokens()) {
			String curFilter = givenFilters.nextToken();
			if (fileName.toUpperCase()
					.endsWith("." + curFilter)) {
				return (true);
			}
		}
		return (false);
	}

	// set another file as MRU by adding to list front
	public void addRecent(String fileName, String filter, String displayName,
			boolean moveSameUp) {
		addToList(recentFiles, fileName, moveSameUp);
		// Filters are stored uppercase, so the duplicate check treats "txt" and "TXT" as the same
		// filter.
		addToList(fileFilters, filter.toUpperCase(), moveSameUp);
		addToList(recentNames, displayName, moveSameUp);
	}

	// helper-function maintaining the MRU list ordering
	private void addToList(Vector list, String item, boolean moveSameUp) {
		int maxLength = 10;
		// limit item length
		if (item.length() > 100) {
			item = item.substring(0, 100);
		}
		if (!list.contains(item)) {
			// New items always go to the front, so index 0 is the most recent.
			list.add(0, item);
		} else {
			if (moveSameUp) {
				// An existing entry is moved to the front rather than duplicated; without
				// moveSameUp its position is kept.
				list.add(0, list.remove(list.indexOf(item)));
			}
		}
		// At most one item is added per call, so dropping index 10 keeps the list at 10 entries.
		if (list.size() > maxLength) {
			list.remove(maxLength);
		}
	}
}// RecentFiles
