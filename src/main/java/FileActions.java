import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

public class FileActions implements ActionListener {

	/**
	 * ISO-8859-1 maps each byte to exactly one char and back. Files are read and written byte for
	 * byte, and read lengths in bytes equal lengths in chars.
	 */
	private String defaultEncoding="ISO-8859-1";

    private MainWindow mainWindow;

	/**
	 * Cleared only during a TwinMode save to silence the text-side styles warning.
	 */
	private boolean warnStylesSave=true;

	//filedialog
	JFileChooser fileChooser=new JFileChooser(".");	
	
	//mapping the gui-components to the command-name:
	private Hashtable commandMapping;

	//-----  variables for the toolbar   -----

	//fileactions:
	private JButton toolbarCloseButton,toolbarNewButton,toolbarOpenButton,toolbarSaveButton, 
	toolbarSaveAsButton,toolbarFileTypeButton;

	/**
	 * Icons load from paths relative to the working directory.
	 */
	private ImageIcon dosFileIcon=new ImageIcon("images/filetype_dos.gif");
	private ImageIcon unixFileIcon=new ImageIcon("images/filetype_unix.gif");
	private ImageIcon binaryFileIcon=new ImageIcon("images/filetype_binary.gif");
	
	private JToggleButton toolbarTwinModeToggleButton;
	
	private JButton toolbarPrintButton,toolbarFileInfoButton;
	
	//wrapping icons
	private JToggleButton toolbarWrapToggleButton;
	
	private JButton toolbarToHexButton;
	
	private JButton toolbarExeButton;
	
	//amount of space to use around ToolBar image buttons:
	private Insets toolbarMargin=new Insets(0,0,0,0);		


	//-----  variables for the menu   -----
	
	//fileactions 
	private JMenuItem menuFileCloseItem;
	private JMenuItem menuFileNewItem;
	private JMenuItem menuFileOpenItem;
	private JMenuItem menuFileSaveItem;
	private JMenuItem menuFileSaveAsItem;
	private JMenu menuFileFileTypeItem;
	private JRadioButtonMenuItem menuDosFileTypeItem;
	private JRadioButtonMenuItem menuUnixFileTypeItem;
	private JRadioButtonMenuItem menuBinaryFileTypeItem;
	private JCheckBoxMenuItem menuTwinModeItem;
	private JMenuItem menuPrintItem;
	private JMenuItem menuFileInfoItem;
	private JCheckBoxMenuItem menuWrapItem;
	private JMenuItem menuToHexItem;
	private JMenuItem menuExeItem;
	private JCheckBoxMenuItem menuRemoveUnCharsItem;
	
    //constructor: constructs all the GUIData
    public FileActions(MainWindow mainWindow) {
        this.mainWindow=mainWindow;
        // Starts in the working directory. Only files, not directories, can be chosen.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		//filefilters:
		fileChooser.addChoosableFileFilter(new RtfFileFilter());
		fileChooser.addChoosableFileFilter(new TxtFileFilter());
		fileChooser.addChoosableFileFilter(new DosFileFilter());
		fileChooser.addChoosableFileFilter(new UnixFileFilter());
		fileChooser.addChoosableFileFilter(new BinaryFileFilter());
		fileChooser.addChoosableFileFilter(new AllTextFilter());
		fileChooser.addChoosableFileFilter(new HexFileFilter());
		//accept-all filefilter is used by default
		fileChooser.setFileFilter(fileChooser.getAcceptAllFileFilter());                                                     
         		
		// Filled by addToolbarButtons and addMenuItems; both must run before any event arrives.
		commandMapping=new Hashtable();
    }
    
    public void addToolbarButtons(Container container) {
		//-----  fileactions   -----
		
		//close file
		toolbarCloseButton=new JButton(new ImageIcon("images/close.gif"));
		toolbarCloseButton.setToolTipText("Close");
		toolbarCloseButton.addActionListener(this);
		toolbarCloseButton.setMargin(toolbarMargin);
		toolbarCloseButton.setMnemonic(KeyEvent.VK_W);
		container.add(toolbarCloseButton);
		// Components are the keys, so actionPerformed finds the command from the event source.
		commandMapping.put(toolbarCloseButton,"close");
		//new file
		toolbarNewButton=new JButton(new ImageIcon("images/new.gif"));
		toolbarNewButton.setToolTipText("New");
		toolbarNewButton.addActionListener(this);
		toolbarNewButton.setMargin(toolbarMargin);
		toolbarNewButton.setMnemonic(KeyEvent.VK_N);
		container.add(toolbarNewButton);
		commandMapping.put(toolbarNewButton,"new");
		//open file
		toolbarOpenButton=new JButton(new ImageIcon("images/open.gif"));
		toolbarOpenButton.setToolTipText("Open");
		toolbarOpenButton.addActionListener(this);
		toolbarOpenButton.setMargin(toolbarMargin);
		toolbarOpenButton.setMnemonic(KeyEvent.VK_O);
		container.add(toolbarOpenButton);
		commandMapping.put(toolbarOpenButton,"open");
		//save file
		toolbarSaveButton=new JButton(new ImageIcon("images/save.gif"));
		toolbarSaveButton.setToolTipText("Save");
		toolbarSaveButton.addActionListener(this);
		toolbarSaveButton.setMargin(toolbarMargin);
		toolbarSaveButton.setMnemonic(KeyEvent.VK_S);
		container.add(toolbarSaveButton);
		commandMapping.put(toolbarSaveButton,"save");
		//save as file
		toolbarSaveAsButton=new JButton(new ImageIcon("images/saveas.gif"));
		toolbarSaveAsButton.setToolTipText("Save as");
		toolbarSaveAsButton.addActionListener(this);
		toolbarSaveAsButton.setMargin(toolbarMargin);
		container.add(toolbarSaveAsButton);
		commandMapping.put(toolbarSaveAsButton,"saveas");    
		//filetype
		toolbarFileTypeButton=new JButton(unixFileIcon);
		toolbarFileTypeButton.setToolTipText("FileType");				
		toolbarFileTypeButton.addActionListener(this);
		toolbarFileTypeButton.setMargin(toolbarMargin);
		// File type and TwinMode start disabled; they are enabled once a non-RTF document is open.
		toolbarFileTypeButton.setEnabled(false);
		container.add(toolbarFileTypeButton);
		commandMapping.put(toolbarFileTypeButton,"filetype toggle");   
		//twinmode:
		toolbarTwinModeToggleButton=new JToggleButton(new ImageIcon("images/twinmode_off.gif"),true);//true=selected
		toolbarTwinModeToggleButton.setSelectedIcon(new ImageIcon("images/twinmode_on.gif"));
		toolbarTwinModeToggleButton.setToolTipText("TwinMode: TXT+RTF save...");
		toolbarTwinModeToggleButton.addActionListener(this);
		toolbarTwinModeToggleButton.setMargin(toolbarMargin);
		// Built selected with the "on" icon assigned, then switched off as the start state.
		toolbarTwinModeToggleButton.setSelected(false);//default
		toolbarTwinModeToggleButton.setEnabled(false);		
		container.add(toolbarTwinModeToggleButton);
		commandMapping.put(toolbarTwinModeToggleButton,"twinmode toggle");
		//print file
		toolbarPrintButton=new JButton(new ImageIcon("images/print.gif"));
		toolbarPrintButton.setToolTipText("Print");
		toolbarPrintButton.addActionListener(this);
		toolbarPrintButton.setMargin(toolbarMargin);
		container.add(toolbarPrintButton);
		commandMapping.put(toolbarPrintButton,"print");           
		//file informations
		toolbarFileInfoButton=new JButton(new ImageIcon("images/fileinfo.gif"));
		toolbarFileInfoButton.setToolTipText("Information");
		toolbarFileInfoButton.setMargin(toolbarMargin);
		toolbarFileInfoButton.addActionListener(this);
		container.add(toolbarFileInfoButton);
		commandMapping.put(toolbarFileInfoButton,"fileinfo");
		//Wrapping
		toolbarWrapToggleButton=new JToggleButton(new ImageIcon("images/wrap_off.gif"),true);//true=selected
		toolbarWrapToggleButton.setSelectedIcon(new ImageIcon("images/wrap_on.gif"));
		toolbarWrapToggleButton.setToolTipText("Wrap on/off");
		toolbarWrapToggleButton.addActionListener(this);
		toolbarWrapToggleButton.setMargin(toolbarMargin);
		container.add(toolbarWrapToggleButton);
		commandMapping.put(toolbarWrapToggleButton,"wrap toggle");    
		//Convert to HEX
		toolbarToHexButton=new JButton(new ImageIcon("images/to_hex.gif"));
		toolbarToHexButton.setToolTipText("Document -> HEX");
		toolbarToHexButton.setMargin(toolbarMargin);
		toolbarToHexButton.addActionListener(this);
		container.add(toolbarToHexButton);
		commandMapping.put(toolbarToHexButton,"hex");
		//Execute HighlightCode
		toolbarExeButton=new JButton(new ImageIcon("images/exe.gif"));
		toolbarExeButton.setToolTipText("Execute Programm (Highlighted Text)");
		toolbarExeButton.setMargin(toolbarMargin);
		toolbarExeButton.addActionListener(this);
		toolbarExeButton.setMnemonic(KeyEvent.VK_E);
		container.add(toolbarExeButton);
		commandMapping.put(toolbarExeButton,"exe");
    }
    
