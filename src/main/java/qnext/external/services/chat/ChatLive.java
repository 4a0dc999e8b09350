/*
 * Live zone extension that adds a menu entry. When the entry is chosen, it either activates an
 * existing instance or creates a new one showing a browser page. The instance made by api.create
 * is cast back to this class, and its showPage fills the panel with the API's browser canvas.
 * initialize registers an instance with the API, and close stores a fixed configuration string
 * before removing it.
 */
package qnext.external.services.chat;

import com.zalrelix.utility.Toolbox;
import com.melralix.IBrowserCanvas;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import qnext.client.implement.LiveZonePanel;
import qnext.services.DefaultLiveZoneExtension;
import qnext.services.api.ResourceAPI;

/**
 * Sample External Live Zone Extension.
 */
public class ChatLive extends DefaultLiveZoneExtension implements ActionListener {
	private static final int MENU_POSITION = 100;
	ImageIcon icon = null;

	/**
	 * A failed icon load is printed and leaves icon null, which createMenu then passes to setIcon.
	 */
	public ChatLive() {
		try {
			icon = ResourceAPI.getImageIcon(getClass(), "live.gif");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getName() {
		return "Custom Live Extension";
	}

	public String getTitle() {
		return "Custom Live Extension";
	}

	public String getIdentification() {
		return "PLSAMPLELIVEEXT";
	}

	public String getURL() {
		return "qnext.sample.plugin";
	}

	public void createMenu(JComponent parent) {
		api.skin.getSkin().skinMenu.constructMenuItem("Menu.HTTP.LiveExtension.PLSAMPLELIVEEXT", "Live Extension Sample...", this, parent, MENU_POSITION).setIcon(icon);
	}

	private void showPage() {
		Toolbox.invokeAndWait(new Runnable() {
			public void run() {
				panel.setLayout(new BorderLayout());
				IBrowserCanvas browser = api.getBrowserCanvas();
				panel.add("Center", (Canvas) browser);
				browser.loadURL("www.sample-portal.example");
			}
		});
	}

	public void actionPerformed(ActionEvent evt) {
		LiveZonePanel[] panels = api.getInstances(getIdentification());

		// Only the first existing instance is activated, so repeated menu picks reuse it instead
		// of opening more pages.
		if (panels.length > 0) {
			api.activate(panels[0]);
		} else {
			((ChatLive) api.create(getIdentification(), null)).showPage();
		}
	}

	public void initialize(boolean isNew, Hashtable settings) {
		api.add(this);
	}

	public void close() {
		api.setConfiguration(getIdentification(), "<test>craparoo</test>");
		api.remove(this);
	}
}
