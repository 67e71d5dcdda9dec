/*
 * Builds the editor frame and keeps openDocuments parallel to the tabs: element i is the record of
 * tab i. tabIndex is read from the tab selection in refreshView, and it picks the OpenDocument
 * that every per-document accessor reads or changes. Tab changes, undo and redo, saves and closes
 * all end in refreshView, which re-derives tabIndex and undoCount and lets the helper objects
 * update their controls. A record must be in openDocuments before its tab is added or selected,
 * because the selection change runs refreshView and reads the record at the new index.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * The editor's main window: one tab per open document, each with its OpenDocument record in
 * openDocuments (same order as the tabs). Every member below works on the current tab.
 */
public class MainWindow {

	JFrame window=new JFrame("Editor");

	//index of the selected tab, -1 with none
	int tabIndex=-1;
	//undo steps of the current document, -1 with none
	int undoCount=-1;

	/**
	 * The helpers are created before the menus and tool bars, since those are filled by these
	 * helpers.
	 */
	FileActions fileOpener;
	SearchInFiles searcher;
	private TabControlPanel tabControls;
	private UndoRedoControls undoControls;

	// Shown and hidden by the TOOLBAR command of CommandRunner.
	JToolBar topToolBar=new JToolBar();
	JToolBar rightToolBar=new JToolBar(JToolBar.VERTICAL);
	JToolBar bottomToolBar=new JToolBar();
	private JLabel statusLine=new JLabel(" ");
	private JComboBox syntaxBox=new JComboBox();

	private JTabbedPane tabs=new JTabbedPane();
	/**
	 * Element i belongs to tab i, so any add, remove or reorder changes both lists together (see
	 * registerFile, closeCurrent and CommandRunner.moveTab).
	 */
	private Vector openDocuments=new Vector();

	private RTFEditorKit rtfKit=new RTFEditorKit();
	private Settings settings=new Settings();
	private StyleSheetManager styleSheets=new StyleSheetManager();

	/**
	 * Undoes only with a selected tab and a step left; refreshView runs in either case, so the
	 * enabled states follow the new undo count.
	 */
	private Action undoAction=new AbstractAction("Undo") {
		public void actionPerformed(ActionEvent e) {
			if(tabIndex>=0 && undoGroup().canUndo()) undoGroup().undo();
			refreshView();
		}
	};
	private Action redoAction=new AbstractAction("Redo") {
		public void actionPerformed(ActionEvent e) {
			if(tabIndex>=0 && undoGroup().canRedo()) undoGroup().redo();
			refreshView();
		}
	};

