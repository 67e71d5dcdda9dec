import javax.swing.text.StyleContext;

/**
 * The editor's settings.
 */
public class Settings {
	//name of the pane style used as default
	String defaultStyle=StyleContext.DEFAULT_STYLE;
}
