// Splits an Execute-Text command into its words at white space (a StringTokenizer under the
// editor's name).
public class CommandTokenizer extends java.util.StringTokenizer {
	public CommandTokenizer(String command) {
		super(command);
	}
}