	public void addMenuItems(JMenu target) {
		//-----  fileactions   -----
		
		//close file
		menuFileCloseItem=new JMenuItem("Close");
		target.add(menuFileCloseItem);
		menuFileCloseItem.addActionListener(this);
		commandMapping.put(menuFileCloseItem,"close");
		//new file
		menuFileNewItem=new JMenuItem("New");
		target.add(menuFileNewItem);
		menuFileNewItem.addActionListener(this);
		commandMapping.put(menuFileNewItem,"new");
		//open file
		menuFileOpenItem=new JMenuItem("Open...");
		target.add(menuFileOpenItem);
		menuFileOpenItem.addActionListener(this);
		commandMapping.put(menuFileOpenItem,"open");
		//save
		menuFileSaveItem=new JMenuItem("Save");
		target.add(menuFileSaveItem);
		menuFileSaveItem.addActionListener(this);
		commandMapping.put(menuFileSaveItem,"save");    
		//save as
		menuFileSaveAsItem=new JMenuItem("Save as...");
		target.add(menuFileSaveAsItem);
		menuFileSaveAsItem.addActionListener(this);
		commandMapping.put(menuFileSaveAsItem,"saveas");        
		//seperator:
		target.addSeparator();
		//filetype (DOS,unix,binary)
		menuFileFileTypeItem=new JMenu("FileType");      
		menuFileFileTypeItem.setEnabled(false);			   
		//dos-filetype
		menuDosFileTypeItem=new JRadioButtonMenuItem("DOS",true);
		menuFileFileTypeItem.add(menuDosFileTypeItem);
		menuDosFileTypeItem.addActionListener(this);
		commandMapping.put(menuDosFileTypeItem,"filetype DOS");        
		//unix-filetype
		menuUnixFileTypeItem=new JRadioButtonMenuItem("Unix",false);			
		menuFileFileTypeItem.add(menuUnixFileTypeItem);   
		menuUnixFileTypeItem.addActionListener(this);
		commandMapping.put(menuUnixFileTypeItem,"filetype Unix");        
		//binary-filetype
		menuBinaryFileTypeItem=new JRadioButtonMenuItem("Binary",false);
		menuFileFileTypeItem.add(menuBinaryFileTypeItem);   
		menuBinaryFileTypeItem.addActionListener(this);
		commandMapping.put(menuBinaryFileTypeItem,"filetype Binary");
		//add file-submenu
		target.add(menuFileFileTypeItem);
		//twinmode
		menuTwinModeItem=new JCheckBoxMenuItem("TwinMode",true);
		target.add(menuTwinModeItem);
		menuTwinModeItem.setSelected(false);
		menuTwinModeItem.setEnabled(false);
		menuTwinModeItem.addActionListener(this);
		commandMapping.put(menuTwinModeItem,"twinmode toggle");
		//print file
		menuPrintItem=new JMenuItem("Print");
		target.add(menuPrintItem);
		menuPrintItem.addActionListener(this);
		commandMapping.put(menuPrintItem,"print");           
		//file information
		menuFileInfoItem=new JMenuItem("File Information");
		target.add(menuFileInfoItem);
		menuFileInfoItem.addActionListener(this);
		commandMapping.put(menuFileInfoItem,"fileinfo");
		//Wrapping
		menuWrapItem=new JCheckBoxMenuItem("Line-Wrap",true);
		target.add(menuWrapItem);
		menuWrapItem.addActionListener(this);
		commandMapping.put(menuWrapItem,"wrap toggle");    
		//Convert to Hex
		menuToHexItem=new JMenuItem("Convert to HEX");
		target.add(menuToHexItem);
		menuToHexItem.addActionListener(this);
		commandMapping.put(menuToHexItem,"hex");    
		//Execute HighlightText
		menuExeItem=new JMenuItem("Execute Text...");
		target.add(menuExeItem);
		menuExeItem.addActionListener(this);
		commandMapping.put(menuExeItem,"exe");
		//remove unnecessary chars (space/tab at end of line)
		menuRemoveUnCharsItem=new JCheckBoxMenuItem("Remove Unnecessary Characters before save",true);
		// Checked by default; saveCurrent reads this state at save time.
		target.add(menuRemoveUnCharsItem);
		menuRemoveUnCharsItem.addActionListener(this);
		commandMapping.put(menuRemoveUnCharsItem,"removeuchars");
		//seperator:
		target.addSeparator();
		//exit     
		JMenuItem menuExitItem=new JMenuItem("Exit",KeyEvent.VK_X);
		target.add(menuExitItem);  
		menuExitItem.addActionListener(this);
		commandMapping.put(menuExitItem,"exit");          
	}
	
	//[ hh:mm:ss ] (helper function for message bar)
	public String currentTime() {
		//getdate:
		Calendar now=Calendar.getInstance();
		// 24-hour clock padded to two digits. Example: 9:05:03 gives "09:05:03".
		int hour=now.get(Calendar.HOUR_OF_DAY);
		int minute=now.get(Calendar.MINUTE);
		int second=now.get(Calendar.SECOND);
		
		String strHour,strMinute,strSecond;
		if(hour<10) strHour="0"+hour;
		else strHour=""+hour;
		if(minute<10) strMinute="0"+minute;
		else strMinute=""+minute;
		if(second<10) strSecond="0"+second;
		else strSecond=""+second;

		return (strHour+":"+strMinute+":"+strSecond);
	}

	//implementation of the actionlistener interface:
	public void actionPerformed(ActionEvent ev) {
		//put the current state of the combo-boxes into the current document
  		mainWindow.syncState();
  		
  		//get the component which generated the event and determine what to do:
	    Object source=ev.getSource();
	    // Toolbar button and menu item map to the same command string, so both reach the same
	    // branch.
	    String command=(String)commandMapping.get(source);
	    if(command.equals("close")) {
	    	confirmClose();
	    }
	    else if(command.equals("new")) {
	    	newFile();
		}
		else if(command.equals("open")) {
			openFileDialog();
		}
		else if(command.equals("save")) {
			boolean success=saveCurrent();
			// afterSave gets true only when saving failed and the document is still modified.
			mainWindow.afterSave(!success && mainWindow.isModified());
		}
		else if(command.equals("saveas")) {
			boolean success=saveAs();
			mainWindow.afterSave(!success && mainWindow.isModified());		
		}
		else if(command.equals("filetype toggle")) {
			cycleFileType();
		}
		else if(command.equals("filetype DOS")) {
			setFileType("DOS");
		}
		else if(command.equals("filetype Unix")) {
			setFileType("Unix");
		}
		else if(command.equals("filetype Binary")) {
			setFileType("Binary");
		}
		else if(command.equals("removeuchars")) {
			//remove unnecessary characters (at end of line)
			//don't do anything
		}
		else if(command.equals("print")) {
			printDocument();
		}
		else if(command.equals("fileinfo")) {
			showFileInfo();
		}
		else if(command.equals("hex")) {
			convertToHex();
		}
		else if(command.equals("exe")) {
			runCommands(mainWindow.activeEditor());
		}
		else if(command.equals("twinmode toggle")) {
			confirmTwinModeOff();
			// Swing already flipped the clicked control. Both controls are reset to the real
			// state, so a cancelled dialog does not leave them showing "off".
			toolbarTwinModeToggleButton.setSelected(mainWindow.isTwinMode());
			menuTwinModeItem.setSelected(mainWindow.isTwinMode());
		}		
		else if(command.equals("wrap toggle")) {
			mainWindow.setWrap(!mainWindow.isWrap());
			// Toolbar and menu share one wrap state; both are set from the window afterwards.
			toolbarWrapToggleButton.setSelected(mainWindow.isWrap());
			menuWrapItem.setSelected(mainWindow.isWrap());	
		}
		else if(command.equals("exit")) {
			mainWindow.prepareExit();
			System.exit(0);
		}
	}
	
