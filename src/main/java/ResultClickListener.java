import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Mouse listener of each result pane: a click goes to SearchInFiles.handleClick. */
class ResultClickListener extends MouseAdapter {
  private SearchInFiles searchInFiles;

  public ResultClickListener(SearchInFiles searchInFiles) {
    this.searchInFiles = searchInFiles;
  }

  public void mouseClicked(MouseEvent e) {
    searchInFiles.handleClick(e.getPoint(), e.getClickCount());
  }
}
