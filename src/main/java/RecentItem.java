/** One entry of regex/regex.txt: a stored regular expression (label) called up by "start-end". */
class RecentItem {
  private String start;
  private String end;
  private String label;

  public RecentItem(String start, String end, String label) {
    this.start = start;
    this.end = end;
    this.label = label;
  }

  public String getStart() {
    return start;
  }

  public String getEnd() {
    return end;
  }

  public String getLabel() {
    return label;
  }
}