	/**
	* this method is called if the "twinmode"-toggle is used:
	* turns twinmode off (after confirmation) or on
	*/
	public void confirmTwinModeOff() {
		if(mainWindow.isTwinMode()) {		
			int result=JOptionPane.showConfirmDialog(null,
				"WARNING: This Operation is NOT REVERSIBLE!!!\n\n"
				+"- All your own-defined-styles will be lost!\n"
				+"- All undo-redo-Tables will be cleared!\n"				
				+"- The corresponding RTF-File will be deleted!\n\n"
				+"Do you want to proceed ?",
				"Turning TwinMode OFF",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);
			if(result==JOptionPane.OK_OPTION) {
				// The twin is the file name plus ".rtf".
				File rtfFile=new File(mainWindow.getFileName()+".rtf");
				//delete rtf-file and turn off twinmode:
				try {
					if (rtfFile.exists()) {
					  	boolean success=rtfFile.delete();
		      			//deleting rtf-file failed
		      			if (!success) {
		          			JOptionPane.showMessageDialog(mainWindow.window,"Cant delete file\nTwinMode stays ON.");
							// If the twin cannot be deleted, nothing else changes and TwinMode
							// stays on.
							return;
						}
		  			}//if file exists	
		  		}
		  		catch(Exception ex) {
		  			JOptionPane.showMessageDialog(mainWindow.window,
						"Exception occured: Cant delete file\nTwinMode stays ON.");
					mainWindow.logError(ex);
					return;
				}
				// Styles are reset and undo history cleared only after the twin is gone.
				mainWindow.setTwinMode(false);
				//reset stylesheets (mainWindow.styleSheets()):
				mainWindow.styleSheets().resetStyles(mainWindow.getSyntaxType(),mainWindow.getDocument());				
				mainWindow.setStylesModified(false);
				mainWindow.undoGroup().clear();
				mainWindow.refreshView();
			} //turn twinmode off			
		} else { //mainWindow.isTwinMode()
			// Turning TwinMode on needs no confirmation; the twin is first written by the next
			// save.
			mainWindow.setTwinMode(true);//twinmode now on 
			mainWindow.refreshView();//reload view
		}//turn twinmode on		
	}                                                       
	
	public void runCommands(JTextPane textPane) {
		CommandRunner run;

		StyledDocument doc=(StyledDocument)textPane.getDocument();
		int[] range = mainWindow.selectionRange(textPane);
		int startOfs = range[0];
		int endOfs = range[1];
		String code = null;
		try{
		code=doc.getText(startOfs,endOfs-startOfs);
		}catch(BadLocationException ex){
			mainWindow.logError(ex);
		}
	
		if((code==null)||code.equals("")) {
			JOptionPane.showMessageDialog(mainWindow.window,"Cant run programm");
			return;
		}			
	
		//split the selection into words:
		CommandTokenizer st=new CommandTokenizer(code);
		if(!st.hasMoreTokens()) return;
		// A first word of exactly '#', seven digits, '#' marks an output counter. It is bumped in
		// the document before the commands run.
		String firstWord=st.nextToken();
		//if there is an outputcounter ("#0000000#"-string), increase counter:
		if(firstWord.matches("#\\d{7}#")) { //example: #0000000# string
			//increase the counter & delete the first word of the string:
			int aPos=code.indexOf("#");
			// aPos is the first '#' in the selection, so the seven characters after it are the
			// digits of that first word.
			String strCounter=code.substring(aPos+1,aPos+1+7);
			// Example: "0000041" becomes 42 and is written back as "0000042". At 9999999 the new
			// value has eight digits and is inserted whole.
			int counter=Integer.parseInt(strCounter);
			//increase counter:
			counter++;						
			//format to "0000000" by adding leading zeros:
			strCounter=""+counter;
			while(strCounter.length()<7) strCounter="0"+strCounter;
			//now replace this part in the document with the new counter:
			UndoGroupManager und=mainWindow.undoGroup();
			// Groups the remove and insert into one undo step.
			und.begin();			
			try {
				// The new digits copy the attributes of the first old digit. The enclosing '#'
				// characters stay untouched.
				SimpleAttributeSet localSet=new SimpleAttributeSet(doc.getCharacterElement(startOfs+aPos+1).getAttributes());
				//delete counter except the 1st char (#):
				doc.remove(startOfs+aPos+1,7);
				doc.insertString(startOfs+aPos+1,strCounter,localSet);
			} catch(BadLocationException ex) {
				mainWindow.logError(ex);
				return;
			}
			und.end();
			//cut off the part before (counter)
			code=code.substring(aPos+9);
			// The counter word is "#"+7 digits+"#" = 9 characters in code; in the document it is
			// one longer once the counter has eight digits. startOfs advances past it there, so
			// offsets in code still map to document offsets. Example: "#0000041# /tmp ls"
			// continues with " /tmp ls" at startOfs+9.
			startOfs+=(aPos+2+strCounter.length());
		}// was a #0000000# - string

		/**
		* integrated CommandRunner:
		* create a new Commandrunner object (represents a command)
		* and start it. Has to be done for every command in String array
		*/
		//create a pattern (every run of characters without '&')
		Pattern pattern=Pattern.compile("[^&]+");//no & allowed
		String tmpCommand;
		int commandOfs;

		// Each run of characters without '&' is one command, and matcher.start() is its offset
		// inside code. Example: "a & b" yields "a " at 0 and " b" at 4.
		Matcher matcher=pattern.matcher(code);
		while(matcher.find()) {
			tmpCommand=matcher.group();
			commandOfs=matcher.start();
			//is it a highlighted command ?
			if(CommandRunner.isHighlight(tmpCommand)) {
				run=new CommandRunner(mainWindow);
				StyleRangeMarker mark=new StyleRangeMarker();
				// Document offset of the command, so the marker covers exactly its characters.
				int cmdS = startOfs + commandOfs;
				mark.mark(doc,cmdS,cmdS+tmpCommand.length());
				run.run(mark);			
			}//=> its a highlighted command
			else {		
			//split String into single words:
				CommandTokenizer st2=new CommandTokenizer(tmpCommand);					
				int numberTokens=st2.countTokens();
			
				//skip empty commands
				if(numberTokens<1) continue;
			
				//get Arguments: (first is the working directory)
				String tmpArgument;
				String exeName;
				String exePath="";
			
				// Token layout: [NOTHREAD waitMs] workingDir arg... Everything after the working
				// directory becomes the command line.
				tmpArgument=st2.nextToken();
				boolean isNoThread=false;//when "NOTHREAD" as first word -> run non-threaded !
	
				//wait some time until the next program starts:
				//first word: "NOTHREAD"
				//second word: [number of ms to wait]
				long waitMs=0;
	
				if(tmpArgument.equals("NOTHREAD")) {
					isNoThread=true;
					tmpArgument=st2.nextToken();
					//get waiting-time
					waitMs=Long.parseLong(tmpArgument);
					//get working directory
					tmpArgument=st2.nextToken();
					// Discounts "NOTHREAD" and the wait time, so numberTokens again counts the
					// working directory plus its arguments.
					numberTokens-=2;				
				}	//noThread-Program => next word is wait-time
			
				//replace stuff like <!SPACE!> (-> blank) in dirname
				exeName=restoreSpaces(tmpArgument);
	
				//get filepath
				String filepath=mainWindow.getFilePath();
							
				//write FILEPATH as filepath:
				if(exeName.startsWith("FILEPATH")) {
					// Drops the 8 characters of "FILEPATH"; the remainder is appended to the
					// document's directory.
					exeName=filepath+exeName.substring(8);					
				}			
				// The first word must name an existing directory. Otherwise the command is
				// reported and skipped, and later commands still run.
				File exeDirName=new File(exeName);					
				//if directory exists, run programm...
				if(!exeDirName.exists() || !exeDirName.isDirectory()) {
					// ...directory does not exists
					JOptionPane.showMessageDialog(mainWindow.window,
						"Command:\n"+tmpCommand+"\n\n"
						+"Try to execute this command failed!!\n\n"
						+"Reasons can be one of the following:\n"
						+"- You typed a command incorrectly\n"
						+"- In the case of Programm-Execution: WorkingDirectory does not exists\n");
					continue;
				}
						
				Vector commandLine=new Vector();
	
				//collect the remaining tokens as the command line
				for(int i=0;i<=(numberTokens-2);i++) {				
					// Runs numberTokens-1 times, once per token after the working directory.
					// Example: "NOTHREAD 500 /tmp ls -l" has 5 tokens, 3 after the adjustment, so
					// 2 arguments.
					tmpArgument=restoreSpaces(st2.nextToken());
					//if argument begins with "ALLINWD" write all files  in
					//programm execution-directory - with extension after this
					if(tmpArgument.startsWith("ALLINWD")) { //ALLINWD.EXT
						// Cuts the 7 characters of "ALLINWD"; the rest is a name suffix such as
						// ".java". A bare "ALLINWD" matches every file.
						String ext=tmpArgument.substring(7);
						//list files in directory:
						File[] files=exeDirName.listFiles();
						String file;
						for(int j=0;j<files.length;j++) {
							file=files[j].getName();
							// Adds bare file names, not paths, for plain files in the working
							// directory whose names end with the suffix.
							if(files[j].isFile() && file.endsWith(ext)) {//extension matches
								commandLine.add(file);
							}
						}
										
					} else {
						if(tmpArgument.startsWith("FILEPATH/")) {
							// substring(8) keeps the '/', so "FILEPATH/x.txt" becomes
							// filepath+"/x.txt".
							commandLine.add(filepath+tmpArgument.substring(8));
						} else {
							if(tmpArgument.startsWith("WORKDIR/")){
								// substring(7) keeps the '/'. Example: exeName "/home/u" and
								// "WORKDIR/out.txt" give "/home/u/out.txt".
								commandLine.add(exeName+tmpArgument.substring(7));//cut off "WORKDIR"
							} else {//normal...
								commandLine.add(tmpArgument);
							}
						}
					}
				}			
				String[] args=new String[commandLine.size()];
				try{commandLine.toArray(args);} catch(Exception ex) {mainWindow.logError(ex); }	
				// The process starts in the checked working directory. args[0] is the program to
				// run.
				ProcessRunner pr=new ProcessRunner(isNoThread,mainWindow,args,null,exeDirName);				
				//run "Execution"-part!
				if(isNoThread) {
					// NOTHREAD commands start after waitMs milliseconds; the rest start at once.
					pr.startAfter(waitMs);
				} else { 
					pr.start();
				}
			}
		}	
	} //run commands in array
	
