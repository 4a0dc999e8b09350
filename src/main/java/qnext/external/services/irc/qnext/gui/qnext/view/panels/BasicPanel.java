package qnext.external.services.irc.qnext.gui.qnext.view.panels;

import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import qnext.external.services.common.gui.skin.SkinDefinition;
import qnext.external.services.common.gui.skin.SkinNode;
import qnext.external.services.irc.qnext.core.server.ServerRegistry.ServerGroup;
import qnext.external.services.irc.qnext.core.server.ServerRegistry.ServerInfo;
import qnext.external.services.irc.qnext.core.session.SessionData;
import qnext.external.services.irc.qnext.gui.qnext.common.IrcFormSkin;
import qnext.external.services.irc.qnext.gui.qnext.dialogs.servers.ServerListDialog;

/**
 * The server page of the settings: the network (group) and server chosen from the known ones,
 * the host, port and password of the server, Add and Edit of a server, and whether the client
 * connects at once.
 */
public class BasicPanel extends SkinNode {
	private static final IrcFormSkin SKIN = new IrcFormSkin("Basic");
	private InstanceComboBox group, server;
	private InstanceTextField host, port, password;
	private InstanceCheckBox autostart;
	private InstanceButton add, edit;

	protected SkinDefinition getDefinition() {
		return SKIN;
	}

	protected void initComponents() {
		String p = SKIN.getKeyPrefix();
		group = (InstanceComboBox) findComponent(p + "ComboBox.Group");
		server = (InstanceComboBox) findComponent(p + "ComboBox.Server");
		host = (InstanceTextField) findComponent(p + "TextField.Host");
		port = (InstanceTextField) findComponent(p + "TextField.Port");
		password = (InstanceTextField) findComponent(p + "TextField.Password");
		autostart = (InstanceCheckBox) findComponent(p + "CheckBox.Autostart");
		add = (InstanceButton) findComponent(p + "Button.Add");
		edit = (InstanceButton) findComponent(p + "Button.Edit");
	}

	/**
	 * Lists the servers of the chosen network in the server combo, and shows the host, port and
	 * password of the chosen server.
	 */
	public void bindServers(final SessionData servers) {
		group.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				server.removeAllItems();
				for (Iterator g = servers.groupIterator(); g.hasNext();) {
					ServerGroup each = (ServerGroup) g.next();
					if (each.getName().equals(group.getSelectedItem())) {
						for (Iterator s = each.serverIterator(); s.hasNext();) {
							server.addItem(s.next());
						}
					}
				}
			}
		});
		server.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ServerInfo chosen = (ServerInfo) server.getSelectedItem();
				if (chosen != null) {
					host.setText(chosen.getHost());
					port.setText(chosen.getPort());
					password.setText(chosen.getPassword());
				}
			}
		});
	}

	/** Add opens the server editor for a new server, Edit for the chosen one. */
	public void bindEditor(final ServerListDialog editor) {
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editor.addServer();
			}
		});
		edit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (server.getSelectedItem() != null) {
					editor.editServer((ServerInfo) server.getSelectedItem());
				}
			}
		});
	}

	public InstanceComboBox getGroupCombo() {
		return group;
	}

	public InstanceComboBox getServerCombo() {
		return server;
	}

	public InstanceTextField getHostField() {
		return host;
	}

	public InstanceTextField getPortField() {
		return port;
	}

	public InstanceTextField getPasswordField() {
		return password;
	}

	public InstanceCheckBox getAutostartCheckBox() {
		return autostart;
	}
}
