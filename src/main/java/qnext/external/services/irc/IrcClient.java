/*
 * Runs the IRC client inside a zone. initializeClient loads the skin frame and builds the merged
 * settings, then the chat panel and its ChatContext, then the IrcContext engine with its modules
 * and dialogs, and finally connects if a host is set. Settings come from the account folder first,
 * and the zone's non-empty host, port, password and default channel replace the user's values. The
 * dialogs report back through this class's listener methods, which push changes into the engine
 * and the DCC handler. closeClient shuts the engine down and saves the settings and aliases.
 */
package qnext.external.services.irc;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

import com.zalrelix.audio.SoundEffects;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcContext;
import qnext.external.services.irc.core.IrcEvent;
import qnext.external.services.irc.core.IrcSession;
import qnext.external.services.irc.core.command.CommandModule;
import qnext.external.services.irc.core.module.IrcModule;
import qnext.external.services.irc.qnext.alias.AliasConfig;
import qnext.external.services.irc.qnext.alias.AliasXmlWriter;
import qnext.external.services.irc.qnext.alias2.AliasCommand;
import qnext.external.services.irc.qnext.alias2.AliasRegistry;
import qnext.external.services.irc.qnext.config.IrcConfigWriter;
import qnext.external.services.irc.qnext.config2.IrcConfig;
import qnext.external.services.irc.qnext.core.properties.PropertyStore;
import qnext.external.services.irc.qnext.core.server.ServerRegistry.ServerInfo;
import qnext.external.services.irc.qnext.dcc.DccTransferHandler;
import qnext.external.services.irc.qnext.gui.ChatContext;
import qnext.external.services.irc.qnext.gui.qnext.client.favorites.FavoritesDialog;
import qnext.external.services.irc.qnext.gui.qnext.client.notifylist.NotifyListDialog;
import qnext.external.services.irc.qnext.gui.qnext.common.KIRCClientConfiguration;
import qnext.external.services.irc.qnext.gui.qnext.config.IrcPropertiesDialog;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.DccSettingsListener;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.editor.FileFiltersGui;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.editor.FileFiltersSettings;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.general.GeneralDccSettings;
import qnext.external.services.irc.qnext.gui.qnext.dialog.view.FavoritesListPanel;
import qnext.external.services.irc.qnext.gui.qnext.logging.ChatLog;
import qnext.external.services.irc.qnext.gui.qnext.ignore.IgnoreGui;
import qnext.external.services.irc.qnext.gui.qnext.logging.LoggingGui;
import qnext.external.services.irc.qnext.gui.qnext.logging.LoggingSettings;
import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyDialog;
import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyEntry;
import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyHandler;
import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyListener;
import qnext.external.services.irc.qnext.gui.qnext.options.perform.PerformGui;
import qnext.external.services.irc.qnext.gui.qnext.panels.favorites.view.FavoritesListener;
import qnext.external.services.irc.qnext.gui.qnext.skin.ui.ChatPanel;
import qnext.external.services.irc.qnext.ignore.IgnoreList;
import qnext.external.services.irc.qnext.messages.MessageResources;
import qnext.external.services.irc.qnext.notify.NotifyManager;
import qnext.external.services.irc.qnext.perform.AutoPerform;
import qnext.external.services.lib.external.util.xml.XmlUtil;
import qnext.external.services.util.logging.ErrorLogger;
import qnext.services.DefaultClient;
import qnext.services.api.BroadcastNode;

/**
 * The IRC client of a zone (PLIRCCLNT): the user's IRC settings (from the account's folder) with
 * the zone's server and channel over them, the client's panel, and the IRC engine with its
 * modules (ignore list, notify list, auto-perform, aliases, DCC). It connects to the zone's server
 * and joins its channel when the zone names one.
 */
public class IrcClient extends DefaultClient implements ChatPanel.Listener, NotifyHandler, DccSettingsListener {
	/**
	 * Holds the merged settings. Most builders in startEngine read their sections from it, and
	 * both closeClient and the notify command save it.
	 */
	private KIRCClientConfiguration config;
	private ChatPanel chatPanel;
	private ChatContext chat;
	private IrcContext irc;
	private DccTransferHandler dcc;
	private NotifyManager notifyManager;
	private NotifyListDialog notifyList;
	private FavoritesDialog favorites;
	private IgnoreGui ignoreGui;
	private NotifyDialog notifyGui;
	private FileFiltersGui fileFiltersGui;
	private LoggingGui loggingGui;
	private PerformGui performGui;
	private IrcPropertiesDialog properties;
	/**
	 * The user's IRC settings file inside the account folder. Aliases are read from it at start
	 * and written into it on close, and chat logs go into a logs folder beside it.
	 */
	private File configFile;