	//internal use only!
	private String restoreSpaces(String str) {//restore <!SPACE!> to blank
		// Only "!SPACE!" is replaced. Any surrounding characters stay. Example: "My!SPACE!Dir"
		// becomes "My Dir".
		String longSeq="!SPACE!";
		String shortSeq=" ";
		int pos=0;
		while(true) {
			pos=str.indexOf(longSeq,pos);
			if(pos<0) break;
			str=str.substring(0,pos)+shortSeq+str.substring(pos+longSeq.length());							
			// Steps past the inserted blank, so the search resumes after it.
			pos+=1;
		}
		return str;
	}	
		
	
	public void setFileType(String type) {
		mainWindow.setFileTypeName(type);
		// The three radio items are cleared and one is reselected here; nothing else keeps them
		// exclusive.
		menuDosFileTypeItem.setSelected(false);
		menuUnixFileTypeItem.setSelected(false);
		menuBinaryFileTypeItem.setSelected(false);
		ImageIcon icon=null;
		if(type.equals("DOS")) {
			icon=dosFileIcon;
			menuDosFileTypeItem.setSelected(true);
		} else if (type.equals("Unix")) {
			icon=unixFileIcon;
			menuUnixFileTypeItem.setSelected(true);
		} else if (type.equals("Binary")) {
			icon=binaryFileIcon;
			menuBinaryFileTypeItem.setSelected(true);
		} else {
			JOptionPane.showMessageDialog(mainWindow.window,
				"Programm-internal error: setFileTypeButton(String)");
		}			
		// An unknown type leaves all items unselected and clears the icon.
		toolbarFileTypeButton.setIcon(icon);
	}	

	public void cycleFileType() {
		// Cycles DOS → Unix → Binary → DOS.
		String currentType=mainWindow.getFileType();		
		if(currentType.equals("DOS")) {
			currentType="Unix";
		} else if(currentType.equals("Unix")) {
			currentType="Binary";
		} else if(currentType.equals("Binary")) {
			currentType="DOS";
		} else {
			// An unknown type is passed on unchanged, so setFileType reports it a second time.
			JOptionPane.showMessageDialog(mainWindow.window,
				"Programm-internal error: changeFileType()");
		}
		//now the File-Type has been changed
		setFileType(currentType);		
	}				
	
	/**
	* loads the given rtf-file into the current document
	* and applies the default style to all text
	*/
	public void readRtfFile(String filepath) {
		// Only warns; reading still goes ahead.
		if(!filepath.toLowerCase().endsWith(".rtf")) {
			JOptionPane.showMessageDialog(mainWindow.window,
				"Program-Internal-Error:\n"
				+"Method readRTFFileToDoc called with non RTF-File");
		}
		StyledDocument doc=mainWindow.getDocument();
		RTFEditorKit rtf=mainWindow.getRtfKit();
		try (FileInputStream fis=new FileInputStream(filepath)) {
			InputStreamReader inReader=new InputStreamReader(fis,defaultEncoding);
			BufferedReader in=new BufferedReader(inReader);
			// Reads into the current document at offset 0. Whether or not that succeeds, the
			// default paragraph style is then merged over the whole text (replace=false keeps
			// other attributes).
			rtf.read(in,doc,0);
			in.close();
		} catch(Exception ex) {
			JOptionPane.showMessageDialog(mainWindow.window,
				"cant read RTF-File!");
			mainWindow.logError(ex);
		} 
		//set default style for all text:
		doc.setParagraphAttributes(0,doc.getLength(),
			mainWindow.attributesFor(mainWindow.activeEditor(),mainWindow.settings().defaultStyle),false);
	}
	
	/**
	* returns String Array (size 2): 0:filetypename, 1:filecontent converted to unix
	*
	*/
	public String[] readTxtFile(String filepath) {
		if(filepath.toLowerCase().endsWith(".rtf")) {
			JOptionPane.showMessageDialog(mainWindow.window,
				"Program-Internal-Error:\n"
				+"Method readTXTFile called with RTF-File");
		}
		// Both entries stay null when reading fails.
		String[] ret=new String[2];
		ret[0]=null;
		ret[1]=null;
		try {
			FileInputStream fis=new FileInputStream(filepath);
			InputStreamReader inReader=new InputStreamReader(fis,defaultEncoding);
			//read all
			int fisAvailableBytes=fis.available();
			// Relies on ISO-8859-1 being one char per byte, so available() bytes fit a char array
			// of the same size. A single read() call fills it.
			char[] gotAllBytes=new char[fisAvailableBytes];
			inReader.read(gotAllBytes,0,fisAvailableBytes);
			inReader.close();
						
			String docString=new String(gotAllBytes);
			//now find the fileType of the file
			ret[0]=detectFileType(docString);			
			//set new document text:
			ret[1]=convertToUnix(docString,ret[0]);
		} catch(Exception ex) {
			JOptionPane.showMessageDialog(mainWindow.window,
				"cant read TXT file!");
			mainWindow.logError(ex);
		}
		return ret;
	} //readTextFile
	
