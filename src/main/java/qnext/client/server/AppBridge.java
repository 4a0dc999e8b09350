/*
 * Implements the skin library's application callbacks for the server process, turning each skin
 * request into calls on the QNextServer held in app and on its native link. Window registration
 * stores a native handle in each SkinWindow's userReference, and the region, flash and unregister
 * calls read it back from there. Command tokens from skins arrive through parseAction and go to
 * handleCommand, which dispatches on the second token to frames, trees, the control panel or the
 * browser launcher. initializeRegistry maps skin XML files to aliases, and getControlPaneBridge
 * builds the pane behind an alias. Two state strings, one for the friend selection and one for the
 * main console, feed both synchronizeState and evaluateState.
 */
package qnext.client.server;

import com.zalrelix.skin.ApplicationBridge;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinControlPaneBridge;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinRegisteredFrame;
import com.zalrelix.skin.SkinRegistry;
import com.zalrelix.skin.SkinWindow;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.border.Border;

import qnext.client.DisplayOptions;
import qnext.client.ServerCloseDialog;
import qnext.client.controlpane.AboutPane;
import qnext.client.controlpane.AccountCreatePane;
import qnext.client.controlpane.AccountLabelsBridge;
import qnext.client.controlpane.AccountStateControlPane;
import qnext.client.controlpane.AddAccountControlPane;
import qnext.client.controlpane.AddPeerBridge;
import qnext.client.controlpane.ConnectionBridge;
import qnext.client.controlpane.DictionaryBridge;
import qnext.client.controlpane.FeedbackPane;
import qnext.client.controlpane.HardwareBridge;
import qnext.client.controlpane.LogonBridge;
import qnext.client.controlpane.NewsControlPane;
import qnext.client.controlpane.ConfirmBridge;
import qnext.client.controlpane.ProxySettingsBridge;
import qnext.client.controlpane.RemoveAccountControlPane;
import qnext.client.controlpane.RemovePasswordBridge;
import qnext.client.controlpane.SearchControlPane;
import qnext.client.controlpane.SettingsBridge;
import qnext.client.controlpane.SkinPickerControlPane;
import qnext.client.controlpane.TellFriendControlPane;
import qnext.client.controlpane.ThrottleControlPane;
import qnext.client.controlpane.UserSearchPane;
import qnext.client.dialog2.ConfirmDialog;
import qnext.client.dialog2.InsetComponent;
import qnext.client.dialog2.InsetContainer;
import qnext.client.implement.PeerNodeMenu;
import qnext.client.update.NewsPanel;
import qnext.client.update.VersionUpdateBridge;
import qnext.client.user.ClientTreeNode;

public class AppBridge implements ApplicationBridge
{
	/**
	 * Pairs of a placeholder token and the key passed to serverNotifier.getUrl. A browser request
	 * whose whole joined URL equals a token, ignoring case, is replaced by the URL stored under
	 * that key.
	 */
	private static String     urlPlaceholders[][] = {
	{ "%QNURL_SKINCHOOSER%", "URLSC" },
	{ "%QNURL_DICTIONARY%",  "URLDC" },
	{ "%QNURL_SERVER_NEWS%", "URLSU" },
	{ "%QNURL_CONTENTS%",    "URLQC" },
	{ "%QNURL_README%",      "URLRM" },
	{ "%QNURL_QNEXT%",       "URLQN" },
	{ "%QNURL_AD%",          "URLSA" },
	{ "%QNURL_FIREWALL%",    "URLFW" }
	};
	
	/**
	 * The server every callback delegates to. It is set once in the constructor, so each method
	 * assumes it is non-null.
	 */
	private QNextServer       app = null;
	private JDialog           dialog = null;
	private Object            stateLock = null;
	
	public AppBridge(QNextServer app)
	{
		this.app = app;
	}
	
	public void applicationClose()
	{
		// Passes false to stopQnext, while applicationRestart passes true. In both cases the
		// process exits with status 0 afterwards.
		app.stopQnext(false);

		System.exit(0);
	}
	
