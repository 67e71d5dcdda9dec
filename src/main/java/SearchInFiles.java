/*
 * Searches a file, an open editor document or a directory tree for a plain string or a regular
 * expression, and lists each matching line in one of seven tabbed result panes. Each tab keeps its
 * own options, text pane, document and result list in parallel Vectors indexed by the selected
 * tab, so every call works on whichever tab is selected at that moment. The dialog methods fill
 * the selected tab's options, then performSearch walks searchDirectory, searchFile and
 * searchDocument down to searchLine and addResult, and sortAndShowResults renders the rows.
 * handleClick then maps a clicked row back to its result and selects that line in the editor
 * through showResultInPane. The shared flags aborted and maxRowWidth are reset at the start of
 * each search.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.text.rtf.RTFEditorKit;

/** Die Infos und Funtkionen für den Searcher. */
class SearchInFiles {
  /** Das Encoding. */
  private String encoding = "ISO-8859-1";

  /**
   * Number of result tabs; each of the four parallel Vectors below holds exactly this many
   * entries, one per tab position.
   */
  private static final int PANE_COUNT = 7;

  /** 
    * Leerzeichen für ein Indent ?
    */
  private static final int spacesPerTab = 4;
  MainWindow app;
  JTabbedPane tabs;
  JPanel       panel;

  /**
   * One RecentFiles per tab holding that tab's path, filter, search string and flags; each is
   * given the regex list loaded in the constructor.
   */
  private Vector       optionsList;
  private Vector       textPanes;
  private Vector       documents;
  /**
   * Per-tab Vector of SearchResult; after rendering, its order matches the row order in the tab's
   * document, which handleClick relies on.
   */
  private Vector       resultsPerPane;
  private RecentItem regexEntry;
  /**
   * Set by addResult at the result limit or by searchLine on an invalid regex; every search loop
   * tests it before continuing, and performSearch clears it.
   */
  boolean aborted;
  /**
   * Widest rendered row in characters, with tabs counted as spacesPerTab columns; performSearch
   * uses it to push the second result count to the right edge.
   */
  int maxRowWidth;

  /**
    * Erzeugt ein neues SearchInFiles-Objekt für das Fenster, welches gesucht werden soll.
    * 
    * @param app   das Fenster, welches durchsucht werden soll.
    */
  public SearchInFiles(MainWindow app) {
    this.app = app;
    // The regex list is read once and handed to the options of every tab.
    Vector regexes = loadRegexes();
    panel = new JPanel();
    tabs = new JTabbedPane(JTabbedPane.BOTTOM);

    panel.setLayout(new BorderLayout());
  
    optionsList    = new Vector();
    textPanes      = new Vector();
    documents      = new Vector();
    resultsPerPane = new Vector();
    for (int i=0; i<PANE_COUNT; i++) {
      JTextPane pane = new JTextPane();
      StyledDocument doc = (StyledDocument)pane.getDocument();
      pane.setFont (new Font("Monospaced", Font.PLAIN, 12));
      pane.setEditable (false);
      pane.setText ("'Search-In-Files'-Panel");

      // Mouse clicks on the result text go to a ResultClickListener that is given this object.
      pane.addMouseListener (new ResultClickListener(this));
      JScrollPane scrollPane = new JScrollPane(new WrapPanel(pane, false));

      scrollPane.getVerticalScrollBar().setUnitIncrement(17);
      tabs.addTab("Pane " + i, scrollPane);

      RecentFiles options = new RecentFiles();
      options.setRecentItems(regexes);

      textPanes.add (pane);
      documents.add (doc);
      resultsPerPane.add (new Vector());
      optionsList.add (options);

      // Tab stops sit every spacesPerTab character widths, measured with 'w' in the monospaced
      // font; with charWidth 7 they fall at 0, 28, 56 and so on, and the 40 stops cover 160
      // columns.
      int charWidth = pane.getFontMetrics(pane.getFont()).charWidth('w');
      int tabStopCount = 40;
      TabStop tabStops[] = new TabStop[tabStopCount];
      for (int j=0; j<tabStops.length; j++)
      {
        tabStops[j] = new TabStop(j * spacesPerTab * charWidth);
      }
      TabSet tabSet = new TabSet(tabStops);
      SimpleAttributeSet attributes = new SimpleAttributeSet();

      StyleConstants.setTabSet(attributes, tabSet);
      // Applies the tab set to the paragraphs that exist now, which hold only the placeholder
      // text.
      doc.setParagraphAttributes(0, doc.getLength(), attributes, false);

    }

    panel.add(tabs, BorderLayout.CENTER);

    aborted = false;
    this.maxRowWidth = 0;

  }

