package qnext.external.services.common.gui;

import java.awt.Color;

import javax.swing.JComponent;

import qnext.external.services.common.gui.skin.SkinLocale;
import qnext.external.services.common.gui.skin.SkinModel;
import qnext.external.services.lib.external.util.text.StringUtil;
import qnext.services.api.SkinAPI;

/**
 * The status lines of a skinned view (a StatusBar over the skin components of the given names):
 * a line shows a string of the skin's string table, a placeholder of it replaced by a text, or a
 * text, between a prefix and a suffix. The lines are found through the view, which finds those
 * of a numbered copy of its frame by their numbered ids.
 */
public class StatusLines extends StatusBar {
	protected final SkinAPI skin;

	private final SkinModel owner;

	public StatusLines(SkinModel owner, String[] names, Color normalColor, Color highlightColor) {
		super(owner.getContext(), names, normalColor, highlightColor);
		skin = owner.getSkinApi();
		this.owner = owner;
		for (int i = 0; i < names.length; i++) {
			components.set(i, findComponent(names[i]));
		}
	}

	public JComponent findComponent(String name) {
		return (JComponent) owner.findComponent(name);
	}

	/** The string of the id in the skin's string table. */
	public String getString(Integer key) {
		return SkinLocale.getStringFromApi(skin, key);
	}

	public String formatNumber(Integer number) {
		return String.valueOf(number);
	}

	public void setStatus(String name, Integer key, int flags) {
		showText(name, getString(key), "", "", flags);
	}

	public void setStatus(String name, Integer key, String prefix, String suffix, int flags) {
		showText(name, getString(key), prefix, suffix, flags);
	}

	/** The string of the key with its placeholder replaced by the text. */
	public void setStatus(String name, Integer key, String placeholder, String text, String prefix, String suffix, int flags) {
		showText(name, StringUtil.replace(getString(key), placeholder, text), prefix, suffix, flags);
	}

	public void setStatus(String name, String text, String prefix, String suffix, int flags) {
		showText(name, text, prefix, suffix, flags);
	}

	/** The tool tip of the line. */
	public void setStatus(String name, String tooltip) {
		setTooltip(name, tooltip);
	}

	public void dispose() {
		stopAll();
	}
}