	public void applicationRestart()
	{
		// Hides the UI and closes all sessions before stopping, so nothing is left visible or open
		// while the server shuts down.
		app.qnextClient.hideApplication();
		
		app.sessionRegistry.closeAll();
		
		synchronized (this)
		{
			try
			{
				// Pauses up to 600 ms so the closing sessions can finish. It wakes sooner only if
				// another thread notifies this object. An interrupt ends the wait early and is
				// ignored.
				this.wait(600);
			}
			catch (InterruptedException förlorade)
			{
			}
		}

		app.stopQnext(true);

		System.exit(0);
	}
	
	/**
	 * addListener and registerDetectListener are the same callback under two names. Each call
	 * starts a new detection run for the given listener.
	 */
	public void addListener(FormatDetector.DetectListener listener) { startFormatDetection(listener); }
	public void registerDetectListener(FormatDetector.DetectListener listener) { startFormatDetection(listener); }
	/**
	 * The skin's command entry point. All dispatching happens in handleCommand.
	 */
	public void parseAction(InstanceQuery instance, String commands[], int length) { handleCommand(instance, commands, length); }

	public void startFormatDetection(FormatDetector.DetectListener listener)
	{
		// A fresh FormatDetector is made on each call, so overlapping runs each report only to
		// their own listener.
		new FormatDetector(listener).runDetection();
	}

	public void applicationBrowser(String parameters[], int length)
	{
		String      url = "";
		
		for (int i = 2; i < length; i++)
		{
			url = url + parameters[i];
			if (i < length - 1)
				url = url + ":";
		}
		// Only an exact match of the whole joined string is substituted. A placeholder embedded
		// inside a longer URL passes through unchanged.
		for (int i = 0; i < urlPlaceholders.length; i++)
			if (url.equalsIgnoreCase(urlPlaceholders[i][0]))
			{
				url = app.serverNotifier.getUrl(urlPlaceholders[i][1]);
				break;
			}
		
		app.nativeLink.activateBrowser(url);
	}
	
	public void applicationResource(String parameters[], int length)
	{
		// Uses the same index-2 colon join as applicationBrowser, but does no placeholder lookup.
		String      url = "";
		
		for (int i = 2; i < length; i++)
		{
			url = url + parameters[i];
			if (i < length - 1)
				url = url + ":";
		}

		app.nativeLink.activateResource(url);
	}
	
	public void setWindowRegion(SkinWindow window, int regions[][])
	{
		// userReference holds the Integer native handle stored by registerWindow. When it is null
		// the window is not registered, and the call is skipped.
		if (window.userReference != null)
		{
			int handle = ((Integer)window.userReference).intValue();
			app.nativeLink.setWindowRegion(handle, regions);
		}
	}
	
	public void flashWindow(SkinWindow window, boolean status)
	{
		if (window.userReference != null)
		{
			int handle = ((Integer)window.userReference).intValue();
			app.nativeLink.flashWindow(handle, status);
		}
	}
	
	/**
	 * Fills rect through the native layer and returns that layer's result.
	 */
	public boolean getMaximizeRect(Rectangle rect)
	{
		return app.nativeLink.getMaximizeRect(rect);
	}
	
	public void unregisterWindow(Component component, SkinWindow window)
	{
		{
			if (window.userReference != null)
			{
				int           handle = ((Integer)window.userReference).intValue();
				
				app.nativeLink.unregisterWindow(handle);
				// Clearing the reference marks the window as unregistered. Later region or flash
				// calls then do nothing, and registerWindow may register it again.
				window.userReference = null;
			}
		}
	}
	