	//this method returns the filetype of a bunch of bytes;
	//e.g. "DOS|Unix|Binary", default=Binary
	private String detectFileType(String s) {
		// One counter per value 0..255. Text decoded as ISO-8859-1 only holds chars 0..255, so
		// charAt never indexes past the array.
		int[] countsOfAscii = new int[256];
		
		for(int i=0;i<256;i++) {
			countsOfAscii[i]=0;
		}
		int currentAscii;
		int totalChars=s.length();
		//count bytes:
		for(int i=0;i<totalChars;i++) {
			currentAscii=s.charAt(i);			
			//fill correct array-position:
			if(currentAscii<0) currentAscii=256+currentAscii;
			countsOfAscii[currentAscii]++;			
		}
		//count "control-chars" 	
		int sum=0;
		// Counts every code below 32 as a control character. The text is DOS when the CR and LF
		// counts are equal and no control character other than tab, LF or CR occurs. It is Unix
		// when only tab and LF occur, and Binary otherwise. Only the counts are compared, so CR
		// and LF need not be adjacent. An empty string, or one with tabs but no line breaks,
		// counts as DOS.
		for(int i=0;i<16*2;i++) {
			sum+=countsOfAscii[i];
		}
		
		//default is binary filetype:
		String retType="Binary";
		
		//which type is it ?
		if(
			(countsOfAscii[13]==countsOfAscii[10])//same number of CR and LF
			&& (sum-(countsOfAscii[9]+countsOfAscii[10]+countsOfAscii[13])==0) //and no other special characters found
		) {
			// Example: "a\r\nb\r\n" gives CR=2, LF=2, sum=4, so DOS. "a\nb\n" fails here (CR=0,
			// LF=2) and falls through to Unix.
			retType="DOS";
		} else if(
			(sum-(countsOfAscii[9]+countsOfAscii[10])==0) //no other special chars found
		) {
			retType="Unix";
		} //Else return Binary
		return retType;
	}
	
	/**
	* returns the filetype ("DOS|Unix|Binary") of the bytes of the given file,
	* null if the file cannot be read
	*/
	private String detectFileTypeFromFile(String filePath) {
		int currentAscii;
		int[] countsOfAscii = new int[256];		
		for(int i=0;i<256;i++) {
			countsOfAscii[i]=0;
		}
		try (FileInputStream is=new FileInputStream(filePath)) {
			//read in 2kb blocks
			byte[] block=new byte[2048];			
			int bytesRead=0,x=0;
			// Reads in 2048-byte blocks until end of stream. Only the first bytesRead entries of
			// the last block are valid.
			while((bytesRead=is.read(block))!=-1) {
				for(x=0;x<bytesRead;x++) {
					//count:
					currentAscii=block[x];			
					//fill correct array-position:
					if(currentAscii<0) currentAscii=256+currentAscii;
					// Bytes are signed (-128..127). Adding 256 to negative values maps them to
					// 128..255, so the counts match what detectFileType sees for the same file
					// read as ISO-8859-1.
					countsOfAscii[currentAscii]++;					
				}						
			}
				
			is.close();
		} catch(Exception ex) {
			mainWindow.logError(ex);
			// On any read error the caller gets null instead of a type name.
			return null;
		}
		//count "control-chars" 	
		int sum=0;
		for(int i=0;i<16*2;i++) {
			sum+=countsOfAscii[i];
		}
		
		//default is binary filetype:
		String retType="Binary";
		
		//which type is it ?
		if(
			(countsOfAscii[13]==countsOfAscii[10])//same number of CR and LF
			&& (sum-(countsOfAscii[9]+countsOfAscii[10]+countsOfAscii[13])==0) //and no other special characters found
		) {
			retType="DOS";
		} else if(
			(sum-(countsOfAscii[9]+countsOfAscii[10])==0) //no other special chars found
		) {
			retType="Unix";
		} //Else return Binary
		return retType;		
	}

	//removes all CR (13) characters, unless the filetype is binary
	public String convertToUnix(String s,String fileType) {
		// Binary content keeps its CRs untouched.
		if(fileType.equals("Binary")) return s;
		//work with s
		StringBuffer sb=new StringBuffer(s);	
		int posCurrent=0;
		char currentChar=' ';
		
		while(posCurrent<sb.length()) {
			currentChar=sb.charAt(posCurrent);		
			//CR
			if(currentChar==(char)13) {
				// The position is not advanced after a deletion, so runs of CRs are all removed.
				// The removal applies anywhere, not just before LF. Example: "a\r\r\nb" becomes
				// "a\nb".
				sb.deleteCharAt(posCurrent);
			} else if(currentChar==(char)10) {			
				//keep LF as unix linebreak:
				posCurrent++;
			} else {			
				posCurrent++;
			}
		}
		return sb.toString();
	} 
	
	public String convertToDos(String s,String fileType) {
		// Only DOS gets CRs; Unix and Binary text is written as it is in the editor.
		if(!fileType.equals("DOS")) return s;
		
		//work with s
		StringBuffer sb=new StringBuffer(s);
		
		char currentChar=' ';
		
		for(int i=0;i<sb.length();i++) {
			currentChar=sb.charAt(i);		
			
			if(currentChar==(char)10) {
				//insert CR(13) before current position:				
				sb.insert(i,(char)13);
				// Skips the LF that moved one place right, so it is not found again. Example:
				// "a\nb" becomes "a\r\nb" (length 3 to 4).
				i++;//Skip character "LF" after inserted char 13
			}				
		}
		return sb.toString();
	}
	
	/**
	* this method gets the title of the tab to be closed 
	* and the data of this tab;
	* if the current document is modified but not saved, questions the user
	* in order to save it,
	* after this, it closes the tab (rtf document, ..)
	*/
	public void confirmClose() {
		String path=mainWindow.getFileName();//path of tab to be closed
			
		boolean abortSave=false;
		//if modified, ask the user whether to save:
		if(mainWindow.isModified()) {
			// Unmodified documents close without any question.
			int saveResult=askSaveModified(path);				

			//to be sure that the user has always saved or not saved,
			//don't close the program until this has been done..
			while(!abortSave&&saveResult==JOptionPane.YES_OPTION) {
				//call Save-as						
				abortSave=saveAs();
				if(!abortSave) {
					saveResult=askSaveModified(path);	
			
				} //!saveAs
			} //saving as  is not aborted by user
			// Only CANCEL keeps the tab. NO, or closing the dialog, closes without saving.
			if(saveResult==JOptionPane.CANCEL_OPTION) return;//file not closed:
		}
		//file ready to be closed...
		
		//close current file
		this.mainWindow.closeCurrent();		
	} //confirmClose
	
	/**
	* create a new file with default-settings
	*/
	private void newFile() {
		String suffix="";
		//ask user for filename:
		String s=JOptionPane.showInputDialog(null,
			"Enter suffix for new file:\n(e.g. 'rtf', 'java', ...):\n",suffix);
		// null means the dialog was cancelled; an empty answer gives no suffix.
		if(s==null) return;
		if(s.length()>0) {
			suffix="."+s;
		}
		
		//create new document, name "untitled"+"_"+Number+suffix
		String newName="untitled";
		String oldTitle="";
		int nr=0;
		// Tries untitled_1, untitled_2, ... until registerFile accepts a name. Example: suffix
		// "java" first tries "untitled_1.java".
		do {
			nr++;
			oldTitle=newName+"_"+nr+suffix;
		} while(!mainWindow.registerFile(oldTitle));//increase the nr while file already open
		
		mainWindow.refreshTabs();
		
		mainWindow.setStatus("[new file] [created: "+currentTime()+"]");
		//twinmode can be toggled for new files (off by default):
		toolbarTwinModeToggleButton.setEnabled(true);
		menuTwinModeItem.setEnabled(true);
		mainWindow.setTwinMode(false);
		
	}
	
