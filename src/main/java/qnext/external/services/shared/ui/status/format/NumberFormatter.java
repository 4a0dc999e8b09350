package qnext.external.services.shared.ui.status.format;

/**
 * Builds the number texts of the status bar.
 */
public class NumberFormatter {

	/** The three parts in order, for example "3", "/" and "10" give "3/10". */
	public static String combine(String first, String middle, String last) {
		return first + middle + last;
	}
}
