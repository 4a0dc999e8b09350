package qnext.external.services.common.gui.skin;

/**
 * The names of the skin components and images of a three-button tool bar, and of its state
 * property.
 */
public class SkinConstants {
	public static final String FIRST_BUTTON = "Toolbar.Button.First";
	public static final String SECOND_BUTTON = "Toolbar.Button.Second";
	public static final String THIRD_BUTTON = "Toolbar.Button.Third";
	public static final String FIRST_ICON = "Toolbar.Icon.First";
	public static final String SECOND_ICON = "Toolbar.Icon.Second";
	public static final String THIRD_ICON = "Toolbar.Icon.Third";
	public static final String FLAG_PROPERTY = "Toolbar.Flags";
}