	public String getName() {
		return "IRC Client";
	}

	public String getIdentification() {
		return "PLIRCCLNT";
	}

	public String getVersion() {
		return "1.00.00";
	}

	public Dimension getMinimumSize() {
		return new Dimension(320, 200);
	}

	public boolean requiresConnection() {
		return false;
	}

	public boolean initializeClient(BroadcastNode broadcastNode, JPanel component, PeerServiceDescriptor descriptor) {
		super.initializeClient(broadcastNode, component, descriptor);
		try {
			IrcConfiguration.loadTexts(api.skin, this);
			// The frame is loaded only if absent. A failed load makes the client report failure
			// before any settings are read.
			if (!api.skin.getUtility().frameExists("PLIRCCLNT")
					&& api.skin.loadSkinExtension(this, "qnext/external/services/irc/PLIRCCLNT.xml", "qnext/external/services/irc") == null) {
				return false;
			}
			// The order matters: the panel and ChatContext need the loaded config, startEngine
			// uses chat and chatPanel, and connect needs the engine that startEngine builds.
			loadSettings(descriptor.getData());
			chatPanel = new ChatPanel(api.skin, api.skin.getSkinFrame(1), component, this);
			PropertyStore store = (PropertyStore) config.getProperties();
			chat = new ChatContext(chatPanel, api.skin, api, api.skin.getSkinFrame(1), store, config.getDisplaySettings());
			chatPanel.setContext(chat);
			startEngine(store);
			connect(store);
			return true;
		} catch (Exception e) {
			// Any failure during set-up is logged and reported as false, and the fields after the
			// failing step stay unset.
			ErrorLogger.log(e, ErrorLogger.LogLevel.ERROR);
			return false;
		}
	}

	/** The user's settings from the account folder, then the zone's settings over them. */
	private void loadSettings(String zoneData) throws Exception {
		String directory = api.getAccountPath();
		config = new KIRCClientConfiguration();
		config.loadDefaults();
		// the folder that holds the accounts' folders, which the uid names
		config.initClientData(new File(directory).getParent(), api.getClientName(), api.getClientThreadID());
		config.loadFromDirectory(directory);
		// This save runs before the zone's values are applied, so the zone's server values are not
		// part of this write.
		config.saveToDirectory(directory);
		configFile = new File(directory + File.separatorChar + IrcConfig.getInstance().getUserDirName(),
				IrcConfig.getInstance().getConfigFileName());
		// Only data that starts with '<' after trimming is parsed as XML; null, empty or other
		// text leaves the user's settings unchanged. A zone value replaces the user's one only
		// when it is non-empty, so a zone with just a host keeps the user's own port and password.
		if (zoneData != null && zoneData.trim().startsWith("<")) {
			Element zone = XmlUtil.parse(zoneData).getDocumentElement();
			PropertyStore zoneSettings = new PropertyStore();
			zoneSettings.readFromElement(zone);
			String[] keys = { "host", "port", "password", "defaultchannel" };
			for (int i = 0; i < keys.length; i++) {
				String value = zoneSettings.get(keys[i]);
				if (value != null && value.length() > 0) {
					config.getProperties().setProperty(keys[i], value);
				}
			}
		}
		config.applyDefaults();
		if (configFile.exists()) {
			// Aliases are loaded only when the saved file has exactly one IRCAliases element. With
			// none or several, the registry is left as it is.
			Element saved = XmlUtil.parse(new String(java.nio.file.Files.readAllBytes(configFile.toPath()), "UTF-8")).getDocumentElement();
			if (saved.getElementsByTagName("IRCAliases").getLength() == 1) {
				AliasRegistry.getInstance().putAll(new AliasConfig(saved).getAliases());
			}
		}
	}