	public void registerWindow(Component component, SkinWindow window)
	{
		// A handle of 0 means no native window was found. It stays 0 when the window is already
		// registered, so a second call changes nothing.
		int          handle = 0;
		
		{
			if (window.userReference == null)
			{
				// Temporarily retitle the window so the native layer can look up its handle.
				if (component instanceof SkinDialog)
				{
					SkinDialog       dialog = (SkinDialog)component;
					String           title = dialog.getTitle();
					
					dialog.setTitleAbsolute("java_dialog_frame_dynamic_transparent");
					handle = app.nativeLink.getWindowHandle(dialog.getTitle());
					dialog.setTitleAbsolute(title);
				}
				else if (component instanceof JFrame)
				{
					JFrame           frame = (JFrame)component;
					String           title = frame.getTitle();
					
					frame.setTitle("java_dialog_frame_dynamic_transparent");
					handle = app.nativeLink.getWindowHandle(frame.getTitle());
					frame.setTitle(title);
				}
			}
			if (handle != 0)
			{
				// The handle is stored before native registration, so the other window callbacks
				// can find it.
				window.userReference = new Integer(handle);
				app.nativeLink.registerWindow(handle);
			}
		}
	}
	
	public void initializeRegistry(SkinRegistry skinRegistry)
	{
		// Each row is file name, alias, dialog flag, alignment string or null, and an optional
		// autoFind flag. Rows with five columns take autoFind from the last column, and
		// four-column rows get false. Example: the about.xml row registers alias ABOUT as a dialog
		// with alignment "x" and autoFind false. The menu.xml row registers an empty alias, not a
		// dialog, with autoFind true.
		String       frameDefinitions[][] = {
		{ "menu.xml",            "",                     "false",      null,  "true"   },
		{ "menuedit.xml",        "",                     "false",      null,  "true"   },
		{ "menuim.xml",          "",                     "false",      null,  "true"   },
		{ "menulocal.xml",       "",                     "false",      null,  "true"   },
		{ "menusearch.xml",      "",                     "false",      null,  "true"   },
		{ "menuconfig.xml",      "",                     "false",      null,  "true"   },
		{ "menufriend.xml",      "",                     "false",      null,  "true"   },
		{ "menuservice.xml",     "",                     "false",      null,  "true"   },
		{ "menuprotocol.xml",    "",                     "false",      null,  "true"   },
		{ "acct_logon.xml",      "ACCOUNT_LOGON",        "false",      null            },
		{ "controlpanel.xml",    "CONTROL.PANEL",        "false",      null            },
		{ "about.xml",           "ABOUT",                "true",       "x"             },
		{ "logon.xml",           "LOGON",                "true",       "x"             },
		{ "proxy.xml",           "PROXY",                "true",       "x"             },
		{ "connection.xml",      "CONNECTION",           "true",       "x"             },
		{ "throttle.xml",        "THROTTLE",             "true",       "x"             },
		{ "acctstate.xml",       "ACCOUNT_STATE",        "true",       "x"             },
		{ "acctlabels.xml",      "ACCOUNT_LABELS",       "true",       "x"             },
		{ "noconnect.xml",       "NO_CONNECT",           "true",       null            },
		{ "password.xml",        "PASSWORD",             "true",       null            },
		{ "editacct.xml",        "EDIT_ACCOUNT",         "true",       "x"             },
		{ "editacct2.xml",       "EDIT_ACCOUNT_2",       "true",       null            },
		{ "editacct3.xml",       "EDIT_ACCOUNT_3",       "true",       null            },
		{ "editacct4.xml",       "EDIT_ACCOUNT_4",       "true",       null            },
		{ "editacct5.xml",       "EDIT_ACCOUNT_5",       "true",       null            },
		{ "splash.xml",          "SPLASH",               "true",       null            },
		{ "newacct.xml",         "CREATE_ACCOUNT",       "true",       "x"             },
		{ "newacct2.xml",        "CREATE_ACCOUNT_2",     "true",       null            },
		{ "newacct3.xml",        "CREATE_ACCOUNT_3",     "true",       null            },
		{ "newacct4.xml",        "CREATE_ACCOUNT_4",     "true",       null            },
		{ "newacct5.xml",        "CREATE_ACCOUNT_5",     "true",       null            },
		{ "removeacct.xml",      "REMOVE_ACCOUNT",       "true",       "x"             },
		{ "addacct.xml",         "ADD_ACCOUNT",          "true",       "x"             },
		{ "addpeer.xml",         "ADD_PEER",             "true",       "x"             },
		{ "addconfirm.xml",      "ADD_CONFIRM",          "true",       null            },
		{ "search.xml",          "SEARCH",               "true",       null            },
		{ "searchresults.xml",   "SEARCH_RESULTS",       "true",       null            },
		{ "version.xml",         "VERSION",              "true",       "x"             },
		{ "versionup.xml",       "VERSION_UP",           "true",       null            },
		{ "versionupdate.xml",   "VERSION_UPDATE",       "true",       null            },
		{ "versionerror.xml",    "VERSION_ERROR",        "true",       null            },
		{ "sharezones.xml",      "SHARE_ZONES",          "false",      null            },
		{ "nonvisual.xml",       "NONVISUAL",            "false",      null            },
		{ "connecting.xml",      "CONNECTING",           "true",       null            },
		{ "dictionary.xml",      "DICTIONARY_SELECT",    "true",       "x"             },
		{ "skinchange.xml",      "SKIN_CONFIRM",         "true",       null            },
		{ "advertise.xml",       "ADVERTISEMENT",        "false",      null            },
		{ "zonesearch.xml",      "ZONE_SEARCH",          "false",      null            },
		{ "openurl.xml",         "OPEN_URL",             "false",      null            },
		{ "wizard.xml",          "WIZARD",               "false",      null            },
		{ "feedback.xml",        "FEEDBACK",             "true",       "x"             },
		{ "tellfriend.xml",      "TELL_A_FRIEND",        "true",       "x"             },
		{ "settings.xml",        "SETTINGS",             "true",       "x"             },
		{ "hardware.xml",        "HARDWARE",             "true",       "x"             },
		{ "news.xml",            "NEWS",                 "true",       "x"             },
		{ "empty.xml",           "EMPTY",                "false",      null            },
		{ "peerprop.xml",        "PEER_PROPERTIES",      "false",      null            },
		{ "zoneprop.xml",        "ZONE_PROPERTIES",      "false",      null            },
		{ "localprop.xml",       "LOCAL_PROPERTIES",     "false",      null            },
		{ "close.xml",           "CLOSE_APP",            "false",      null            },
		{ "confirmview.xml",     "CONFIRM_VIEW",         "false",      null            },
		{ "closelocal.xml",      "CLOSE_LOCAL",          "false",      null            },
		{ "serviceprop.xml",     "SERVICE_PROPERTIES",   "false",      null            },
		{ "protocoladmin.xml",   "PROTOCOL_ADMIN",       "false",      null            },
		{ "protocolauth.xml",    "PROTOCOL_AUTHORIZATION", "false",    null            },
		{ "protocolauthview.xml","PROTOCOL_AUTH_VIEW",   "false",      null            },
		{ "protocoladd.xml",     "PROTOCOL_ADD",         "false",      null            },
		{ "protocolacct.xml",    "PROTOCOL_ACCT",        "false",      null            },
		{ "shutdown.xml",        "SHUTDOWN",             "false",      null            },
		{ "restart.xml",         "RESTART",              "false",      null            },
		{ "port.status.xml",     "PORT_STATUS",          "false",      null            },
		{ "zonewizard1.xml",     "ZONE_WIZARD_1",        "false",      null            },
		{ "zonewizard2.xml",     "ZONE_WIZARD_2",        "false",      null            },
		{ "zonewizard3.xml",     "ZONE_WIZARD_3",        "false",      null            },
		{ "zonewizard4.xml",     "ZONE_WIZARD_4",        "false",      null            },
		{ "zonewizard5.xml",     "ZONE_WIZARD_5",        "false",      null            },
		{ "zonewizard6.xml",     "ZONE_WIZARD_6",        "false",      null            },
		};
		boolean      autoFind = false;
		
		// Language tables are loaded before any frame is registered.
		skinRegistry.loadLanguage("qnext");
		skinRegistry.loadLanguage("size");
		for (int i = 0; i < frameDefinitions.length; i++)
		{
			if (frameDefinitions[i].length == 5)
				autoFind = frameDefinitions[i][4].equals("true");
			else
				autoFind = false;
			registerJar(skinRegistry, frameDefinitions[i][0],
					frameDefinitions[i][1], frameDefinitions[i][2].equals("true"),
					frameDefinitions[i][3], autoFind);
		}

		// After the built-in frames, each external node menu may add its own entries to the
		// registry.
		for (int j = 0; j < app.getExternalNodeMenus().size(); j++)
		{
			PeerNodeMenu        temp = (PeerNodeMenu)app.getExternalNodeMenus().get(j);
			
			temp.initializeSkinRegistry(skinRegistry);
		}
	}

