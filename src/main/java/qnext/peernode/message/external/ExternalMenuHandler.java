/*
 * Handles the mouse and menu actions for one protocol's on-screen indicator. A popup trigger reads
 * the component's "ProtocolValue" client property and stores it in protocolValue. It then builds a
 * skinned popup from the first client the protocol manager returns for that value. Menu selections
 * come back through actionPerformed, which turns the selected item into an action id and hands it
 * to performAction together with the stored value. performAction either calls the client or opens
 * one of three dialogs held in static fields. A left click skips the menu and opens the protocol's
 * control panel.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.InstanceMenu;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.SkinMenu;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ExternalMenuHandler extends MouseAdapter implements ActionListener {
	public static final int ACTION_CONNECT = 1;
	public static final int ACTION_DISCONNECT = 2;
	public static final int ACTION_RECEIVE = 3;
	public static final int ACTION_ADD_FRIEND = 4;
	public static final int ACTION_AUTHORIZATION = 5;
	public static final int ACTION_PERMISSIONS = 6;
	public static final int ACTION_STATUS = 7;
	public static final int ACTION_PROPERTIES = 1000;

	/**
	 * These dialogs are shared by every handler instance and are created on first use by the
	 * synchronized update methods below.
	 */
	protected static ExternalAuthorizeDialog clientMenu = null;
	protected static ProtocolAddDialog serverMenu = null;
	protected static ProtocolAuthDialog contactMenu = null;

	public ExternalMenuHandler(ExternalProtocolManager owner) {
		this.owner = owner;
	}

	/**
	 * Swing reports the popup trigger on press on some platforms and on release on others, so both
	 * events are checked.
	 */
	public void mousePressed(MouseEvent e) {
		handlePopupTrigger(e);
	}

	public void mouseReleased(MouseEvent e) {
		handlePopupTrigger(e);
	}

	public void mouseClicked(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			// Unlike showPopup, this read has no catch, so a component without an Integer
			// "ProtocolValue" property throws here.
			int value = ((Integer) ((JComponent) e.getComponent()).getClientProperty("ProtocolValue")).intValue();
			openControlPanel(value);
		}
	}

	private void handlePopupTrigger(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopup(e);
		}
	}

	private SkinPopupMenu buildPopupMenu(int value) {
		SkinMenu im = owner.getPeerMenuApi().skin.getSkin().skinMenu;
		SkinPopupMenu popup = new SkinPopupMenu();
		im.initializePopup(popup);

		Object[] clients = owner.getClients(value);
		boolean hasItems = (clients.length > 0);
		// Only a protocol state of 0 counts as disconnected; every other state gets the Connect
		// item instead.
		boolean disconnected = (owner.getProtocolState(value) == 0);

		if (hasItems) {
			if (disconnected) {
				im.constructMenuItem("Menu.Protocol.Server.Disconnect", "???", this, popup, ACTION_DISCONNECT);
			} else {
				im.constructMenuItem("Menu.Protocol.Server.Connect", "???", this, popup, ACTION_CONNECT);
			}
		}

		// The queued-message item, the three management items and the status submenu appear only
		// when a client exists and the state is 0.
		if (disconnected && hasItems) {
			ExternalClient client = (ExternalClient) clients[0];
			if (client.serverStore.size() > 0) {
				im.constructMenuItem("Menu.Protocol.Server.Receive", "???", this, popup, ACTION_STATUS);
			}

			im.addSeparator(popup);

			im.constructMenuItem("Menu.Protocol.Server.Add.Friend", "???", this, popup, ACTION_RECEIVE);
			im.constructMenuItem("Menu.Protocol.Server.Authorization", "???", this, popup, ACTION_ADD_FRIEND);
			im.constructMenuItem("Menu.Protocol.Server.Permissions", "???", this, popup, ACTION_AUTHORIZATION);

			im.addSeparator(popup);

			InstanceMenu iMenu = im.constructMenu("Menu.Protocol.Server.Status", "???");

			// The client fills the status submenu itself. Those item ids reach performAction
			// through the 1000 offset.
			client.addMenuItems(iMenu);
			popup.add(iMenu);
		}

		// This keeps a leading separator off the menu when nothing was added above Properties.
		if (im.countMenuItems(popup) > 0) {
			im.addSeparator(popup);
		}

		im.constructMenuItem("Menu.Protocol.Server.Properties", "???", this, popup, ACTION_PERMISSIONS);

		return popup;
	}

	private void showPopup(MouseEvent e) {
		try {
			// The value is kept in a field because actionPerformed gets no component and needs it
			// later.
			protocolValue = ((Integer) ((JComponent) e.getComponent()).getClientProperty(
					"ProtocolValue")).intValue();

			SkinPopupMenu popup = buildPopupMenu(protocolValue);
			if (popup != null && e.getComponent().isVisible()) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Being synchronized, the dialog is created only once. It is built with the peer menu API of
	 * the first client and reused for all later clients.
	 */
	protected static synchronized void updateClientMenu(ExternalClient client) {
		if (clientMenu == null) {
			clientMenu = new ExternalAuthorizeDialog(client.getPeerMenuApi());
		}

		clientMenu.open(client);
	}

	private void openControlPanel(int value) {
		// Values that match none of the four protocol constants do nothing.
		switch (value) {
		case ExternalClient.AIM:
			owner.getPeerMenuApi().showControlPanel("EXTERNAL_AIM");
			break;
		case ExternalClient.ICQ:
			owner.getPeerMenuApi().showControlPanel("EXTERNAL_ICQ");
			break;
		case ExternalClient.MSN:
			owner.getPeerMenuApi().showControlPanel("EXTERNAL_MSN");
			break;
		case ExternalClient.YAHOO:
			owner.getPeerMenuApi().showControlPanel("EXTERNAL_YAHOO");
			break;
		}
	}

	public static synchronized void updateServerMenu(ExternalProtocolManager owner, ExternalClient client) {
		if (serverMenu == null) {
			serverMenu = new ProtocolAddDialog(owner);
		}

		serverMenu.showFor(client);
	}

	public static synchronized void updateContactMenu(ExternalClient client, ExternalUserInfo userInfo) {
		if (contactMenu == null) {
			contactMenu = new ProtocolAuthDialog(client.getPeerMenuApi().skin);
		}

		contactMenu.open(client, userInfo);
	}

	/**
	 * If the protocol has a client with queued messages, the first one is removed and sent.
	 * Otherwise the protocol's control panel opens.
	 */
	public void activateItem(int value) {
		Object[] clients = owner.getClients(value);
		ExternalClient client = null;

		if (clients.length > 0) {
			client = (ExternalClient) clients[0];
		}

		if (client == null) {
			performAction(ACTION_PERMISSIONS, value);
		} else {
			if (client.serverStore.size() == 0) {
				performAction(ACTION_PERMISSIONS, value);
			} else {
				ExternalMessage item = client.serverStore.get(0);
				// The message is taken out of the queue before send() runs.
				client.serverStore.remove(item);
				item.send();
			}
		}
	}

	public void performAction(int cmd, int value) {
		Object[] clients = owner.getClients(value);
		ExternalClient client = null;

		if (clients.length > 0) {
			client = (ExternalClient) clients[0];

			// ids from the status submenu are offset by 1000
			if (cmd >= ACTION_PROPERTIES) {
				client.setState(cmd - ACTION_PROPERTIES, null);
				return;
			}
		}

		// With no client, only ACTION_PERMISSIONS has an effect. An id of 1000 or more then
		// matches no case and is ignored.
		switch (cmd) {
		case ACTION_CONNECT:
			if (client != null) {
				client.connect(false);
			}
			break;
		case ACTION_DISCONNECT:
			if (client != null) {
				client.disconnect();
			}
			break;
		case ACTION_RECEIVE:
			if (client != null) {
				updateServerMenu(owner, client);
			}
			break;
		case ACTION_ADD_FRIEND:
			if (client != null) {
				updateClientMenu(client);
			}
			break;
		case ACTION_PERMISSIONS:
			openControlPanel(value);
			break;
		case ACTION_STATUS:
			if (client != null) {
				// The client's own protocol is passed, not the value that came in.
				activateItem(client.getProtocol());
			}
			break;
		}
	}

	public void actionPerformed(ActionEvent command) {
		// The skin menu maps the clicked item back to the id it was built with. For example,
		// Properties was built with 6, so it opens the control panel.
		performAction(owner.getPeerMenuApi().skin.getSkin().skinMenu.getMenuItemID((InstanceMenuItem) command.getSource()), protocolValue);
	}

	private ExternalProtocolManager owner;
	/**
	 * This stays 0 until the first popup has been shown.
	 */
	private int protocolValue = 0;
}
