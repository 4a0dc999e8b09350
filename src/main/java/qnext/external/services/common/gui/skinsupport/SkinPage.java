package qnext.external.services.common.gui.skinsupport;

/**
 * Base class for SkinPages.
 * Represents skin page XML file with one parameter:
 * base file name.
 *  Full file name is generated as concatenation of
 *  base file name, dot and 'xml'.
 */
public abstract class SkinPage extends SkinPageBase {

	/**
	 * Creates instance of the page's layout manager.
	 * @return Handle of the page's layout manager.
	 */
	protected abstract MenuItemBase createLayout();

	/** Page layout. */
	protected MenuItemBase skinLayout = createLayout();

	/** File extension for XML component source file. */
	protected static final String XML_EXTENSION = "xml";

	/**
	 * Returns reference to the layout manager.
	 * @return reference to the layout manager.
	 */
	public GuiKeys getSkinLayout() {
		// skinLayout is filled by createLayout while SkinPage's fields are initialized, before
		// subclass fields are set, so createLayout must not rely on them.
		return skinLayout;
	}

	/**
	 * Returns layout name.
	 */
	public String getLayoutName() {
		return ( ( MenuItemBase ) getSkinLayout() ).
				getServices().getItemPrefix();
	}

	/**
	 * Returns xml file name.
	 * It generated as concatenation of
	 * base file name, dot and 'xml'.
	 */
	public String getXmlFileName() {
		// A dotted prefix of "main." gives "main.xml"; the dot must come from getDottedPrefix.
		return (( MenuItemBase ) getSkinLayout()). getDottedPrefix() +
								XML_EXTENSION;
	}

	/**
	 * Returns base name obtained from the prefix
	 * of the layout.
	 */
	public String getBaseName() {
		return ( ( MenuItemBase ) getSkinLayout()).getPrefix();
	}
}