	public MainWindow() {
		fileOpener=new FileActions(this);
		tabControls=new TabControlPanel(this);
		undoControls=new UndoRedoControls(this);
		searcher=new SearchInFiles(this);

		//menu bar:
		JMenuBar menuBar=new JMenuBar();
		JMenu fileMenu=new JMenu("File");
		fileOpener.addMenuItems(fileMenu);
		menuBar.add(fileMenu);
		JMenu editMenu=new JMenu("Edit");
		undoControls.addMenuItems(editMenu);
		menuBar.add(editMenu);
		JMenu tabsMenu=new JMenu("Tabs");
		tabControls.addMenuItems(tabsMenu);
		menuBar.add(tabsMenu);
		JMenu searchMenu=new JMenu("Search");
		JMenuItem searchItem=new JMenuItem("Search in Files...");
		searchItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				searchInFiles();
			}
		});
		searchMenu.add(searchItem);
		menuBar.add(searchMenu);
		window.setJMenuBar(menuBar);

		//tool bars:
		fileOpener.addToolbarButtons(topToolBar);
		undoControls.addToolBarButtons(rightToolBar);
		// Syntax types are the style sheets found in highlight/.
		syntaxBox.setEditable(true);
		// File.list gives null when highlight/ is missing or unreadable, hence the null check; a
		// sheet named "java.rtf" becomes the item "java".
		String[] sheets=new File("highlight").list();
		for(int i=0;sheets!=null && i<sheets.length;i++) {
			if(sheets[i].endsWith(".rtf")) syntaxBox.addItem(sheets[i].substring(0,sheets[i].length()-4));
		}
		syntaxBox.setMaximumSize(syntaxBox.getPreferredSize());
		syntaxBox.setToolTipText("Syntax-Type");
		// Picking or typing a syntax type applies it to the current document through syncState.
		syntaxBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				syncState();
			}
		});
		rightToolBar.add(syntaxBox);
		tabControls.addButtons(bottomToolBar);

		// A selection change re-reads tabIndex and refreshes every control.
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				refreshView();
			}
		});
		JSplitPane split=new JSplitPane(JSplitPane.VERTICAL_SPLIT,tabs,searcher.getPanel());
		// Tabs above, search results below; the tabs get 70% of any extra height.
		split.setResizeWeight(0.7);

		JPanel south=new JPanel(new BorderLayout());
		south.add(bottomToolBar,BorderLayout.CENTER);
		south.add(statusLine,BorderLayout.SOUTH);
		window.getContentPane().add(topToolBar,BorderLayout.NORTH);
		window.getContentPane().add(rightToolBar,BorderLayout.EAST);
		window.getContentPane().add(split,BorderLayout.CENTER);
		window.getContentPane().add(south,BorderLayout.SOUTH);

		//closing the window is File > Exit:
		window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		window.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				prepareExit();
				System.exit(0);
			}
		});
		// The first refresh runs with no tab, so tabIndex becomes -1 and the syntax box is
		// disabled.
		refreshView();
		window.setSize(900,700);
		window.setVisible(true);
	}

	public static void main(String[] args) {
		// The window is built on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new MainWindow();
			}
		});
	}

	// Search > Search in Files...: a new pane starts from the current document, later runs
	// from that pane's last values.
	private void searchInFiles() {
		boolean search;
		if(searcher.getCurrentOptions().getRecentFiles().isEmpty()) {
			String path=new File("").getAbsolutePath();
			String extension="";
			String selected="";
			if(tabIndex>=0) {
				// With a tab open, the dialog starts at the document's path instead of the working
				// directory.
				path=getFileName();
				int dot=path.lastIndexOf('.');
				// An extension is taken only when the last dot follows the last '/': "/a/x.java"
				// gives "java", but "/a/b.c/file" gives "" (dot at 4, slash at 6).
				if(dot>path.lastIndexOf('/')) extension=path.substring(dot+1);
				if(activeEditor().getSelectedText()!=null) selected=activeEditor().getSelectedText();
			}
			search=searcher.showSearchDialog(path,extension,selected);
		} else {
			search=searcher.confirmSearch();
		}
		// The search runs only when the dialog or the confirmation was accepted.
		if(search) searcher.performSearch();
	}

	/**
	 * opens a new tab for the given path; false when a document with that path is open
	 */
	public boolean registerFile(String name) {
		for(int i=0;i<openDocuments.size();i++) {
			// Paths are compared as exact strings.
			if(((OpenDocument)openDocuments.elementAt(i)).path.equals(name)) return false;
		}
		JTextPane pane=new JTextPane();
		WrapPanel wrapPanel=new WrapPanel(pane,true);
		OpenDocument doc=new OpenDocument(name,pane,wrapPanel);
		// The record comes first: adding the tab selects it and refreshes the view.
		openDocuments.add(doc);
		tabs.addTab(shortName(name),new JScrollPane(wrapPanel));
		// Selecting the new last tab fires the change listener, which moves tabIndex to it.
		tabs.setSelectedIndex(tabs.getTabCount()-1);
		return true;
	}

	private static String shortName(String path) {
		// With no '/', lastIndexOf gives -1 and the whole path is kept: "notes.txt" stays
		// "notes.txt", "/a/b.txt" gives "b.txt".
		return path.substring(path.lastIndexOf('/')+1);
	}

	public OpenDocument editor() {
		// Needs tabIndex>=0: with no tab, elementAt(-1) throws, and every accessor below that
		// calls editor() shares this precondition.
		return (OpenDocument)openDocuments.elementAt(tabIndex);
	}

	public Vector getOpenDocuments() {
		return openDocuments;
	}

	public JTabbedPane getTabs() {
		return tabs;
	}

	public JTextPane activeEditor() {
		return editor().pane;
	}

	public StyledDocument getDocument() {
		return activeEditor().getStyledDocument();
	}

	public String getFileName() {
		// Unlike the other accessors, this one also works with no tab and then gives "".
		return (tabIndex<0) ? "" : editor().path;
	}

	public void setFilePath(String path) {
		editor().path=path;
	}

	// directory of the document, "" when it was never saved
	public String getFilePath() {
		String path=editor().path;
		int slash=path.lastIndexOf('/');
		if(slash<0) return "";
		// "/home/x/a.txt" gives "/home/x"; "/a.txt" gives "" because the slash is at 0.
		return path.substring(0,slash);
	}

	public String getFileType() {
		return editor().fileType;
	}

	public void setFileTypeName(String type) {
		editor().fileType=type;
	}

	public boolean isTwinMode() {
		return editor().twinMode;
	}

	public void setTwinMode(boolean twinMode) {
		editor().twinMode=twinMode;
	}

	public boolean isWrap() {
		return editor().wrapPanel.wrap;
	}

	public void setWrap(boolean wrap) {
		editor().wrapPanel.setWrap(wrap);
	}

	public String getSyntaxType() {
		return editor().syntaxType;
	}

	public boolean isReadOnly() {
		File file=new File(editor().path);
		// An unsaved or missing file counts as writable.
		return file.exists() && !file.canWrite();
	}

	public boolean isModified() {
		return editor().modified;
	}

	public void afterSave(boolean stillModified) {
		// The flag is set before the refresh, so the tab's '*' follows the outcome of the save.
		editor().modified=stillModified;
		refreshTabs();
		refreshView();
	}

	public boolean hasStyleChanges() {
		return editor().stylesModified;
	}

	public void setStylesModified(boolean stylesModified) {
		editor().stylesModified=stylesModified;
	}

	public void closeCurrent() {
		// The index is kept before removal, because removing the tab fires the listener that
		// overwrites tabIndex; the record goes first so that listener never sees a tab without its
		// record.
		int index=tabIndex;
		openDocuments.removeElementAt(index);
		tabs.removeTabAt(index);
		refreshView();
	}

	// each tab titled with its file name, marked with '*' when modified
	public void refreshTabs() {
		for(int i=0;i<openDocuments.size();i++) {
			OpenDocument doc=(OpenDocument)openDocuments.elementAt(i);
			// Titles are set by index and rely on the parallel order; a modified "/x/a.txt"
			// becomes "a.txt *".
			tabs.setTitleAt(i,shortName(doc.path)+(doc.modified ? " *" : ""));
		}
	}

	// brings every control in line with the current document
	public void refreshView() {
		// The selection is read first; every step below uses the new tabIndex.
		tabIndex=tabs.getSelectedIndex();
		undoCount=(tabIndex<0) ? -1 : undoGroup().getSteps();
		fileOpener.updateMenuState();
		tabControls.refreshEnabled();
		undoControls.updateEnabledState();
		syntaxBox.setEnabled(tabIndex>=0);
		// Setting the item may fire the box's listener, so syncState runs; it then stops because
		// the type already matches the document's.
		syntaxBox.setSelectedItem((tabIndex<0) ? "" : getSyntaxType());
	}

	// the current document takes the syntax type of the combo box
	public void syncState() {
		if(tabIndex<0) return;
		String type=(String)syntaxBox.getSelectedItem();
		// A null or unchanged type does nothing, so refreshView's own selection never restyles the
		// document.
		if(type==null || type.equals(getSyntaxType())) return;
		editor().syntaxType=type;
		// All character attributes are dropped first; then highlight/type.rtf is applied if it
		// exists.
		styleSheets.resetStyles(type,getDocument());
		setStylesModified(true);
	}

	public StyleSheetManager styleSheets() {
		return styleSheets;
	}

	public void setStatus(String status) {
		statusLine.setText(status);
	}

	public void logError(Exception ex) {
		ex.printStackTrace();
	}

	public int[] selectionRange(JTextPane pane) {
		// Start and end are equal when nothing is selected.
		return new int[] {pane.getSelectionStart(),pane.getSelectionEnd()};
	}

	public RTFEditorKit getRtfKit() {
		return rtfKit;
	}

	public Settings settings() {
		return settings;
	}

	// a copy of the pane's named style
	public SimpleAttributeSet attributesFor(JTextPane pane,String name) {
		Style style=pane.getStyle(name);
		// A missing style gives an empty set instead of null; the copy can be changed without
		// touching the pane's style.
		return (style==null) ? new SimpleAttributeSet() : new SimpleAttributeSet(style);
	}

	public UndoGroupManager undoGroup() {
		return editor().undo;
	}

	public Action getUndoAction() {
		return undoAction;
	}

	public Action getRedoAction() {
		return redoAction;
	}

	// the pane's undo list starts at this action (e.g. "OPEN")
	public void recordAction(String action,JTextPane pane) {
		for(int i=0;i<openDocuments.size();i++) {
			OpenDocument doc=(OpenDocument)openDocuments.elementAt(i);
			// The pane is matched by identity, so an unknown pane changes nothing but the view
			// refresh.
			if(doc.pane==pane) doc.undo.clear();
		}
		refreshView();
	}

	// every open document gets the save question of Close; a cancelled one stays open
	public void prepareExit() {
		int i=0;
		while(i<openDocuments.size()) {
			// Selecting the tab runs refreshView, so confirmClose works on document i.
			tabs.setSelectedIndex(i);
			int before=openDocuments.size();
			fileOpener.confirmClose();
			// i only advances when the count is unchanged, meaning the close was cancelled; after
			// a close, the next document has moved into slot i. For example, with three documents
			// where the first is cancelled and the second closed, i goes 0 to 1, the third moves
			// to 1 and is asked next.
			if(openDocuments.size()==before) i++;
		}
	}
}
