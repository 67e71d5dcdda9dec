/** One line found by SearchInFiles; sorted by path, then line number. */
class SearchResult implements Comparable {
  private String filePath;
  private int lineNumber;
  private String lineText;

  /** The regular expression's group found in the line. */
  private String match;

  public SearchResult(String filePath, int lineNumber, String lineText) {
    this.filePath = filePath;
    this.lineNumber = lineNumber;
    this.lineText = lineText;
  }

  public String getFilePath() {
    return filePath;
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public String getLineText() {
    return lineText;
  }

  public void setMatch(String match) {
    this.match = match;
  }

  public int compareTo(Object o) {
    SearchResult other = (SearchResult) o;
    int c = filePath.compareTo(other.filePath);
    if (c != 0) {
      return c;
    }
    return Integer.compare(lineNumber, other.lineNumber);
  }
}