	/**
	* converts the currently opened document into a "hexDocument"
	*
	*
	*/
	private void convertToHex() {
		String theTitleRel="";
		//save document as texte
		String classicText="";		
		
		StyledDocument doc=mainWindow.getDocument();		
		try { classicText=doc.getText(0,doc.getLength()); }
			catch(BadLocationException ex) {mainWindow.logError(ex);}	
		// Line breaks are converted for the file type first, so the dump shows the bytes a save
		// would write.
		String fileType=mainWindow.getFileType();
		//convert linebreaks according to the filetype:
		classicText=convertToDos(classicText,fileType);			
		
		String baseName=mainWindow.getFileName();
		theTitleRel=baseName+"[HEX]";		
		String destPath="";
		
		String newName=theTitleRel;
		int nr=0;
		// Example: "a.txt" gives "a.txt[HEX]_1", then _2, ... while that name is taken.
		do {
			nr++;
			destPath=newName+"_"+nr;					
		} while(!mainWindow.registerFile(destPath));//increase the nr while file already open				
	
		//convert bytes of saved file into hex-characters:
		HexDumper hd=new HexDumper();
		// The dump is made from the source text read before registering. The document is fetched
		// again below, after registerFile.
		String docString=hd.dump(classicText);				
		//work with document:
		doc=mainWindow.getDocument();
		SimpleAttributeSet localSet=new SimpleAttributeSet();
		//set specific attribute "monospace"
		StyleConstants.setFontFamily(localSet,"Monospaced");
		try {
			//insert the new generated string:
			doc.insertString(0,docString,localSet);
		} catch(BadLocationException ex) {
			mainWindow.logError(ex);
		}
		mainWindow.refreshTabs();
		mainWindow.setStatus("[new hex file] [created: "+currentTime()+"]");
		toolbarTwinModeToggleButton.setEnabled(true);
		menuTwinModeItem.setEnabled(true);
		mainWindow.setTwinMode(false);
	}
	
	
	
	/** 
	* this method saves the document which is currently opened
	*
	*/
	private boolean saveCurrent() {
		// An empty path means the document was never saved, so a name is chosen first.
		if(mainWindow.getFilePath().equals("")) {//new document not saved with save-as yet
			return saveAs();
		}
		//remove unnecessary characters before saving:
		if(menuRemoveUnCharsItem.isSelected()) {
			mainWindow.editor().removeUnnecessaryChars();
		}

		//get document/filetype:
		String fileName=mainWindow.getFileName();	
		String fileType=mainWindow.getFileType();
		
		//warn user if fileType of bat- or ini-file is not "DOS"		
		if(fileName.toLowerCase().endsWith(".bat")
			|| fileName.toLowerCase().endsWith(".ini")) 
		{
			// Only warns; the save goes ahead with the current type.
			if(!fileType.equals("DOS")) 	
				JOptionPane.showMessageDialog(mainWindow.window,"Windows BAT- or INI-Files need to be saved in 'DOS-Mode'.\n"
					+"The file work with '"+fileType+"-Mode' not correctly\n\n"
					+"File will be nevertheless saved after this message.");	
		}
			
		// TwinMode writes name+".rtf" first, then the plain file. Example: "a.txt" writes
		// "a.txt.rtf" and "a.txt". Both writes are tried even when the first fails.
		if(mainWindow.isTwinMode()) {
			// Must be reset to true below on every path, or later plain saves would stop warning.
			warnStylesSave=false;//don't warn about styles-saving when saving txt.-file
			boolean success1=saveFile(fileName+".rtf");
			boolean success2=saveFile(fileName);
			warnStylesSave=true;//enable again
			if(!success1 || !success2) {
				JOptionPane.showMessageDialog(mainWindow.window,
					"TwinMode:\n\n"
					+"Error while saving:\n"
					+"RTF: "+success1+"\n"
					+"TXT: "+success2+"\n");
				return false;
			}
			return true;
		} //TwinMode save 
		return saveFile(fileName);
	} //not new document
	
	private boolean saveFile(String theTitle) {
		StyledDocument doc=mainWindow.getDocument();	
		RTFEditorKit rtf=mainWindow.getRtfKit();	
		if(theTitle.equals("")) {
			JOptionPane.showMessageDialog(mainWindow.window,
				"No filename, because of new file.\nSelect 'save as', to save current file.");
			return false;
		}
		//filename the same => just a normal save:				
		File file=new File(theTitle);
		// Refuses before anything is opened, so a read-only file keeps its contents.
		if(file.exists() && !file.canWrite()) {
			JOptionPane.showMessageDialog(mainWindow.window,
				"The destination file:\n'"+theTitle+"'\nis write-protected"
					+"\n\nCant save file!!!");
			return false;
		}
	
		// Opening the stream truncates an existing file at once. The write-protection and name
		// checks must stay before it.
		try (FileOutputStream fos=new FileOutputStream(theTitle)) {
	
			// RTF files get content and styles; every other name gets plain text with file-type
			// line breaks.
			if(theTitle.toLowerCase().endsWith(".rtf")) {
				//convert backslashes to slashes:
				theTitle=theTitle.replace('\\','/');
				//is it a highlight file ?
				int hlPos=theTitle.indexOf("/highlight/");
				//check if we're writing directly into /highlight/ (not a subdir)
				boolean inHl=false;
				// "/highlight/" is 11 characters. A later '/' means the file lies in a
				// subdirectory.
				if(hlPos>=0) {
					//is it the "/highlight/" dir itself ?
					int nextH=theTitle.indexOf("/",hlPos+11);
					// Example: "/x/highlight/java.rtf" gives true; "/x/highlight/sub/a.rtf" gives
					// false. Backslashes are turned into '/' above so Windows paths match too.
					if(nextH<0) inHl=true;
				}
				if(inHl) { 
					//put programming or scripting language style into document,
					//grouped into one undo-step:
					UndoGroupManager und=mainWindow.undoGroup();
					und.begin();
					mainWindow.editor().prepareHighlight(doc);
					und.end();
				}
				// The document written is the one documentFor(true) returns, not the one fetched
				// at the top.
				doc=mainWindow.editor().documentFor(true);
				
				//write content & styling
				BufferedOutputStream bos=new BufferedOutputStream(fos);
				// Closing bos also closes fos; the later fos.close() then has no effect.
				rtf.write(bos,doc,0,doc.getLength());
				bos.close();
			} else {
				//save: convert all stuff:
				OutputStreamWriter outWriter=new OutputStreamWriter(fos,defaultEncoding);
				// Writes through ISO-8859-1. The writer replaces characters outside that charset
				// with '?'.
				outWriter.write(convertToDos(
					mainWindow.editor().getText(),mainWindow.getFileType()));
				outWriter.close();
				
				// warnStylesSave is false during a TwinMode save, because the styles go to the
				// .rtf twin there.
				if(warnStylesSave && mainWindow.hasStyleChanges()) {
					JOptionPane.showMessageDialog(mainWindow.window,
						"WARNING:\n"
						+"You have modified Styles in this Document, but the Styles cannot be saved in TXT-Format!"
						+"\nTo save styles, choose 'save as' and save to an .rtf-File."
						);
				}
			}
	
			fos.close();
			
			mainWindow.setStatus(theTitle+" [saved: "+currentTime()+"]");
			
		} catch(Exception ex) { 
			JOptionPane.showMessageDialog(mainWindow.window,
				"Exception occured during saving!\n"
				+"=> cant save file!");
			mainWindow.logError(ex);
			return false;
		}
		return true;//everything successful
	}
	
	/**
	 * Keeps both twin controls and the window's flag in step. state is what is shown, enabled
	 * whether it may be toggled.
	 */
	private void setTwinModeState(boolean state,boolean enabled) {
		toolbarTwinModeToggleButton.setSelected(state);
		menuTwinModeItem.setSelected(state);	
		toolbarTwinModeToggleButton.setEnabled(enabled);
		menuTwinModeItem.setEnabled(enabled);		
		mainWindow.setTwinMode(state);
	}
	
	/**
	* this method opens a file-open-dialog and loads the selected files;
	* entries which are not files are reported to the user
	*
	*/
	private void openFileDialog() {
		// Multi-selection is on only while this dialog is shown and is switched back off after it.
		fileChooser.setMultiSelectionEnabled(true);
		int result=fileChooser.showOpenDialog(mainWindow.window);
		
		if (result==JFileChooser.APPROVE_OPTION) {
			File[] files=fileChooser.getSelectedFiles();
			if(files.length>0) {//file selected				
				for(int i=0;i<files.length;i++) {
					File current=files[i];
					// Each selected entry is loaded on its own; directories are reported and
					// skipped.
					if(current.isFile()) 
						openFile(current);
					else 
						JOptionPane.showMessageDialog(mainWindow.window,"Error:\n'"+current.getAbsolutePath()+"' is not a FILE!"
							+"\n\n=> Not loaded!");
				}
			} else {
				//no file selected:
				JOptionPane.showMessageDialog(mainWindow.window,"no file selected.");
			}
		} //opening file approved
		fileChooser.setMultiSelectionEnabled(false);
	}
	
