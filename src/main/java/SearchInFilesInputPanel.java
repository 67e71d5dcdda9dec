import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The panel of the "Search in file(s)" dialog. What the user types, picks or ticks goes at once
 * into entry 0 of the options' lists and into its flags, where performSearch reads it.
 */
class SearchInFilesInputPanel extends JPanel {
  public SearchInFilesInputPanel(final RecentFiles options) {
    setLayout(new GridLayout(0, 1));
    addCombo("File or folder:", options.getRecentFiles());
    addCombo("Filter (e.g. java txt):", options.getFileFilters());
    addCombo("Search for:", options.getRecentNames());

    final JCheckBox subfolders   = new JCheckBox("search subfolders", options.isSearchSubfoldersFlag());
    final JCheckBox regex        = new JCheckBox("regular expression", options.isRegexFlag());
    final JCheckBox folderFilter = new JCheckBox("search the folder of the given file, with the filter", options.isFilterEnabled());
    ItemListener flags = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.setSearchSubfolders(subfolders.isSelected());
        options.setRegex(regex.isSelected());
        options.setFilterEnabled(folderFilter.isSelected());
      }
    };
    subfolders.addItemListener(flags);
    regex.addItemListener(flags);
    folderFilter.addItemListener(flags);
    add(subfolders);
    add(regex);
    add(folderFilter);
  }

  /** An editable combo box showing entry 0 of list; its text is written back to entry 0. */
  private void addCombo(String label, final Vector list) {
    JComboBox combo = new JComboBox(list.toArray());
    combo.setEditable(true);
    combo.setToolTipText(label);
    final JTextField field = (JTextField) combo.getEditor().getEditorComponent();
    field.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        list.setElementAt(field.getText(), 0);
      }

      public void removeUpdate(DocumentEvent e) {
        list.setElementAt(field.getText(), 0);
      }

      public void changedUpdate(DocumentEvent e) {
      }
    });
    add(new JLabel(label));
    add(combo);
  }
}