	private void registerJar(SkinRegistry skinRegistry, String fileName, String alias, boolean dialog, String alignString, boolean autoFind)
	{
		// Every frame is read from the application's jar, under qnext/resources/xml, which is also
		// passed as the frame's resource base.
		SkinRegisteredFrame          record = new SkinRegisteredFrame(alias, dialog, alignString, app.getJarPath(),
				"qnext/resources/xml/" + fileName, "qnext/resources/xml", autoFind);
		
		skinRegistry.add(record);
	}
	
	private String[] stateStrings()
	{
		// Always returns two entries. The first is the user tree's selection state, or
		// "SelectedFriend=none" when there is no user tree yet. The second is "MainConsole="
		// followed by the console's window state string.
		String           results[] = new String[2];

		if (app.qnextClient.getUserTree() != null)
			results[0] = app.qnextClient.getUserTree().getSelectionState();
		else
			results[0] = "SelectedFriend=none";
			
		results[1] = "MainConsole=" + app.qnextClient.getWindowStateString();
		
		return results;
	}
	
	public void synchronizeState(SkinFrame frame, ArrayList listeners)
	{
		String           results[] = stateStrings();
		
		// Each state string is applied separately, so skin listeners can react to the friend
		// selection and the console state independently.
		for (int i = 0; i < results.length; i++)
			app.skin.synchronizeState(frame, listeners, results[i]);
	}
	