	//this method loads the given file (rtf, twinmode or text file)
	public void openFile(File selectedFile) {
		String selectedFileName;
		// Absolute path with '/' separators, in the same form saveAs registers.
		if(selectedFile!=null) {
			selectedFileName=selectedFile.getAbsolutePath();			
			selectedFileName=selectedFileName.replace('\\','/');	
			//warn if file is bigger than 500KB:						
			if(selectedFile.length()>(500L*1024L) && JOptionPane.showConfirmDialog(null,
				"File:\n'"+selectedFileName+"'\n"
				+"is greater than 500 KB !\n\n"
				+"Size: "+selectedFile.length()+" Bytes\n\n"
				+"On PCs with low Main-Memory PIEdit might CRASH while loading!!\n"
				+"Do you want to load it anyway?",
				"Load File?",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE)==JOptionPane.NO_OPTION)
			{
				// 500*1024 = 512000 bytes. Only an explicit NO stops loading; closing the dialog
				// loads anyway.
				return;
			}
			
			//if rtf-file was chosen => open rtf document:
			if(selectedFileName.toLowerCase().endsWith(".rtf")) {					
				// Strips ".rtf". If the matching text file exists, this RTF is a twin, and loading
				// goes through the text file instead.
				String txtRelatedName=selectedFileName.substring(0,selectedFileName.length()-4);//=>delete extension (".rtf")
				//alert if txtRelatedName exists:	
				if(new File(txtRelatedName).exists()) {				
					JOptionPane.showMessageDialog(mainWindow.window,
					 "File: "+selectedFileName+"\n"
					 +"... is a TwinMode-File !\n"
					 +"=> not loaded\n\n"
					 +"Please load: "+txtRelatedName);
					return;
				}
				// Registration comes before reading, because reading fills
				// mainWindow.getDocument().
				if(!mainWindow.registerFile(selectedFileName)) {					
					showAlreadyLoaded(selectedFileName);
					return;
				}				
				//load file:
				readRtfFile(selectedFileName);
				mainWindow.editor().reset();
				//add to undo-list:
				mainWindow.recordAction("OPEN",mainWindow.activeEditor());
				
				setFileType("Unix");
				setTwinModeState(false,false);

				mainWindow.refreshTabs();
			} //.rtf File selected
			else 
			{ //not an rtf-file
				//this could be a TwinMode rtf-file:
				File rtfFileName=new File(selectedFileName+".rtf");
				// A text file with a sibling name+".rtf" is loaded from that RTF, with TwinMode
				// on.
				if(rtfFileName.exists()) //twinmode file
				{				
					//file "selectedFile" was saved in twinmode																									
					//check timestamps of both files			
					boolean keepGoing=checkTimestamps(new File(selectedFileName),rtfFileName);
					// If the user declines, nothing is registered or read, but the status and view
					// are still refreshed below.
					if(keepGoing) {
						if(!mainWindow.registerFile(selectedFileName)) {							
							showAlreadyLoaded(selectedFileName);
							return;
						}
						//load twinmode-file
						readRtfFile(selectedFileName+".rtf");
						mainWindow.editor().reset();
						//add to undo-list:
						mainWindow.recordAction("OPEN",mainWindow.activeEditor());	
						//string descriping os-specific mode:
						String mode=detectFileTypeFromFile(selectedFileName);
						if(mode==null) {
							JOptionPane.showMessageDialog(mainWindow.window,"cant read TXT file!");
							mainWindow.closeCurrent();
							return;
						}
						//load stylesheets for document to be loaded and applied:
						StyleSheetManager sm=mainWindow.styleSheets();
						// Styles are applied only when the syntax type has saved styles.
						if(sm.hasStyles(mainWindow.getSyntaxType())) {
							sm.applyStyles(mainWindow.getSyntaxType(),mainWindow.getDocument());
						}
						mainWindow.refreshTabs();
						//set mode:
						setFileType(mode);
						//set TwinMode On & enabled (on):
						setTwinModeState(true,true);
					} //file-consistency ok
				} //twin-file exists
				else // not a twinmode file (normal txt-file)
				{				
					if(!mainWindow.registerFile(selectedFileName)) {						
						showAlreadyLoaded(selectedFileName);
						return;
					}
	
					//read TEXT file (to rtf;disabled TWINMODE);
					//load the file:					
					String[] typeAndText=readTxtFile(selectedFileName);
					if(typeAndText[0]==null) {
						mainWindow.closeCurrent();
						return;
					}
					//document should be set up already
					SimpleAttributeSet localSet=new SimpleAttributeSet();
					StyleConstants.setFontFamily(localSet,"Monospaced");
					StyledDocument doc=mainWindow.getDocument();
					try {
						// Text is inserted at offset 0 in a monospaced font, already stripped of
						// CRs unless Binary.
						doc.insertString(0,typeAndText[1],localSet);
					} catch(BadLocationException ex) {
						mainWindow.logError(ex);
					}
					mainWindow.editor().reset();
					//add to undo-list:
					mainWindow.recordAction("OPEN",mainWindow.activeEditor());
										
					//load stylesheets for document:
					StyleSheetManager sm=mainWindow.styleSheets();
					if(sm.hasStyles(mainWindow.getSyntaxType())) {
						sm.loadStyles(mainWindow.getSyntaxType(),doc);
					}
	
					mainWindow.refreshTabs();
	
					// The type comes from the file's bytes, not from its extension.
					setFileType(typeAndText[0]);
					setTwinModeState(false,true);
				} //no twinfile => normal load
			} //not rtf
			mainWindow.setStatus(mainWindow.getFileName()+" [loaded: "+this.currentTime()+"]");
		} else //selectedFile=null
		{
			JOptionPane.showMessageDialog(mainWindow.window,"Error: openFile(null)");
		} 	
		mainWindow.refreshView();//refresh document-view
	}
	
	//informs the user that the file is already loaded
	private void showAlreadyLoaded(String title) {
		String fileAlreadyLoad="File:\n'"+title+"'\n"
			+" already loaded.\n\n"
			+" => nothing done.";
			JOptionPane.showMessageDialog(mainWindow.window,fileAlreadyLoad);		
	}

	/**
	* this method asks the user if he wants to overwrite the title
	* which is given.  
	* returns true if user wants to overwrite
	*/ 
	private boolean confirmOverwrite(String title) {
		int result=JOptionPane.showConfirmDialog(null,
			"File:\n'"+title+"'\n"
			+"already exists !\n\n"
			+"Overwrite ?",
			"Overwrite ?",
			JOptionPane.YES_NO_CANCEL_OPTION,
			JOptionPane.WARNING_MESSAGE);
		if(result==JOptionPane.YES_OPTION) return true;
		return false;
	}

	/**
	* this method asks the user if he wants to save the modified file
	* returns the chosen option (yes/no/cancel)
	*/
	private int askSaveModified(String title) {
		return 	JOptionPane.showConfirmDialog(null,
			"File:\n'"+title+"'\n"
			+"not saved (modified) !\n\n"
			+"Do you want to save it ?",
			"Save File ?",
			JOptionPane.YES_NO_CANCEL_OPTION,
			JOptionPane.WARNING_MESSAGE);
	}
	
