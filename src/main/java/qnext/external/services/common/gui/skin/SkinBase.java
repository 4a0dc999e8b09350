package qnext.external.services.common.gui.skin;

/**
 * The keys of a skinned component: subclasses add their own. These are the names of the three
 * buttons and images of a component's tool bar, and of its state property.
 */
public class SkinBase {
	public static final String TRY_BUTTON = "Toolbar.Button.First";
	public static final String BYTE_BUTTON = "Toolbar.Button.Second";
	public static final String DO_BUTTON = "Toolbar.Button.Third";
	public static final String LONG_IMAGE = "Toolbar.Icon.First";
	public static final String NEW_IMAGE = "Toolbar.Icon.Second";
	public static final String NULL_IMAGE = "Toolbar.Icon.Third";
	public static final String STATE_PROPERTY = "Toolbar.Flags";
}