	public boolean evaluateState(SkinFrame frame, String state)
	{
		String           results[] = stateStrings();
		
		// True when the queried state equals either current string, ignoring case. For example,
		// "selectedfriend=none" is true while no user tree exists.
		for (int i = 0; i < results.length; i++)
			if (results[i].equalsIgnoreCase(state))
				return true;
				
		return false;
	}
	
	public JFrame getApplicationFrame()
	{
		return app.getMainFrame();
	}
	
	public SkinControlPaneBridge getControlPaneBridge(String name)
	{
		// External node menus are asked first and the first non-null bridge wins, so a menu can
		// take over any built-in name below.
		for (int i = 0; i < app.getExternalNodeMenus().size(); i++)
		{
			PeerNodeMenu           menu = (PeerNodeMenu)app.getExternalNodeMenus().get(i);
			SkinControlPaneBridge  bridge = menu.getControlPaneBridge(name);
			
			if (bridge != null)
				return bridge;
		}

		// Names are matched ignoring case, and a new pane is built on every call. CREATE_ACCOUNT
		// and EDIT_ACCOUNT share AccountCreatePane, set apart by the boolean. An unknown name
		// returns null.
		if (name.equalsIgnoreCase("CREATE_ACCOUNT"))
			return new AccountCreatePane(app, false);

		if (name.equalsIgnoreCase("EDIT_ACCOUNT"))
			return new AccountCreatePane(app, true);

		if (name.equalsIgnoreCase("LOGON"))
			return new LogonBridge(app);

		if (name.equalsIgnoreCase("VERSION"))
			return new VersionUpdateBridge(app);

		if (name.equalsIgnoreCase("PROXY"))
			return new ProxySettingsBridge(app);

		if (name.equalsIgnoreCase("ADD_ACCOUNT"))
			return new AddAccountControlPane(app);
		
		if (name.equalsIgnoreCase("ADD_PEER"))
			return new AddPeerBridge(app);
		
		if (name.equalsIgnoreCase("ADD_CONFIRM"))
			return new ConfirmBridge(app);
		
		if (name.equalsIgnoreCase("REMOVE_ACCOUNT"))
			return new RemoveAccountControlPane(app);

		if (name.equalsIgnoreCase("PASSWORD"))
			return new RemovePasswordBridge(app);

		if (name.equalsIgnoreCase("SEARCH"))
			return new SearchControlPane(app);
		
		if (name.equalsIgnoreCase("SEARCH_RESULTS"))
			return new UserSearchPane(app);
		
		if (name.equalsIgnoreCase("ABOUT"))
			return new AboutPane(app);	

		if (name.equalsIgnoreCase("FEEDBACK"))
			return new FeedbackPane(app);	
	
		if (name.equalsIgnoreCase("SKIN_PICKER"))
			return new SkinPickerControlPane(app);
		
		if (name.equalsIgnoreCase("HARDWARE"))
			return new HardwareBridge(app);	
		
		if (name.equalsIgnoreCase("NEWS"))
			return new NewsControlPane(app);
		
		if (name.equalsIgnoreCase("DICTIONARY_SELECT"))
			return new DictionaryBridge(app);
		
		if (name.equalsIgnoreCase("CONNECTION"))
			return new ConnectionBridge(app);
		
		if (name.equalsIgnoreCase("THROTTLE"))
			return new ThrottleControlPane(app);
			
		if (name.equalsIgnoreCase("VERSION_UP"))
			return new NewsPanel(app);
			
		if (name.equalsIgnoreCase("SETTINGS"))
			return new SettingsBridge(app);
			
		if (name.equalsIgnoreCase("TELL_A_FRIEND"))
			return new TellFriendControlPane(app);
			
		if (name.equalsIgnoreCase("ACCOUNT_STATE"))
			return new AccountStateControlPane(app);
			
		if (name.equalsIgnoreCase("ACCOUNT_LABELS"))
			return new AccountLabelsBridge(app);
		
		return null;
	}
	
