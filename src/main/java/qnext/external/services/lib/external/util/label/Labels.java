package qnext.external.services.lib.external.util.label;

/**
 * Labels of items: the default is the label of an item that has none of its own, empty.
 */
public class Labels {
	private static final String DEFAULT = "";

	public static String getDefault() {
		return DEFAULT;
	}
}
