package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.InstanceLabel;

import java.awt.Color;
import java.awt.Font;

/**
 * Helpers that give skinned components the look the skin asks for.
 */
public class SkinUtil
{
	/**
	 * Sets the font and the text colour of the label and returns it; a null font or colour leaves
	 * that one as it is.
	 */
	public static InstanceLabel decorateLabel(InstanceLabel label, Font font, Color color)
	{
		if (null != font)
		{
			label.setFont(font);
		}
		if (null != color)
		{
			label.setForeground(color);
		}
		return label;
	}
}