	private void notifyPeerNode(String guid, String actionCommand)
	{
		// Needs a user tree with a selected node, because the node's data is read for each
		// matching menu.
		ClientTreeNode              treeNode = app.qnextClient.getUserTree().getSelectedNode();
		ServiceManager              list = app.getExternalNodeMenus();
			
		for (int i = 0; i < list.size(); i++)
		{
			PeerNodeMenu          menu = (PeerNodeMenu)list.get(i);
			
			// Every menu whose name equals the guid, ignoring case, receives the action, so
			// duplicate names each get it.
			if (menu.getName().equalsIgnoreCase(guid))
				menu.actionPerformed(treeNode.getNodeData(), actionCommand);
		}
	}
	
	private boolean showConfirmDialog(InstanceQuery instance, boolean closingDialog)
	{
		// When confirmation is turned off, this returns true without showing anything, which lets
		// callers proceed.
		if (app.getConfirmSettings().isConfirmDisabled())
			return true;

		ConfirmDialog          dialog = new ConfirmDialog(app, instance, closingDialog);

		dialog.showDialog();
		// The result is the dialog's confirmed flag, read after showDialog returns.
		if (dialog.confirmed == false)
			return false;
		
		return true;
	}
	
	private void applyWindowState()
	{
		// Does nothing until settings are ready, or if the user declines the confirm dialog.
		if (app.getSettings().isReady() == false)
			return;
		if (showConfirmDialog(null, false) == false)
			return;

		boolean                   writeConfig = false;
		DisplayOptions            options = app.getSettings().getDisplaySettings().windowOptions;
		
		// Close action: 0 closes the main console, 1 hides it.
		if (options.isExitPromptEnabled())
		{
			// When the exit prompt is on, cancelling it aborts the whole close. Accepting it sets
			// writeConfig. For close action 1 the config is written right away.
			ServerCloseDialog closeDialog = new ServerCloseDialog(app, app.getMainFrame());
			
			closeDialog.showDialog();
			if (closeDialog.confirmed == false)
				return;
			
			writeConfig = true;
				
			if (options.getCloseAction() == 1)
				app.writeConfig();
		}
		
		// For close action 0, the exit-confirmed option is set only if the prompt was shown and
		// accepted. Any close action other than 0 or 1 changes nothing.
		if (options.getCloseAction() == 0)
		{
			if (writeConfig)
				options.setExitConfirmed(true);

			app.qnextClient.setWindowState(0);
		}
		else if (options.getCloseAction() == 1)
		{
			app.qnextClient.setWindowState(1);
		}
	}
	