	/**
	 * this method checks the dates of a pair of files:
	 * both have the same name, the first (txtFile) is a txt-file,
	 * the second (rtfFile) is an rtf-file
	 * returns true if the dates are correct
	 */
	private boolean checkTimestamps(File txtFile,File rtfFile) {
		long fileModDiff;
		// 5000 ms. Example: a 3200 ms gap loads silently; 7000 ms asks first.
		long msTolerance=5*1000L;
		fileModDiff=txtFile.lastModified()-rtfFile.lastModified();	
		if(Math.abs(fileModDiff)<msTolerance) return true;
		if(JOptionPane.showConfirmDialog(null,
			"  "+txtFile.getName()+" [lastModified]\n"
		    +"- "+rtfFile.getName()+" [lastModified]\n"
			+"= "+fileModDiff+"ms > "+msTolerance+"ms !\n"
		    +"The Files might be inconsistent !\n\n"
		    +"Proceed loading (as TwinMode) ?",
			"TwinMode",
			JOptionPane.YES_NO_CANCEL_OPTION,
			JOptionPane.WARNING_MESSAGE)==JOptionPane.YES_OPTION)
		{
			// Only YES proceeds; NO, CANCEL and closing the dialog all decline.
			return true;
		}
		return false;
	}
	
	/**
	* saves document in new file (save-as)
	* returns true if file was saved at all, false else
	*
	*/
	private boolean saveAs() {
		//save-as with known path:					
		fileChooser.setSelectedFile(new File(mainWindow.getFileName()));//standard-filename
		
		int result=fileChooser.showSaveDialog(null);		
		File selectedFile=fileChooser.getSelectedFile();
		if(selectedFile!=null && result==JFileChooser.APPROVE_OPTION) {
			//we did a "save as" => the new file is our new current file to be saved..				
			String saveAs=selectedFile.getAbsolutePath();
			saveAs=saveAs.replace('\\','/');
			//check if file exist yet:
			if(selectedFile.exists()&&!confirmOverwrite(saveAs)) {
				// Both NO and CANCEL in confirmOverwrite refuse overwriting.
				JOptionPane.showMessageDialog(mainWindow.window,"file not saved !");
				return false;
			}
			// The path is set before saveCurrent, so saveCurrent sees a non-empty path and does
			// not call saveAs again.
			mainWindow.setFilePath(saveAs);
			//an rtf-file never should be set to DOS-type
			if(saveAs.toLowerCase().endsWith(".rtf")) {
				// RTF targets are forced to Unix with file type and TwinMode disabled, matching
				// what updateMenuState shows for .rtf names.
				setFileType("Unix");
				toolbarFileTypeButton.setEnabled(false);
				menuFileFileTypeItem.setEnabled(false);
				setTwinModeState(false,false);
			}	else {//no .rtf-file saved
				//enable file-type button:
				toolbarFileTypeButton.setEnabled(true);
				menuFileFileTypeItem.setEnabled(true);
				//set state of twinmode button again (because they can be same elem. in toolbar + menu)
	
				setTwinModeState(mainWindow.isTwinMode(),true);
			}
			//refresh items:
			mainWindow.refreshView();
			//save current with given new filename
			// True only when the file itself was written, not merely when a name was chosen.
			return saveCurrent();
		} //approved dialog
		return false;
	} //saveAs

	private void printDocument() {
		SimpleAttributeSet localSet=mainWindow.attributesFor(mainWindow.activeEditor(),mainWindow.settings().defaultStyle);
		new PrintManager(mainWindow.activeEditor(),localSet);
	}
	
	private void showFileInfo() {
		StyledDocument doc=mainWindow.getDocument();
		
		// Counts paragraph elements, so an empty document reports 1 line.
		int numberLines=doc.getDefaultRootElement().getElementCount();
		
		String infoString=""
			+"Tab-Nr.[0..x]:   "+mainWindow.tabIndex+"\n"
			+"Filename:        "+mainWindow.getFileName()+"\n"
			+"Syntax-Type:     "+mainWindow.getSyntaxType()+"\n"
			+"File-Type:       "+mainWindow.getFileType()+"\n"
			+"Modified:        "+mainWindow.isModified()+"\n"
			+"Styles-Modified: "+mainWindow.hasStyleChanges()+"\n"
			+"Twin-Mode:       "+mainWindow.isTwinMode()+"\n"
			+"Wrap:            "+mainWindow.isWrap()+"\n"			
			+"#Lines:          "+numberLines+"\n"
			+"Length:          "+doc.getLength()+" Characters\n";

		JOptionPane.showMessageDialog(mainWindow.window,infoString);
	}
	
	/**
	* updates toolbar items (enabeling/ disabling items depending
	* on existing pane
	* (should be called by every action which enables/disables 
	* some functionalities, e.g.: opening, closing)
	*
	*/
	public void updateMenuState() {
		
		// tabIndex below 0 means no tab: only New and Open stay usable, and toggles show "off".
		if(mainWindow.tabIndex<0) {//no tab
			
			//no file opened:
			toolbarCloseButton.setEnabled(false);
			menuFileCloseItem.setEnabled(false);
			toolbarNewButton.setEnabled(true);
			menuFileNewItem.setEnabled(true);
			toolbarOpenButton.setEnabled(true);
			menuFileOpenItem.setEnabled(true);
			toolbarSaveButton.setEnabled(false);
			menuFileSaveItem.setEnabled(false);
			toolbarSaveAsButton.setEnabled(false);
			menuFileSaveAsItem.setEnabled(false);
			toolbarFileTypeButton.setEnabled(false);
			menuFileFileTypeItem.setEnabled(false);
			toolbarTwinModeToggleButton.setSelected(false);
			menuTwinModeItem.setSelected(false);
			toolbarTwinModeToggleButton.setEnabled(false);
			menuTwinModeItem.setEnabled(false);
			toolbarPrintButton.setEnabled(false);
			menuPrintItem.setEnabled(false);
			toolbarFileInfoButton.setEnabled(false);
			menuFileInfoItem.setEnabled(false);
			toolbarWrapToggleButton.setSelected(false);
			menuWrapItem.setSelected(false);
			toolbarWrapToggleButton.setEnabled(false);
			menuWrapItem.setEnabled(false);
			toolbarToHexButton.setEnabled(false);
			menuToHexItem.setEnabled(false);			
			toolbarExeButton.setEnabled(false);
			menuExeItem.setEnabled(false);
		} else {// tabIndex>=0 tab open
	
			String currTitle=mainWindow.getFileName();		
	
			//all standard-components enabled as soon
			//as a file is opened
			toolbarCloseButton.setEnabled(true);
			menuFileCloseItem.setEnabled(true);
			toolbarNewButton.setEnabled(true);
			menuFileNewItem.setEnabled(true);
			toolbarOpenButton.setEnabled(true);
			menuFileOpenItem.setEnabled(true);
			// Save follows the read-only flag; Save as stays enabled.
			toolbarSaveButton.setEnabled(!mainWindow.isReadOnly());
			
			menuFileSaveItem.setEnabled(!mainWindow.isReadOnly());
			toolbarSaveAsButton.setEnabled(true);
			menuFileSaveAsItem.setEnabled(true);
			// RTF files cannot change file type or use TwinMode.
			if(currTitle.toLowerCase().endsWith(".rtf")) { //rtf file	
				toolbarFileTypeButton.setEnabled(false);
				menuFileFileTypeItem.setEnabled(false);
				setFileType(mainWindow.getFileType());
				toolbarTwinModeToggleButton.setSelected(false);
				menuTwinModeItem.setSelected(false);
				toolbarTwinModeToggleButton.setEnabled(false);
				menuTwinModeItem.setEnabled(false);
			} else { //not rtf
				toolbarFileTypeButton.setEnabled(true);
				menuFileFileTypeItem.setEnabled(true);
				setFileType(mainWindow.getFileType());
				toolbarTwinModeToggleButton.setSelected(mainWindow.isTwinMode());
				menuTwinModeItem.setSelected(mainWindow.isTwinMode());
				toolbarTwinModeToggleButton.setEnabled(true);
				menuTwinModeItem.setEnabled(true);
			}
			//following components allways enabled:
			toolbarPrintButton.setEnabled(true);
			menuPrintItem.setEnabled(true);
			toolbarFileInfoButton.setEnabled(true);
			menuFileInfoItem.setEnabled(true);
			toolbarWrapToggleButton.setEnabled(true);
			menuWrapItem.setEnabled(true);
			toolbarWrapToggleButton.setSelected(mainWindow.isWrap());
			menuWrapItem.setSelected(mainWindow.isWrap());
			toolbarToHexButton.setEnabled(true);
			menuToHexItem.setEnabled(true);	
			toolbarExeButton.setEnabled(true);
			menuExeItem.setEnabled(true);
		} //tab open
	} //updateMenuState()

} //class FileActions
