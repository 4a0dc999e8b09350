package qnext.external.services.irc.qnext.gui.qnext.settings.preferences.display;

import qnext.external.services.common.gui.skin.SkinNode;
import qnext.external.services.irc.qnext.core.properties.PropertyStore;
import qnext.external.services.irc.qnext.gui.format.IrcColors;
import qnext.external.services.irc.qnext.gui.qnext.common.BaseConfiguration;

/**
 * The display and behaviour switches of the chat windows, kept in the settings store: colours,
 * time stamps, nick info, and whether DCC chats and files are offered ("allowdccchat",
 * "allowdccfile", on unless set otherwise).
 */
public class DisplaySettings extends BaseConfiguration {
	private final PropertyStore properties;

	public DisplaySettings(PropertyStore properties) {
		this.properties = properties;
	}

	/** The switch of that name; DCC chat and files are on when unset, the others off. */
	public boolean getBoolean(String key) {
		String value = properties.get(key);
		if (value == null || value.length() == 0) {
			return "allowdccchat".equals(key) || "allowdccfile".equals(key) || "showcolors".equals(key);
		}
		return Boolean.valueOf(value).booleanValue();
	}

	public void setBoolean(String key, boolean value) {
		properties.set(key, Boolean.toString(value));
	}

	/** The text as a line shows it without its colour and style codes. */
	public String resolve(String text) {
		return text == null ? "" : new IrcColors().stripCodes(text);
	}

	public void setEnabled(boolean enabled) {
	}

	public void applySkin(boolean newSkin, SkinNode skin) {
	}
}
