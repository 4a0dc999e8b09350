package qnext.external.services.common.gui.skinsupport;

/**
 * A window whose texts come from the skin's string table.
 */
public interface Localizable {

	/** The skin string of that resource id. */
	String getString(Integer resourceID);
}