  public JPanel getPanel() {
    return panel;
  }

  public Vector getOptionsList() {
    return optionsList;
  }

  /**
   * Liefert die Number des momentan am weitesten vorne stehenden Tabs.
   * 
   * @return Number des momentan am weitesten vorne stehenden Tabs
   */
  private int selectedPaneIndex() {
    return tabs.getSelectedIndex();
  }

  /**
   * Liefert den JTextPane des ausgewählten Tabs.
   * 
   * @return der JTextPane des ausgewählten Tabs
   */
  private JTextPane currentPane() {
    // Every per-tab accessor reads the selected tab index at call time, so the same tab has to
    // stay selected for a whole search.
    return (JTextPane) textPanes.elementAt(selectedPaneIndex());
  }

  /**
   * Liefert das Dokument des ausgewählten Tabs.
   * 
   * @return Dokument des ausgewählten Tabs
   */
  private StyledDocument currentDocument() {
    return (StyledDocument) documents.elementAt(selectedPaneIndex());
  }

  /**
   * Liefert die SearchResults des ausgewählten Tabs.
   * 
   * @return Vector mit den SearchResults des ausgewählten Tabs
   */
  private Vector currentResults() {
    return (Vector) resultsPerPane.elementAt(selectedPaneIndex());
  }

  private void setCurrentResults (Vector results) {
    resultsPerPane.setElementAt (results, selectedPaneIndex());
  }

  /**
   * Options of the selected tab, which the dialog edits and the whole search reads.
   */
  public RecentFiles getCurrentOptions() {
    return (RecentFiles) optionsList.elementAt(selectedPaneIndex());
  }
  
  /**
   * An empty title falls back to "Pane n"; a title longer than 16 characters keeps its first 13
   * plus "...", so a 20-character search string becomes a 16-character title.
   */
  private void setPaneTitle(String title) {
    if (title.length() == 0) {
      title = "Pane " + selectedPaneIndex();
    } else if (title.length() > 16) {
      title = title.substring(0, 13)+"...";
    }

    tabs.setTitleAt (selectedPaneIndex(), title);
  }

  public boolean confirmSearch () {
    // Re-offers the selected tab's last path, filter and search string; the result is true only
    // when the dialog is confirmed with a non-empty search string.
    String currentProjectFile = getCurrentOptions().getLastFile();
    String extensionFilter   = getCurrentOptions().getLastFilter();
    String searchString   = getCurrentOptions().resolveName();
    return showSearchDialog (currentProjectFile, extensionFilter, searchString);
  }

