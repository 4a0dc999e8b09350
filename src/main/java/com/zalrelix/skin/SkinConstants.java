package com.zalrelix.skin;

import java.awt.Font;

/**
 * Values shared by the skin engine and its callers.
 */
public class SkinConstants
{
	/** font of plain text where no template gives one */
	public static Font font = new Font("SansSerif", Font.PLAIN, 11);

	/** entry of a skin jar that holds the skin description */
	public static final String SKIN_ENTRY = "skin.xml";

	/** class path folder of the language string tables */
	public static final String LANGUAGE_PATH = "qnext/resources/language/";
}