	public void handleCommand(InstanceQuery instance, String commands[], int length)
	{
		// commands[0] is never read. Dispatch uses commands[1], then deeper tokens, each checked
		// against length first, and too short a command is ignored. Each "else if" under an inner
		// "if" binds to that inner test on commands[2]. Example: {x, "friend", "peernode", guid,
		// action} with length 5 reaches notifyPeerNode.
		if (length >= 2)
		{
			// Matching is case-sensitive. Uppercase LIVE and ZONE pass the whole command to their
			// frames, while lowercase "zone" is handled further down.
			if (commands[1].equals("LIVE"))
			{
				app.getLiveFrame().parseAction(instance, commands, length);
			}
			else if (commands[1].equals("ZONE"))
			{
				app.getZoneFrame().parseAction(instance, commands, length);
			}
			else if (commands[1].equals("exit"))
			{
				applyWindowState();
			}
			else if (commands[1].equals("help"))
			{
				if (length >= 3)
					if (commands[2].equals("contents"))
					{
						// The two leading empty slots are there because applicationBrowser starts
						// joining at index 2. The placeholder then resolves to the URL under key
						// URLQC.
						String    urlCommands[] = {"", "", "%QNURL_CONTENTS%"};
						applicationBrowser(urlCommands, urlCommands.length);
					}
			}
			else if (commands[1].equals("option"))
			{
				if (length >= 3)
					if (commands[2].equals("feedback"))
					{
						app.skinControlPanel.activateRequest("FEEDBACK");
						
						app.skinControlPanel.setVisible(true);
					}
					else if (commands[2].equals("settings"))
					{
						// The settings request opens the SETTINGS pane.
						app.skinControlPanel.activateRequest("SETTINGS");

						app.skinControlPanel.setVisible(true);
					}
			}
			else if (commands[1].equals("embed"))
			{
				if (length >= 3)
					if (commands[2].equals("toggle"))
						app.qnextClient.toggleCollapse();
			}
			else if (commands[1].equals("friend"))
			{
				if (length >= 3)
					if (commands[2].equals("tool"))
					{
						if (length >= 4)
							app.qnextClient.getUserTree().performToolAction(commands[3]);
					}
					else if (commands[2].equals("peernode"))
					{
						if (length >= 5)
						{
							notifyPeerNode(commands[3], commands[4]);
						}
					}
			}
			else if (commands[1].equals("zone"))
			{
				if (length >= 3)
					if (commands[2].equals("search"))
					{
						app.searchEngine.showZoneSearch();
					}
					else if (commands[2].equals("wizard"))
					{
						app.qnextClient.getMainMenu().performAction(102, null);
					}
			}
			else if (commands[1].equals("layout"))
			{
				if (length >= 3)
					if (commands[2].equals("tool"))
					{
						if (length >= 4)
							app.qnextClient.getLocalZoneTree().performToolAction(commands[3]);
					}
					else if (commands[2].equals("save"))
					{
						// The confirmation result is not used here, since the dialog is shown for
						// its own effect.
						showConfirmDialog(instance, true);
					}
			}
			else if (commands[1].equals("service"))
			{
				if (length >= 3)
					if (commands[2].equals("tool"))
					{
						if (length >= 4)
							app.qnextClient.getServiceTree().performToolAction(commands[3]);
					}
			}
			else if (commands[1].equals("account"))
			{
				if (length >= 3)
					if (commands[2].equals("edit"))
					{
						app.skinControlPanel.activateRequest("EDIT_ACCOUNT");
						
						app.skinControlPanel.setVisible(true);
					}
					else if (commands[2].equals("status"))
					{
						app.qnextClient.showStatusProperties();
					}
			}
			else if (commands[1].equals("connection"))
			{
				if (length >= 3)
					if (commands[2].equals("status"))
						app.showContactsDialog();
			}
			else if (commands[1].equals("tool"))
			{
				if (length >= 3)
					if (commands[2].equals("browse"))
					{
						// Opens the live HTTP wrapper at the server-supplied URL for key URLPB,
						// with a name and URL text taken from the skin's string table.
						app.getLiveHttpWrapper().setURL(app, app.serverNotifier.getUrl("URLPB"), app.skin.findStringTableEntry("http.live.public.url"), app.skin.findStringTableEntry("http.live.public.name"), true);
					}
					else if (commands[2].equals("plugins"))
					{
						PopupMenuHelper.attachPopupMenu(app, instance, 0);
					}
			}
		}
	}
	