  public boolean showSearchDialog (String currentProjectFile, String extensionFilter, String searchString) {
    // The given values are stored as a recent entry before the dialog opens, so the dialog starts
    // from them.
    getCurrentOptions().addRecent (currentProjectFile, extensionFilter, searchString, false);
  
    // The input panel edits the selected tab's options directly; cancelling returns false, and so
    // does confirming with an empty search string.
    if (JOptionPane.showConfirmDialog (null, new SearchInFilesInputPanel(getCurrentOptions()), "Search in file(s)", JOptionPane.CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
        return false;
    } else if (getCurrentOptions().resolveName().equals("")) {
        return false;
    } else {
        return true;
    }
  }

  public void performSearch () {
    // The search root comes from parentDirectory() of the options; it may be a directory, a file,
    // or the path of an editor document that does not exist on disk.
    String name = getCurrentOptions().parentDirectory();
    File f = new File (name);

    StyledDocument doc = findOpenDocument (name);
    boolean exists = f.exists();

    // Returns before the pane is cleared, so the previous results stay visible when the path is
    // neither on disk nor open.
    if (!exists && (doc == null)) {
      JOptionPane.showMessageDialog (app.window, "Directory/File not exists");
      return;
    }

    try {
      currentDocument().remove(0, currentDocument().getLength());
    } catch (BadLocationException ble) {
      app.logError(ble);
    }

    aborted = false;
    maxRowWidth= 0;
    setCurrentResults(new Vector());

    // A path that is open in the editor but missing on disk is searched through its editor
    // document, which searchFile finds with findOpenDocument, provided the name passes the filter.
    if (!exists && (doc != null)) {
      searchFile (name);
      
    } else if (f.isDirectory()) {
      searchDirectory (f);
      
    } else if (f.isFile()) {
      searchFile (f.getAbsolutePath());
    }

    // Replaces the collected results with the sorted list, so row i of the pane and entry i of the
    // results refer to the same match.
    sortAndShowResults();

    try {
      int resultCount = currentResults().size();
      String countStr = "#Results: "+ resultCount;
      String spaces   = "";
      String pushStr  = "";

      if (0 != resultCount) {
        // The count is shown twice, with the second copy pushed right to the widest row. With
        // maxRowWidth 120 and "#Results: 12" (12 characters), 125 - 24 = 101 spaces. A negative
        // count adds no spaces.
        int pushWidth    = this.maxRowWidth + 5;
        int spacesCount  = pushWidth - 2 * countStr.length();

        for (int i=0; i<spacesCount; i++) {
          spaces = spaces + " ";
        }

        pushStr = "\n" + countStr + spaces + countStr + "\n";

      } else {
        pushStr = "\n" + countStr + "\n";
      }

      String summary;
      
      // When isRegexFlag is set, the search string is a regular expression; otherwise it is a
      // plain substring. The same flag decides this in searchLine and appendResultToPane.
      if (!getCurrentOptions().isRegexFlag()) {
        summary = pushStr + "for Search-String:";
      } else {
        summary = pushStr + "for Regular-Expression:";
      }

      summary = summary + " '" + getCurrentOptions().resolveName()+"'";

      // The abort notice is put in front of the count line.
      if (aborted) {
        summary = "\nToo many Results... Search aborted!" + summary;
      }

      currentDocument().insertString(currentDocument().getLength(), summary, null);
      setPaneTitle (getCurrentOptions().resolveName());

    } catch (BadLocationException ble) {
      app.logError(ble);
    }

    // The pane sits inside a WrapPanel, so the parents are walked up to the enclosing JScrollPane;
    // validate runs first so the layout reflects the new text before both scroll bars are reset to
    // the top left.
    Container parent = currentPane();
    parent.validate();
    do { 
      parent = parent.getParent();
    } while (parent != null && !(parent instanceof JScrollPane));
    
    JScrollBar horizontalScrollBar = ((JScrollPane) parent).getHorizontalScrollBar();
    horizontalScrollBar.setValue (horizontalScrollBar.getMinimum());
    JScrollBar verticalScrollBar = ((JScrollPane) parent).getVerticalScrollBar();
    verticalScrollBar.setValue (verticalScrollBar.getMinimum());

  }

/**
  * Durchsucht alle Dateien eines Directories und, falls gewünscht, rekursiv auch dessen Unter-Directories.
  * 
  * @param directory   das Directory welches derzeit durchsucht wird
  */
  private void searchDirectory (File directory) {
    // listFiles returns null for an unreadable directory or a non-directory, which ends this
    // branch.
    File[] dirContent = directory.listFiles();

    // nicht lesbares Directory
    if (dirContent == null) {
      return;
    }

    // durchsuche alle Dateien im Stammverzeichnis 
    for (int i=0; i<dirContent.length; i++) {
      File entry = dirContent[i];

      if (entry.isFile()) {
        searchFile (entry.getAbsolutePath());

        if (aborted) {
          return;
        }
      }
    }
    
    // durchsuche  aller Unterverzeichnisse
    if (!aborted && getCurrentOptions().isSearchSubfoldersFlag()) {
      for (int i=0; i<dirContent.length; i++) {
        File entry = dirContent[i];

        if (entry.isDirectory()) {
          searchDirectory (entry);

          if (aborted) {
            return;
          }
        }
      }
    }
  }

  private void searchFile (String name) {
    // Names rejected by the filter are skipped entirely. For the rest, an open editor document
    // wins over the disk copy, then RTF files go through the RTF reader, and all other files are
    // read as text lines.
    if (getCurrentOptions().matchesFilter (name)) {
      StyledDocument doc = findOpenDocument (name);
      if (doc != null) {
        searchDocument (name, doc);
        return;
      } else if (name.toUpperCase().endsWith(".RTF")) {
        
        // An RTF file is skipped when a file with the same name minus the last four characters
        // exists, for example a.txt.rtf whenever a.txt exists.
        String nameWithoutExtension = name.substring (0, name.length()-4);
        File f2 = new File (nameWithoutExtension);

        if (f2.exists()) {
          return;
        }

        RTFEditorKit rtfKit = app.getRtfKit();
        
        // A new JTextPane provides an empty StyledDocument into which the RTF content is parsed.
        doc = (StyledDocument)(new JTextPane()).getDocument();
      

        try (FileInputStream fs = new FileInputStream (new File (name))) {
          InputStreamReader in = new InputStreamReader(fs, encoding);
          BufferedReader fin = new BufferedReader (in);
          rtfKit.read (fin, doc, 0);
          
          fin.close();
          in.close();
          fs.close();

        } catch (Exception e) {
          // On a read failure doc is nulled after the message, so this file adds no results.
          doc = null;
          JOptionPane.showMessageDialog (app.window, "SearchInFiles.searchInFile: cant read RTF-File!");
          app.logError(e);
        }

        if (doc != null) {
          searchDocument (name, doc);
        }
        
        return;
      }
      LineNumberReader reader=null;
      try {
        File file = new File (name);
        FileInputStream fs = new FileInputStream (file);
        InputStreamReader in = new InputStreamReader(fs, encoding);
        reader = new LineNumberReader (in);

      } catch (Exception e) {
        JOptionPane.showMessageDialog (app.window, "searchInFile: FileNotFoundException");
        app.logError(e);
        
        return;
      }

      String line;

      // Ends at end of file, on a read error, or once aborted is set.
      while (!aborted) {
        try {
          line = reader.readLine();
        } catch (IOException ioe) {
          JOptionPane.showMessageDialog (app.window, "searchInFile: Cant read line");
          app.logError(ioe);

          break;
        }

        if (line == null) {
          break;
        }
        
        // After readLine, getLineNumber is 1 for the first line, which matches the 1-based
        // numbering of searchDocument.
        searchLine (name, reader.getLineNumber(), line);
      }

      try {
        reader.close();
      } catch (IOException ioe) {
        JOptionPane.showMessageDialog (app.window, "searchInFile: Cant close File");
        app.logError(ioe);
      }
    }
  }

  private void searchDocument (String name, StyledDocument doc) {
    int len=doc.getLength();
    int start = 0;
    String text = "";

    try {
      text = doc.getText (0, len);
      int end=0;
      int line=1;
      while (!aborted && start < len) {
        end = text.indexOf("\n", start);

        if (end==-1) {
          end=len;
        }
        if (start < end) {
          searchLine (name, line, text.substring(start, end));
        }
        start = end +1;
        line ++;
      }
    } catch (BadLocationException ble) {
      JOptionPane.showMessageDialog (app.window, "Exception: SearchInFiles.searchInDoc()");
      app.logError(ble);
    }
  }

  private void searchLine (String name, int lineNumber, String line) {
    // Plain mode is a case-sensitive substring test. Regex mode compiles the pattern for each
    // line, uses the first find, and records group 1 as the match when the pattern has groups.
    String sSearch = getCurrentOptions().resolveName();
    
    if (!getCurrentOptions().isRegexFlag()) {
    
       if (line.indexOf(sSearch)>=0) {
        addResult (name, lineNumber, line, sSearch, null);
      }	   
    } else {
      try { 
       Matcher matcher = Pattern.compile (sSearch).matcher (line);
	   if (matcher.find()) {
		String group = "";
      	if (matcher.groupCount() > 0) {
      	 try {
         	group = matcher.group(1);
          } catch (IllegalStateException ise) {
          }
    	}
        addResult (name, lineNumber, line, sSearch, group);
      }
    } catch (PatternSyntaxException pse) {
       JOptionPane.showMessageDialog(app.window, "Error in regular Expression");
        aborted = true;
      }
    }
  }

  private void addResult (String name, int lineNumber, String line, String searchString, String match) {

    // The check runs before the add, so the match that finds 1000 stored results is still added
    // and sets aborted; the loops then stop, leaving 1001 results.
    if (currentResults().size() >= 1000) {
      aborted = true;
    }

    // Backslashes become slashes, and because prefix plus fileName rebuilds the whole name, the
    // stored path is the name with '/' separators: "C:\a\b.txt" becomes "C:/a/b.txt".
    name = name.replace ('\\', '/');
    int i = name.lastIndexOf('/');
    String fileName = name.substring(i+1);
    String prefix   = name.substring(0, i+1);
    SearchResult result = new SearchResult(prefix+fileName, lineNumber, line);
    currentResults().add(result);
    if (match != null && match != "") {
    	result.setMatch(match);
    }
  }

  private void sortAndShowResults() {
    // Sorts by SearchResult's own ordering and writes one row per result in that order. If a row
    // fails, the tab's results are emptied, so double-clicks find nothing, while the rows already
    // written remain.
    Vector results = currentResults();
    int size = results.size();
    SearchResult[] searchResults = new SearchResult[size];
    results.toArray (searchResults);

    Arrays.sort(searchResults);

    String searchString = getCurrentOptions().resolveName();
    boolean isRegex = getCurrentOptions().isRegexFlag();
    Vector newResults = new Vector();
    for (int i=0; i<size; i++) {
      if (!appendResultToPane (searchResults [i], searchString, isRegex)) {
        setCurrentResults (new Vector());
        return;
      } else {
        newResults.add(searchResults[i]);
      }
    }
    
    setCurrentResults (newResults);
  }

  private boolean appendResultToPane (SearchResult searchResult, String searchString, boolean isRegex) {
    // A row is the path right-aligned in 39 columns, the file name in 29 and the line number in 5,
    // each followed by a space, then the line text and a newline.
    String filePath = searchResult.getFilePath();
    int i = filePath.lastIndexOf('/');
    String fileName = filePath.substring(i+1);
    String path=filePath.substring(0, i+1);
    int lineNumber = searchResult.getLineNumber();
    String lineText = searchResult.getLineText();
    
    try {
      int count=0;
      // The width estimate is 86 plus the text length plus 1, plus spacesPerTab - 1 for each tab;
      // for "a\tb" (length 3, one tab) it is 86 + 3 + 1 + 3 = 93.
      int len = 86 + lineText.length();
      len += 1;
      int index = 0;
      while ( (index = lineText.indexOf("\t", index) ) >=0) {
        index++;
        count++;
      }
      len += count * (spacesPerTab-1);
      if (len > this.maxRowWidth) {
        this.maxRowWidth = len;
      }
      currentDocument().insertString (currentDocument().getLength(),
                                      padOrTruncate (path, 39)+ " "
                                      +padOrTruncate (fileName, 29)
                                      +" "
                                      +padOrTruncate (lineNumber+"", 5) + " "
                                      +lineText+"\n", 
                                      null);
      // Document offset where the line text of the row just inserted begins: the new length minus
      // the text and its newline.
      int startOfNormalText = currentDocument().getLength() - lineText.length() - 1;
      if (!isRegex) {	
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        StyleConstants.setBold (attributes, true);
        index = 0;
        // Every occurrence is bolded, and advancing by one finds overlapping hits too; "aa" in
        // "aaa" is bolded at 0 and at 1.
        while ( (index = lineText.indexOf(searchString, index) ) >=0) {
          currentDocument().setCharacterAttributes(startOfNormalText+index, searchString.length(), attributes, false);
          index++;
        }
      } else {
     	  
        // Runs the pattern again on the line and paints the first match's group 1 dark red and
        // bold; patterns without groups get no highlight.
        Pattern regexpPattern = Pattern.compile (searchString);
        Matcher matcher = regexpPattern.matcher (lineText);
	  matcher.find();
      // display group highlighted if existing
      if (matcher.groupCount() > 0) {
        int replaceStart = -1;
        int replaceEnd = -1;
		try {
          replaceStart = matcher.start (1);
          replaceEnd = matcher.end(1);
        } catch (IllegalStateException ise) {
          // start(1) throws when find matched nothing; the row then counts as failed, and
          // sortAndShowResults empties the results.
          return false;
        } 

        // A group that did not take part in the match has start -1 and is not painted, and neither
        // is an empty group.
        if (startOfNormalText >= 0 && replaceStart >= 0 && replaceEnd >= 0 && replaceStart < replaceEnd) {
          SimpleAttributeSet replaceAttributes = new SimpleAttributeSet();
          StyleConstants.setForeground (replaceAttributes, new Color(170, 0, 0));
          StyleConstants.setBold (replaceAttributes, true);
	      currentDocument().setCharacterAttributes(startOfNormalText+replaceStart, 
                                               replaceEnd - replaceStart, 
                                               replaceAttributes, false);
                                               }
				}
      }
    } catch (Exception e) {
      JOptionPane.showMessageDialog(app.window, "Exception");
      app.logError(e);
      return false;
    }

    return true;
  }

  private String padOrTruncate (String str, int maxLength) {
    // Short strings are left-padded to maxLength, so they end up right-aligned; long ones keep
    // their last maxLength - 3 characters after "...". With 5: "42" gives "   42", "123456" gives
    // "...56".
    String result = str;
    if (result.length() > maxLength) {
      result = "..."+ result.substring (result.length()-(maxLength-3));
    
    } else {
      int rest = maxLength - result.length();
      
      for (int i=0; i<rest; i++) {
        result = " " + result;
      }
    }

    return result;
  }

  public Vector loadRegexes () {
    // The path is relative to the working directory; a missing file yields an empty list.
    String regexFileName ="regex/regex.txt";
    File regFile = new File (regexFileName); 
    if (!regFile.exists() ) {
      return new Vector();
    }
    
    String rawInput = "";

    try {
      FileInputStream fs =     new FileInputStream (regexFileName);
      InputStreamReader in = new InputStreamReader(fs, encoding);
      BufferedReader fin =     new BufferedReader (in);
      // The buffer is sized from available(), a byte count, which matches the character count
      // under the one-byte-per-character ISO-8859-1 encoding.
      int len=fs.available();
      char[] buffer= new char[len];
      fin.read (buffer,0,len);
      fin.close();
      in.close(); 
      fs.close(); 
      rawInput = new String (buffer);

    } catch (Exception e) {
      app.logError(e);
    }

    // Tokens are split on whitespace and taken in threes as item, name and regex, so a regex
    // cannot contain spaces; an incomplete last group is dropped, and a failed read leaves an
    // empty string and an empty list.
    StringTokenizer tokenizer = new StringTokenizer (rawInput);
    Vector result = new Vector();

    while (tokenizer.hasMoreTokens()) {
      String item = tokenizer.nextToken();
      if (!tokenizer.hasMoreTokens()) {
        break;
      }
      String name = tokenizer.nextToken();
      if (!tokenizer.hasMoreTokens()) {
        break;
      }
      String regex = tokenizer.nextToken();
      RecentItem recentItem=new RecentItem(item,name,regex);
      result.add (recentItem);
    }
   
    return result;
  }  

  public void handleClick (Point point, int clickCount) {

    // The click point is mapped to its paragraph, which is the row index. A single click
    // highlights the row blue; a double click opens the matching result and turns the highlight
    // green when the file line still equals the stored text, red otherwise.
    int pos = currentPane().viewToModel(point);
    StyledDocument doc = (StyledDocument) currentPane().getDocument();
    Element root = doc.getDefaultRootElement();
    int index = root.getElementIndex(pos);
    Element elem = root.getElement (index);
    int elemStart = elem.getStartOffset();
    int elemEnd   = elem.getEndOffset();

    Highlighter hilit = currentPane().getHighlighter();
    hilit.removeAllHighlights();
    Color hiliteColor = new Color (200,200,255);

    if (clickCount == 2) {

      // Rows past the results, such as the summary lines, are ignored on a double click, and no
      // highlight is added.
      if (index >= currentResults().size()) {
        return;
      } 
      
      if (showResultInPane((SearchResult)(currentResults().elementAt(index)))) {
        hiliteColor = new Color (200, 255, 200);
      } else {
        hiliteColor = new Color (255, 200, 200);
      }
    }

    
    HighlightPainter painter = new HighlightPainter (hiliteColor);

    try {
      // The end is reduced by one so the highlight leaves out the row's newline.
      hilit.addHighlight (elemStart, elemEnd-1, painter);
    } catch (BadLocationException ble) {
      JOptionPane.showMessageDialog (app.window, "Exception: SearchInFiles.processEvent()");
      app.logError(ble);
    }
  }
  
  private boolean showResultInPane (SearchResult searchResult) {
    // Looks the path up among the open documents and selects the editor tab at the same position
    // in getOpenDocuments; if the path is not open, it opens the file. It then selects the stored
    // line and returns whether its current text still equals the stored text.
    String filePath = searchResult.getFilePath();
    int lineNumber = searchResult.getLineNumber();
    String lineText = searchResult.getLineText();
    JTextPane pane = null;
    StyledDocument doc = null;
    Enumeration enumeration = app.getOpenDocuments().elements();
    int count =0;
    while (enumeration.hasMoreElements()) {
      OpenDocument openDoc = (OpenDocument)(enumeration.nextElement());
      if (openDoc.path.equals (filePath)) {
        pane = openDoc.pane;
        doc  = (StyledDocument)pane.getDocument();
        app.getTabs().setSelectedIndex(count);
        break;
      }
      count ++;
    }

    if (doc == null) {
      app.fileOpener.openFile (new File(filePath));
      // count is the number of documents open before: unchanged when the file was not opened.
      if (app.getOpenDocuments().size() == count) {
        return false;
      }
      pane = app.activeEditor();
      doc  = app.getDocument();
    }

    Element root = doc.getDefaultRootElement();

    // A line number beyond the paragraph count means the file has fewer lines than when it was
    // searched.
    if (lineNumber > root.getElementCount()) {
      return false;
    } 

    Element elem=root.getElement (lineNumber-1);
    int elemstart = elem.getStartOffset();
    int elemend   = elem.getEndOffset();
    pane.setCaretPosition (elemstart);
    // The last paragraph ends one past the document length, so the selection end is capped.
    pane.moveCaretPosition (Math.min (elemend, doc.getLength()));
    boolean isEqual = true;
    String foundLine = null;
    try {
      // The length leaves out the paragraph's trailing newline, so the text can be compared with
      // the stored line.
      foundLine = pane.getText (elemstart, elemend-elemstart-1);
    } catch (BadLocationException ble) {
    }
    
    if (foundLine == null || !foundLine.equals (searchResult.getLineText())) {
      isEqual = false;
    }

    Container parent = pane;
    do { 
      parent = parent.getParent();
    } while (parent != null && !(parent instanceof JScrollPane));
    
    if (parent == null) {
      JOptionPane.showMessageDialog(app.window, "JScrollPane not found");
      return isEqual;
    }

    JScrollBar vertical = ((JScrollPane) parent).getVerticalScrollBar();
    int vbarMin = vertical.getMinimum();
    int vbarMax = vertical.getMaximum();
    Rectangle rect = null;
    try {
      rect = pane.modelToView(elemstart);
    } catch (BadLocationException ble) {
      app.logError(ble);
    }

    if (rect != null) {
      int pos = rect.y;
      if (pos < vbarMin) {
        pos=vbarMin;
      }
      if (pos > vbarMax) {
        pos = vbarMax;
      }
      // The scroll bar is set only when the line's top lies above the current scroll position,
      // clamped to the bar's range.
      if (vertical.getValue() > pos) {
        vertical.setValue (pos);
      }
    }

    pane.getCaret().setSelectionVisible (true);
    return isEqual;
  }
  
  private StyledDocument findOpenDocument (String path) {
    // Separators are normalized to '/' before an exact, case-sensitive comparison with each open
    // document's path.
    path = path.replace ('\\', '/');
    Enumeration enumeration = app.getOpenDocuments().elements();
    while (enumeration.hasMoreElements()) {
      OpenDocument openDoc = (OpenDocument)(enumeration.nextElement());
      if (openDoc.path.equals (path)) {
        return (StyledDocument)openDoc.pane.getDocument();
      }
    }
    return null;
  }
}
