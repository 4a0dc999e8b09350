/*
 * Keeps the committed ignore settings in an IgnoreList and syncs them with an IgnorePanel. An
 * enable pass copies the panel's flag and table entries into the list, and a disable pass rolls
 * the panel back from it. The table model copies entries on get and set, so the list and the table
 * never share one List. XML reading and writing go straight to the IgnoreList.
 */
package qnext.external.services.irc.qnext.gui.qnext.ignore;

import org.w3c.dom.Element;

import qnext.external.services.common.gui.skin.SkinNode;
import qnext.external.services.irc.qnext.gui.qnext.common.BaseConfiguration;
import qnext.external.services.irc.qnext.gui.qnext.ignore2.IgnorePanel;

public class IgnoreController extends BaseConfiguration {
	
	private IgnorePanel ignorePanel;
	private final IgnoreList ignoreData = new IgnoreList();

	public void setIgnorePanel(IgnorePanel ignorePanel) {
		this.ignorePanel = ignorePanel;
	}
	
	IgnoreList getIgnoreData() {
		return ignoreData;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (ignorePanel != null) {
			applyEnabled(enabled);
		}
	}
	
	@Override
	public void applySkin(boolean value, SkinNode node) {
		if (ignorePanel == node) {
			applyEnabled(value);
		}
	}
	
	/**
	 * Requires setIgnorePanel to have been called first, since the panel is used here without a
	 * check.
	 */
	public void applyEnabled(boolean enabled) {
		IgnoreTableModel model = (IgnoreTableModel)ignorePanel.getTable().getModel();
		if (enabled) {
			// store values in ignore list data
			ignoreData.enabled = ignorePanel.isIgnoreEnabled();
			ignoreData.entries = model.getEntries();
		}
		else {
			// rollback values from ignore list data to ui
			model.setEntries(ignoreData.entries);
			ignorePanel.setIgnoreEnabled(ignoreData.enabled);
			ignorePanel.setRemoveEnabled(false);
		}
	}
	
	public void readFromElement(Element element) {
		ignoreData.loadFromXml(element);
	}
	
	public void writeToElement(Element element) {
		ignoreData.saveToXml(element);
	}
}