	public Double evaluateExpressionToken(String expressionOperand1, JComponent component, Border border)
	{
		// Only tokens starting with "qnext.inset." are resolved here. Any other token returns
		// null.
		if (expressionOperand1.startsWith("qnext.inset."))
		{
			if (component != null && component instanceof InsetComponent)
			{
				// Assumes an InsetComponent's parent is an InsetContainer and reads its content
				// insets. Example: a top inset of 4 makes "qnext.inset.top" evaluate to 4.0.
				InsetContainer        container = (InsetContainer)component.getParent();
				Insets                insets = container.getContentInsets();
				
				if (expressionOperand1.equalsIgnoreCase("qnext.inset.top"))
					return new Double(insets.top);
				else if (expressionOperand1.equalsIgnoreCase("qnext.inset.left"))
					return new Double(insets.left);
				else if (expressionOperand1.equalsIgnoreCase("qnext.inset.bottom"))
					return new Double(insets.bottom);
				else if (expressionOperand1.equalsIgnoreCase("qnext.inset.right"))
					return new Double(insets.right);
			}
			
			// An unknown inset name, or a component that is not an InsetComponent, yields 0.
			return new Double(0);
		}
		
		return null;
	}

	public String browseForFolder(int flags, JFrame frame, String title, String initialPath)
	{
		return app.nativeLink.browseForFolder(flags, frame, title, initialPath);
	}

  public String[] getOpenFileName(int flags, JFrame frame, String title, String initialPath, String captions, String fileTypes[], int defaultTypeIndex, boolean promptForOverwrite, boolean promptForFileCreate)
	{
		return app.nativeLink.getOpenFileName(flags, frame, title, initialPath, captions, fileTypes, defaultTypeIndex, promptForOverwrite, promptForFileCreate);
	}
	
	/**
	 * Synchronized on this bridge, so save requests through one instance run one at a time.
	 * applicationRestart's wait uses the same monitor but releases it while waiting.
	 */
	public synchronized String getSaveFileName(int flags, JFrame frame, String title, String initialPath, String captions, String fileTypes[], int defaultTypeIndex)
	{
		return app.nativeLink.getSaveFileName(flags, frame, title, initialPath, captions, fileTypes, defaultTypeIndex);
	}
}