	private void startEngine(PropertyStore store) {
		// The notifier beeps, and the event notifier plays the sound effect named by each event.
		irc = new IrcContext(new IrcContext.Notifier() {
			public void alert() {
				Toolkit.getDefaultToolkit().beep();
			}
		}, chatPanel, new IrcContext.Services() {
			public IrcContext.EventNotifier getEventNotifier() {
				return new IrcContext.EventNotifier() {
					public void fire(String name) {
						SoundEffects.play(name);
					}
				};
			}
		});
		irc.setMessageSource(MessageResources.getInstance());
		// Copies the identity and login values from the merged store into the engine before any
		// module is added.
		String[] keys = { "qnextdir", "qnextuid", "qnextnick", "nick", "alternatenick", "name", "invisible" };
		for (int i = 0; i < keys.length; i++) {
			irc.setProperty(keys[i], store.get(keys[i]));
		}

		IgnoreList ignoreList = new IgnoreList(irc);
		irc.addModule(ignoreList);
		notifyManager = new NotifyManager(irc);
		notifyList = new NotifyListDialog(api.skin);
		notifyManager.setListener(notifyList);
		favorites = new FavoritesDialog(api.skin);
		favorites.addItem(config.getSessionSettings().getServers());
		favorites.addListener(new FavoritesListener() {
			public void setListPanel(FavoritesListPanel panel) {
			}

			/** Connects to the favourite's server, "host:port", as the user of the settings. */
			public void favoriteOpened(String label, String address, String username) {
				// The port is whatever follows the last colon, so 'host:7000' gives host 'host'
				// and port '7000'. The saved password is used only when the host is found among
				// the saved servers; otherwise it is empty. No channel is joined.
				int colon = address.lastIndexOf(':');
				String host = address.substring(0, colon);
				ServerInfo server = config.getSessionSettings().getServers().findByHost(host);
				connect((PropertyStore) config.getProperties(), host, address.substring(colon + 1), server == null ? "" : server
						.getPassword(), "");
			}
		});
		irc.addModule(notifyManager);
		AutoPerform perform = new AutoPerform(irc);
		perform.setServer(config.getSessionSettings().getServers());
		perform.setSettings(config.getUserSettings().getPerformSettings());
		irc.addModule(perform);
		performGui = new PerformGui(api.skin);
		performGui.setServers(config.getSessionSettings().getServers());
		performGui.setConfiguration(config.getUserSettings().getPerformSettings());
		performGui.addHandler(perform);
		// Registers the alias and notify commands on each session the engine registers. It also
		// keeps the chat's connection state in step: any message marks the server connected, and a
		// sign-off marks it disconnected.
		irc.addModule(new IrcModule(irc) {
			public void register(IrcSession session, Boolean status) {
				session.registerModule(new AliasCommand(context));
				session.registerModule(new NotifyCommand(context));
			}

			public void onMessage(IrcEvent event) {
				chat.connectionChanged(event.getServerName(), true);
			}

			public void onSignOff(IrcEvent event) {
				chat.connectionChanged(event.getServerName(), false);
			}
		});
		// Must exist before generalSettingsChanged below, which hands the DCC settings to it.
		dcc = new DccTransferHandler(irc, irc.getTransferManager());
		dcc.initialize(api.skin, api, component);
		irc.setDccRequestHandler(dcc);

		ignoreGui = new IgnoreGui(api.skin);
		ignoreGui.setConfiguration(config.getCommandSettings());
		ignoreGui.addListener(ignoreList);
		notifyGui = new NotifyDialog(api.skin);
		notifyGui.setConfiguration(config.getServerSettings());
		notifyGui.addListener(notifyManager);
		notifyGui.addListener(this);
		fileFiltersGui = new FileFiltersGui(api.skin);
		fileFiltersGui.setConfiguration(config.getPluginSettings());
		fileFiltersGui.setVariableReplacer(dcc);
		fileFiltersGui.addListener(this);
		// Applies the stored general DCC settings once at start. Later changes arrive through this
		// same method from the dialogs.
		generalSettingsChanged(config.getPluginSettings().getSettings().getGeneral());
		loggingGui = new LoggingGui(api.skin);
		// Logging starts from LoggingSettings.defaults() rather than from the loaded config. The
		// same object is shared by the GUI and the ChatLog.
		LoggingSettings logging = LoggingSettings.defaults();
		loggingGui.setSettings(logging);
		loggingGui.setConfiguration(logging);
		ChatLog log = new ChatLog(new File(configFile.getParentFile(), "logs"), logging);
		loggingGui.setLogTarget(config.getSessionSettings().getServers());
		loggingGui.addListener(log);
		chat.setLog(log);
		// Wiring of the transfer dialog is deferred to the Swing event thread. Its options action
		// opens the properties dialog at the DCC page, building the dialog on first use.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dcc.getTransferDialog().setStatusObserver(chat.getStatusObserver());
				dcc.getTransferDialog().setRequestHandler(dcc);
				dcc.getTransferDialog().setOptionsAction(new Runnable() {
					public void run() {
						getPropertiesDialog().showDcc();
					}
				});
			}
		});
	}

	private void connect(PropertyStore store) {
		String host = store.get("host");
		// No host means no connection at start. The client still runs unconnected, since
		// requiresConnection returns false.
		if (host == null || host.length() == 0) {
			return;
		}
		connect(store, host, store.get("port"), store.get("password"), store.get("defaultchannel"));
	}

	/** Connects to the server as the user of the settings, and joins the channel if there is one. */
	private void connect(PropertyStore store, String host, String portText, String password, String channel) {
		// A port that is null, empty or not a number falls back to 6667, so '6697' gives 6697 and
		// 'abc' gives 6667.
		int port;
		try {
			port = Integer.parseInt(portText);
		} catch (NumberFormatException e) {
			port = 6667;
		}
		// The invisible flag is true only for the text 'true' in any letter case; null or other
		// text gives false.
		irc.connect(host, port, password, store.get("nick"), store.get("alternatenick"), store.get("qnextnick"), store.get("name"),
				Boolean.valueOf(store.get("invisible")).booleanValue(), channel, "");
	}

	/** The IRC settings dialog of the client. */
	public IrcPropertiesDialog getPropertiesDialog() {
		// Built once and reused. The parent is the JFrame above the client's component, or null if
		// there is none. Its apply action re-applies the general DCC settings and pushes the
		// invisible property into the engine.
		if (properties == null) {
			properties = new IrcPropertiesDialog(api.skin, (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, component),
					config, ignoreGui, notifyGui, fileFiltersGui, loggingGui, new Runnable() {
						public void run() {
							generalSettingsChanged(config.getPluginSettings().getSettings().getGeneral());
							irc.setProperty("invisible", config.getProperties().getProperty("invisible"));
						}
					});
			properties.setPerformGui(performGui);
		}
		return properties;
	}

	public void panelAction(String action) {
		// Action names other than these four are ignored.
		if ("Settings".equals(action)) {
			getPropertiesDialog().show();
		} else if ("Favorites".equals(action)) {
			// with the servers saved since
			favorites.addItem(config.getSessionSettings().getServers());
			favorites.showDialog();
		} else if ("Notify".equals(action)) {
			notifyList.showDialog();
		} else if ("Transfers".equals(action)) {
			dcc.getTransferDialog().setVisible(true);
		}
	}

	/** The notify list as the user popup menu asks about it. */
	public void settingsChanged(NotifyListener settings) {
		// Nicks go into a set, so duplicate entries count once. Notify is on for any mode but
		// NOTIFY_OFF.
		Set nicks = new HashSet();
		for (Iterator it = settings.getEntries().iterator(); it.hasNext();) {
			nicks.add(((NotifyEntry) it.next()).getNick());
		}
		irc.setNotifyList(nicks, settings.getNotifyMode() != NotifyListener.NOTIFY_OFF);
	}

	public void generalSettingsChanged(GeneralDccSettings settings) {
		// An empty address is passed when the local address is not to be used.
		irc.setProperty("dcclocaladdress", settings.isUseLocalAddress() ? settings.getLocalAddress() : "");
		dcc.setDccSettings(settings);
	}

	public void fileFiltersChanged(FileFiltersSettings settings) {
		dcc.setTransferRules(settings);
	}

	public void closeClient() {
		// The engine stops before the settings and aliases are saved, and only then are the
		// dialogs and the panel released.
		super.closeClient();
		irc.shutdown();
		config.save();
		saveAliases();
		dcc.closeDialog();
		notifyList.dispose();
		favorites.dispose();
		chatPanel.dispose(component);
	}

	/** Keeps the aliases in the settings file, beside the settings. */
	private void saveAliases() {
		try {
			Element root = configFile.exists() ? XmlUtil.parse(new String(java.nio.file.Files.readAllBytes(configFile.toPath()), "UTF-8"))
					.getDocumentElement() : IrcConfigWriter.createRoot();
			AliasXmlWriter.appendAliases(AliasRegistry.getInstance().getEntries(), root);
			IrcConfigWriter.writeToFile(root, configFile);
		} catch (Exception e) {
			ErrorLogger.log(e, ErrorLogger.LogLevel.WARNING);
		}
	}

	/**
	 * /notify nick and /unnotify nick: adds the nick to the notify list or takes it away, as the
	 * user popup menu offers it.
	 */
	private class NotifyCommand extends CommandModule {
		NotifyCommand(IrcContext context) {
			super(context);
		}

		protected void handleCommand(final IrcSession session, String command, final String[] words, String[] args) {
			// Only notify and unnotify with at least one word after the command are handled here,
			// with words[1] as the nick. Everything else, including a bare notify, goes to the
			// default handling.
			if (("notify".equals(command) || "unnotify".equals(command)) && words.length > 1) {
				final boolean add = "notify".equals(command);
				// The notify entries and dialog are changed on the Swing event thread. Each time,
				// the new list is applied through the dialog and then saved.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						List entries = config.getServerSettings().getSettings().getEntries();
						NotifyEntry entry = new NotifyEntry(words[1], "", false, false, false);
						// Adding skips a nick the list already contains, and removing a nick that
						// is absent changes nothing.
						if (add && !entries.contains(entry)) {
							entries.add(entry);
						} else if (!add) {
							entries.remove(entry);
						}
						notifyGui.applySettings();
						config.save();
					}
				});
			} else {
				super.handleCommand(session, command, words, args);
			}
		}
	}
}
