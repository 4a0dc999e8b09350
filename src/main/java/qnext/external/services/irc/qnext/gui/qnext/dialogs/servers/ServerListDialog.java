package qnext.external.services.irc.qnext.gui.qnext.dialogs.servers;

import com.zalrelix.skin.SkinDialog;

import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;

import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.irc.qnext.core.server.ServerRegistry;
import qnext.external.services.irc.qnext.core.server.ServerRegistry.ServerGroup;
import qnext.external.services.irc.qnext.core.server.ServerRegistry.ServerInfo;
import qnext.external.services.irc.qnext.data.servers.model.ServerEntry;
import qnext.external.services.irc.qnext.gui.qnext.connectionedit.ConnectionEditDialog;
import qnext.external.services.irc.qnext.gui.qnext.serverconfig.ServerSettingsController;
import qnext.services.api.SkinAPI;

/**
 * Adds and edits the servers of the settings' server list through the server edit dialog; a new
 * server goes to the network chosen for it, an edited one takes the place of the old.
 */
public class ServerListDialog implements SkinComponent {
	private final ServerSettingsController settings;
	private final ConnectionEditDialog editor;
	private ServerInfo edited;

	public ServerListDialog(SkinAPI skinApi, SkinDialog owner, ServerSettingsController settings) {
		this.settings = settings;
		this.editor = new ConnectionEditDialog(skinApi, owner, this);
	}

	/** True when a server of the list has that address. */
	public boolean containsAddress(String address) {
		return settings.getServers().findByHost(address) != null;
	}

	private DefaultComboBoxModel networks() {
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		model.addElement("All");
		for (Iterator it = settings.getServers().groupIterator(); it.hasNext();) {
			model.addElement(((ServerGroup) it.next()).getName());
		}
		return model;
	}

	/** Opens the edit dialog for a new server. */
	public void addServer() {
		edited = null;
		editor.setNetworkModel(networks());
		editor.loadEntry(new ServerEntry("", "", "All", "6667", ""));
	}

	/** Opens the edit dialog for a server of the list. */
	public void editServer(ServerInfo server) {
		edited = server;
		editor.setNetworkModel(networks());
		editor.loadEntry(new ServerEntry(server.getName(), server.getHost(), server.getGroupName(), server.getPort(),
				server.getPassword()));
	}

	public ConnectionEditDialog getEditor() {
		return editor;
	}

	/** The edit dialog confirmed its values: the server goes into the list, in place of the edited one. */
	public void onConfirm() {
		String network = editor.getNetwork().toString();
		ServerRegistry servers = settings.getServers();
		if (edited != null) {
			servers.remove(edited);
		}
		ServerInfo server = servers.createServer(editor.getServer(), editor.getAddress(), editor.getPort(), network,
				editor.getPassword());
		servers.register(network, server);
		settings.showServer(server);
	}

	/** The edit dialog was cancelled: it closes, and the list stays as it was. */
	public void onCancel() {
		editor.showDialog(false);
	}
}
