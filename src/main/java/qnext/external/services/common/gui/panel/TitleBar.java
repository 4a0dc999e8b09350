package qnext.external.services.common.gui.panel;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

import qnext.external.services.common.gui.skin.SkinKeys;
import qnext.services.api.SkinAPI;

/**
 * The title bar of a configuration page: its texts come from the skin, and its links are the
 * buttons of its link panel. A page whose panel is not there yet gives it later; the listeners
 * added before then hear its links from that time on.
 */
public class TitleBar {

	private Container linkPanel;
	private SkinAPI skin;
	private final List listeners = new ArrayList();

	public TitleBar(Container linkPanel) {
		this.linkPanel = linkPanel;
	}

	public void setSkin(SkinAPI skin) {
		this.skin = skin;
	}

	/** The skin's text for the string id. */
	public String getText(Integer id) {
		return SkinKeys.getString(skin, id);
	}

	/** The listener hears every link of the bar. */
	public void addLinkListener(ActionListener listener) {
		listeners.add(listener);
		listen(listener);
	}

	/** The panel of the links, once the page is there. */
	public void setLinkPanel(Container linkPanel) {
		if (linkPanel == this.linkPanel) {
			return;
		}
		this.linkPanel = linkPanel;
		for (int i = 0; i < listeners.size(); i++) {
			listen((ActionListener) listeners.get(i));
		}
	}

	private void listen(ActionListener listener) {
		if (null == linkPanel) {
			return;
		}
		Component[] links = linkPanel.getComponents();
		for (int i = 0; i < links.length; i++) {
			if (links[i] instanceof AbstractButton) {
				((AbstractButton) links[i]).addActionListener(listener);
			}
		}
	}
}
