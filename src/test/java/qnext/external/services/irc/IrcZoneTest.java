package qnext.external.services.irc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static qnext.external.services.irc.IrcZones.call;
import static qnext.external.services.irc.IrcZones.field;
import static qnext.external.services.irc.IrcZones.waitFor;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import qnext.client.Qnext;
import qnext.client.server.QNextServer;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;
import qnext.gui.ZoneTree;
import qnext.wizard.newzone.NewZoneWizard;

/**
 * One IRC zone, one job after the other, against a real IRC server (ngircd): Bob hosts the zone,
 * whose data names the server and the channel #zone; Alice and Carol join it through the build's
 * irc.jar; a plain IRC user, the tester, sits in the channel.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IrcZoneTest {
	private static TemporaryFolder folder = new TemporaryFolder();
	private static PeerCores cores = new PeerCores(folder);
	private static IrcServer server = new IrcServer(folder);
	private static IrcZones zones = new IrcZones(cores);

	@ClassRule
	public static RuleChain rules = RuleChain.outerRule(folder).around(server).around(cores).around(zones);

	private static QNextServer bob, alice, carol;
	private static Zone zone;
	private static IrcServer.User tester;
	private static Object aliceClient;

	@BeforeClass
	public static void hostTheZone() throws Exception {
		bob = zones.start("bob");
		alice = zones.start("alice");
		carol = zones.start("carol");
		// Alice's own settings: a command performed on every connection
		File settings = new File(alice.getAccountDirectory() + "irc", "irc_config.xml");
		settings.getParentFile().mkdirs();
		Files.write(settings.toPath(), ("<IRCConfig><IRCUser client=\"client" + alice.getAccounts().getCurrentThreadId()
				+ "\"><IRCPerform enabled=\"true\"><entry target=\"All\"><command>/join #performed</command></entry>"
				+ "</IRCPerform></IRCUser></IRCConfig>").getBytes(StandardCharsets.UTF_8));
		// and her own list of servers, beside the ones the service ships
		Files.write(new File(settings.getParentFile(), "irc_servers.xml").toPath(), ("<servers><group name=\"Test\"><server name=\"Local\""
				+ " host=\"localhost\" port=\"" + server.getPort() + "\" password=\"\"/></group></servers>").getBytes(StandardCharsets.UTF_8));
		tester = server.user("tester");
		tester.send("JOIN #zone");
		tester.send("JOIN #performed");
		tester.await("JOIN :#performed", 30);
		zone = zones.hostZone(bob, "<IRCConfig><IRCProperties><property name=\"host\" value=\"127.0.0.1\"/>"
				+ "<property name=\"port\" value=\"" + server.getPort() + "\"/><property name=\"defaultchannel\" value=\"#zone\"/>"
				+ "</IRCProperties></IRCConfig>", alice, carol);
		aliceClient = zones.join(alice, bob, zone);
	}

	/** The window of the client titled so (a channel, nick or server), once it opens. */
	private static Object view(final Object client, final String title) throws Exception {
		Object view = waitFor(new Callable<Object>() {
			public Object call() throws Exception {
				for (Object view : (Object[]) IrcZones.call(field(client, "chatPanel"), "getViews")) {
					if (title.equals(IrcZones.call(view, "getTitle"))) {
						return view;
					}
				}
				return null;
			}
		});
		assertTrue("no window " + title, view != null);
		return view;
	}

	private static JTextComponent output(Object view) throws Exception {
		return (JTextComponent) call(call(view, "getTextOutput"), "getTextComponent");
	}

	/** Waits until the output of the window shows the text. */
	private static void shows(final Object view, final String text) throws Exception {
		assertTrue(text + " not shown in " + output(view).getText(), waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return output(view).getText().contains(text);
			}
		}) != null);
	}

	/** Chooses the window in the Windows box, types the line into its input and presses Enter. */
	private static void type(final Object view, final String line) throws Exception {
		final JTextComponent input = (JTextComponent) call(call(view, "getInput"), "getTextComponent");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					IrcZones.call(field(view, "services", "view"), "select", view);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				input.setText(line);
				Object enter = input.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
				input.getActionMap().get(enter).actionPerformed(new ActionEvent(input, ActionEvent.ACTION_PERFORMED, ""));
			}
		});
	}

	/** The enabled component of a skin window whose id starts so. */
	private static Component find(final SkinWindow window, final String id) throws Exception {
		Component found = waitFor(new Callable<Component>() {
			public Component call() {
				for (Object o : window.getInstances()) {
					InstanceQuery query = (InstanceQuery) o;
					if (query.getFrameComponent().getID().startsWith(id) && query.getBaseComponent().isShowing()) {
						return query.getBaseComponent();
					}
				}
				return null;
			}
		});
		assertTrue(id + " did not come up", found != null);
		return found;
	}

	private static void click(final Component button) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((AbstractButton) button).doClick();
			}
		});
	}

	private static void setText(final Component field, final String text) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((JTextComponent) field).setText(text);
			}
		});
	}

	/** The showing skin window that holds a component whose id starts so. */
	private static SkinWindow window(final String id) throws Exception {
		SkinWindow window = waitFor(new Callable<SkinWindow>() {
			public SkinWindow call() {
				for (Window w : Window.getWindows()) {
					SkinFrame frame = (w instanceof SkinFrame) ? (SkinFrame) w : null;
					if (frame != null && w.isShowing()) {
						for (Object o : frame.getSkinContentPane().getInstances()) {
							if (((InstanceQuery) o).getFrameComponent().getID().startsWith(id)) {
								return frame.getSkinContentPane();
							}
						}
					}
				}
				return null;
			}
		});
		assertTrue("no window with " + id, window != null);
		return window;
	}

	@Test
	public void a_theNewZoneWizardMakesAnIrcZoneOfAServerAndAChannel() throws Exception {
		// a user without friends yet, whose wizard shares the zone with nobody
		final QNextServer dave = zones.start("dave");
		zones.mainWindow(dave);
		final java.lang.reflect.Field tree = Qnext.class.getDeclaredField("localZoneTree");
		tree.setAccessible(true);
		final NewZoneWizard[] wizard = new NewZoneWizard[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					tree.set(dave.qnextClient, new ZoneTree(bob, null, null, null, null));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				wizard[0] = new NewZoneWizard(dave, dave.skin, null, null, "PLIRCSRV");
			}
		});
		SkinWindow pane = wizard[0].getSkinFrame().getSkinContentPane();
		setText(pane.findComponent("PLIRCCFG_WIZARD.Host.0").getBaseComponent(), "irc.example.org");
		setText(pane.findComponent("PLIRCCFG_WIZARD.Port.0").getBaseComponent(), "6697");
		setText(pane.findComponent("PLIRCCFG_WIZARD.Channel.0").getBaseComponent(), "#lounge");
		click(pane.findComponent("WIZARD.next").getBaseComponent());
		click(pane.findComponent("WIZARD.next").getBaseComponent());
		setText(pane.findComponent("ZONE_WIZARD.name.0").getBaseComponent(), "Chat Room");
		click(pane.findComponent("WIZARD.next").getBaseComponent());
		click(pane.findComponent("WIZARD.finish").getBaseComponent());

		Zone made = dave.getAccounts().getActiveAccount().getZoneList().getZoneByName("Chat Room");
		String data = made.findMainService(dave).getData();
		assertEquals("PLIRCCLNT", made.findMainService(dave).getClientName());
		assertTrue(data, data.contains("name=\"host\" value=\"irc.example.org\"") && data.contains("name=\"port\" value=\"6697\"")
				&& data.contains("name=\"defaultchannel\" value=\"#lounge\""));
	}

	@Test
	public void b_aJoinedZoneConnectsToItsServerJoinsItsChannelAndPerforms() throws Exception {
		tester.await("alice!", "JOIN :#zone", 60);
		tester.await("alice!", "JOIN :#performed", 30);
		final Object channel = view(aliceClient, "#zone");
		shows(channel, "alice has joined #zone");
		// the nick list: the channel's operator first
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JList nicks = (JList) field(channel, "nicks");
				return nicks.getModel().getSize() == 2 && "@tester".equals(nicks.getModel().getElementAt(0).toString());
			}
		}) != null);
		assertEquals("Connected", call(field(aliceClient, "chatPanel"), "getConnectionStatus"));
	}

	@Test
	public void c_aPrivateWindowFollowsItsNickWhenTheNickChanges() throws Exception {
		IrcServer.User walker = server.user("walker");
		walker.send("JOIN #zone");
		walker.send("PRIVMSG alice :hi from walker");
		Object query = view(aliceClient, "walker");
		shows(query, "<walker> hi from walker");
		walker.send("NICK runner");
		walker.send("PRIVMSG alice :still me");
		shows(query, "<runner> still me");
		assertSame(query, view(aliceClient, "runner"));
		type(query, "back to runner");
		walker.await("PRIVMSG runner :back to runner", 30);
		walker.send("QUIT");
	}

	@Test
	public void c_linesGoBothWaysAndSlashCommandsRun() throws Exception {
		Object channel = view(aliceClient, "#zone");
		tester.send("PRIVMSG #zone :hello alice");
		shows(channel, "<tester> hello alice");
		type(channel, "hi tester");
		tester.await("PRIVMSG #zone :hi tester", 30);
		shows(channel, "<alice> hi tester");
		type(channel, "/me waves");
		tester.await("PRIVMSG #zone :\u0001ACTION waves\u0001", 30);
		tester.send("PRIVMSG alice :just you");
		shows(view(aliceClient, "tester"), "<tester> just you");
	}

	@Test
	public void d_anAliasExpandsIntoCommands() throws Exception {
		Object channel = view(aliceClient, "#zone");
		type(channel, "/alias /greet /msg $1 hello from $nick in $chan | /topic $2-");
		shows(channel, "/greet");
		type(channel, "/greet tester new topic here");
		tester.await("PRIVMSG tester :hello from alice in #zone", 30);
		tester.await("TOPIC #zone :new topic here", 30);
	}

	/** Opens the settings of Alice's client on the page of that category. */
	private static SkinWindow settings(String category) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					IrcZones.call(aliceClient, "panelAction", "Settings");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		SkinWindow window = window("PLIRCCFG.Properties");
		final JList categories = (JList) find(window, "PLIRCCFG.Properties.List.Categories");
		final int index = java.util.Arrays.asList(listItems(categories)).indexOf(category);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				categories.setSelectedIndex(index);
			}
		});
		return window;
	}

	private static Object[] listItems(JList list) {
		Object[] items = new Object[list.getModel().getSize()];
		for (int i = 0; i < items.length; i++) {
			items[i] = list.getModel().getElementAt(i);
		}
		return items;
	}

	@Test
	public void e_theIgnorePaneHidesAUser() throws Exception {
		Object channel = view(aliceClient, "#zone");
		IrcServer.User troll = server.user("troll");
		troll.send("JOIN #zone");
		troll.send("PRIVMSG #zone :first spam");
		shows(channel, "<troll> first spam");

		SkinWindow properties = settings("Ignore");
		Component enable = find(properties, "PLIRCCFG.Ignore.CheckBox.Enable");
		if (!((AbstractButton) enable).isSelected()) {
			click(enable);
		}
		click(find(properties, "PLIRCCFG.Ignore.Button.Add"));
		SkinWindow edit = window("PLIRCCFG.IgnoreEdit");
		setText(find(edit, "PLIRCCFG.IgnoreEdit.TextField.Nick"), "TROLL!*@*");
		setText(find(edit, "PLIRCCFG.IgnoreEdit.TextField.Note"), "spam");
		click(find(edit, "PLIRCCFG.IgnoreEdit.Button.OK"));
		final JTable table = (JTable) find(properties, "PLIRCCFG.Ignore.Table.Ignore");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return table.getRowCount() == 1 && "TROLL!*@*".equals(table.getValueAt(0, 0));
			}
		}) != null);
		click(find(properties, "PLIRCCFG.Properties.Button.OK"));

		troll.send("PRIVMSG #zone :second spam");
		tester.send("PRIVMSG #zone :after the spam");
		shows(channel, "<tester> after the spam");
		assertFalse(output(channel).getText().contains("second spam"));
		String saved = new String(Files.readAllBytes(new File(alice.getAccountDirectory() + "irc", "irc_config.xml").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(saved, saved.contains("<IRCIgnore enabled=\"true\">") && saved.contains("TROLL!*@*"));
	}

	@Test
	public void f_theNotifyPaneWatchesANick() throws Exception {
		SkinWindow properties = settings("Notify");
		Component enable = find(properties, "PLIRCCFG.Notify.CheckBox.Enable");
		if (!((AbstractButton) enable).isSelected()) {
			click(enable);
		}
		click(find(properties, "PLIRCCFG.Notify.Button.Add"));
		SkinWindow edit = window("PLIRCCFG.NotifyEdit");
		setText(find(edit, "PLIRCCFG.NotifyEdit.TextField.Nick"), "watcher");
		setText(find(edit, "PLIRCCFG.NotifyEdit.TextField.Note"), "a friend");
		click(find(edit, "PLIRCCFG.NotifyEdit.Button.OK"));
		click(find(properties, "PLIRCCFG.Properties.Button.OK"));

		server.user("watcher");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					IrcZones.call(aliceClient, "panelAction", "Notify");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		SkinWindow list = window("PLIRCCLNT.NotifyList");
		click(find(list, "PLIRCCLNT.NotifyList.Button.Refresh"));
		shows(view(aliceClient, "127.0.0.1"), "watcher : signed on server 127.0.0.1 (a friend)");
		final javax.swing.JTree tree = (javax.swing.JTree) find(list, "PLIRCCLNT.NotifyList.Tree.Notify");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				javax.swing.tree.TreeModel model = tree.getModel();
				Object online = model.getChild(model.getRoot(), 0);
				return model.getChildCount(online) == 1 && model.getChildCount(model.getChild(online, 0)) == 1
						&& "watcher (a friend)".equals(model.getChild(model.getChild(online, 0), 0).toString());
			}
		}) != null);
	}

	private static Object carolClient;

	/** Clicks the Yes button of the confirmation dialog that shows. */
	private static void confirm() throws Exception {
		AbstractButton yes = waitFor(new Callable<AbstractButton>() {
			public AbstractButton call() {
				for (Window w : Window.getWindows()) {
					if (w.isShowing()) {
						AbstractButton b = button(w, "Yes");
						if (b != null) {
							return b;
						}
					}
				}
				return null;
			}
		});
		assertTrue("no confirmation", yes != null);
		click(yes);
	}

	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equalsIgnoreCase(((AbstractButton) child).getText()) && child.isShowing()) {
				return (AbstractButton) child;
			}
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	public void g_aDccChatRunsBetweenTwoClients() throws Exception {
		carolClient = zones.join(carol, bob, zone);
		tester.await("carol!", "JOIN :#zone", 60);
		Object channel = view(aliceClient, "#zone");
		type(channel, "/dcc chat carol");
		confirm();
		Object aliceChat = view(aliceClient, "carol");
		Object carolChat = view(carolClient, "alice");
		shows(aliceChat, "DCC connection established");
		shows(carolChat, "DCC connection established");
		type(aliceChat, "hello over dcc");
		shows(carolChat, "<alice> hello over dcc");
		type(carolChat, "and back");
		shows(aliceChat, "<carol> and back");
	}

	@Test
	public void h_aDccFileGoesFromOneClientToTheOther() throws Exception {
		final File sent = folder.newFile("notes.txt");
		byte[] content = new byte[100000];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) (i * 7);
		}
		Files.write(sent.toPath(), content);
		type(view(aliceClient, "#zone"), "/dcc send carol " + sent.getPath());
		// Carol accepts the offer in her transfer dialog
		final Object dcc = field(carolClient, "dcc");
		final Object dialog = waitFor(new Callable<Object>() {
			public Object call() throws Exception {
				Object d = field(dcc, "transferDialog");
				return d != null && ((javax.swing.table.TableModel) IrcZones.call(d, "getModel")).getRowCount() == 1 ? d : null;
			}
		});
		assertTrue("no offer", dialog != null);
		final JTable table = (JTable) call(call(dialog, "getView"), "getTable");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				table.setRowSelectionInterval(0, 0);
			}
		});
		click((Component) call(call(dialog, "getView"), "getAcceptButton"));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "Finished".equals(table.getModel().getValueAt(0, table.getColumnCount() - 1));
			}
		}) != null);
		// into the folder of received files in the account's IRC folder, under the sender's nick
		File received = new File(carol.getAccountDirectory() + "irc", "dcc/received/alice/notes.txt");
		assertTrue(java.util.Arrays.equals(content, Files.readAllBytes(received.toPath())));
	}

	@Test
	public void i_theFindDialogOfAnUndockedWindowSelectsTheText() throws Exception {
		Object channel = view(aliceClient, "#zone");
		tester.send("PRIVMSG #zone :a Needle in the hay");
		shows(channel, "a Needle in the hay");
		// the window's menu undocks it into a frame of its own, where Ctrl+Shift+F asks to find
		final JTextComponent output = output(channel);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				output.dispatchEvent(new MouseEvent(output, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true));
			}
		});
		click(button((Container) field(channel, "undockMenu"), "Undock"));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SwingUtilities.getWindowAncestor(output) instanceof SkinFrame && output.isShowing()
						&& SwingUtilities.getWindowAncestor(output) != alice.qnextClient;
			}
		}) != null);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				SwingUtilities.processKeyBindings(new KeyEvent(output, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK
						| KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_F, KeyEvent.CHAR_UNDEFINED));
			}
		});
		SkinWindow find = window("IDF_FIND_DIALOG_PANEL");
		final javax.swing.JComboBox text = (javax.swing.JComboBox) find(find, "IDF_FIND_DIALOG_PANEL.TextEdit.Find");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				text.setSelectedItem("needle");
			}
		});
		click(find(find, "IDF_FIND_DIALOG_PANEL.Button.FindNext"));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Needle".equals(output.getSelectedText());
			}
		}) != null);
		// a word across the edge of two pieces that the search reads, 990 characters apart for it
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					javax.swing.text.Document doc = output.getDocument();
					int edge = ((doc.getLength() + 3) / 990 + 1) * 990;
					doc.insertString(doc.getLength(), new String(new char[edge - 3 - doc.getLength()]).replace('\0', '.') + "Strawberry and more", null);
					text.setSelectedItem("strawberry");
				} catch (javax.swing.text.BadLocationException e) {
					throw new RuntimeException(e);
				}
			}
		});
		click(find(find, "IDF_FIND_DIALOG_PANEL.Button.FindNext"));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Strawberry".equals(output.getSelectedText());
			}
		}) != null);
	}

	@Test
	public void j_aFavouriteServerOpensAConnectionToIt() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					IrcZones.call(aliceClient, "panelAction", "Favorites");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// the user's own server among the favourites; a double click opens it
		final JList list = list(window("PLIRCCLNT.Favorites.Panel.Content"));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < list.getModel().getSize(); i++) {
					if (list.getModel().getElementAt(i).toString().startsWith("Local (localhost:")) {
						list.setSelectedIndex(i);
					}
				}
				list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			}
		});
		assertTrue(java.util.Arrays.asList(listItems(list)).toString(), list.getSelectedIndex() >= 0);
		shows(view(aliceClient, "localhost"), "Welcome");
	}

	@Test
	public void k_aChannelIsLoggedToAFileOnceItsLoggingIsTicked() throws Exception {
		SkinWindow properties = settings("Logging");
		Component master = find(properties, "PLIRCCFG.Logging.CheckBox.Logging");
		final Component channels = find(properties, "PLIRCCFG.Logging.CheckBox.B");
		if (!((AbstractButton) master).isSelected()) {
			click(master);
		}
		assertTrue(channels.isEnabled());
		click(channels);
		click(find(properties, "PLIRCCFG.Properties.Button.OK"));
		tester.send("PRIVMSG #zone :into the log");
		final File logs = new File(alice.getAccountDirectory() + "irc", "logs");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				if (logs.isDirectory()) {
					for (Object p : Files.walk(logs.toPath()).toArray()) {
						java.nio.file.Path path = (java.nio.file.Path) p;
						if (path.getFileName().toString().equals("#zone.log")
								&& new String(Files.readAllBytes(path), StandardCharsets.UTF_8).contains("<tester> into the log")) {
							return true;
						}
					}
				}
				return false;
			}
		}) != null);
	}

	@Test
	public void l_aServerAddedOnTheServerPageJoinsItsComboAndTheSavedList() throws Exception {
		SkinWindow properties = settings("Server");
		click(find(properties, "PLIRCCFG.Basic.Button.Add"));
		SkinWindow edit = window("PLIRCCLNT.ConnectionServerEdit");
		setText(find(edit, "PLIRCCLNT.ConnectionServerEdit.TextField.Server"), "Second");
		setText(find(edit, "PLIRCCLNT.ConnectionServerEdit.TextField.Address"), "127.0.0.2");
		final javax.swing.JComboBox networks = (javax.swing.JComboBox) find(edit, "PLIRCCLNT.ConnectionServerEdit.ComboBox.Networks");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				networks.setSelectedItem("Test");
			}
		});
		click(find(edit, "PLIRCCLNT.ConnectionServerEdit.Button.OK"));
		final javax.swing.JComboBox servers = (javax.swing.JComboBox) find(properties, "PLIRCCFG.Basic.ComboBox.Server");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Second".equals(String.valueOf(servers.getSelectedItem()));
			}
		}) != null);
		String saved = new String(Files.readAllBytes(new File(alice.getAccountDirectory() + "irc", "irc_servers.xml").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(saved, saved.contains("<server host=\"127.0.0.2\" name=\"Second\" password=\"\" port=\"6667\"/>"));
		click(find(properties, "PLIRCCFG.Properties.Button.Cancel"));
	}

	@Test
	public void l_cancelOnTheServerPagesEditorClosesItAndAddsNothing() throws Exception {
		SkinWindow properties = settings("Server");
		click(find(properties, "PLIRCCFG.Basic.Button.Add"));
		SkinWindow edit = window("PLIRCCLNT.ConnectionServerEdit");
		Component server = find(edit, "PLIRCCLNT.ConnectionServerEdit.TextField.Server");
		final Window editor = SwingUtilities.getWindowAncestor(server);
		setText(server, "Cancelled");
		click(find(edit, "PLIRCCLNT.ConnectionServerEdit.Button.Cancel"));
		assertTrue("the editor stays open", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !editor.isShowing();
			}
		}) != null);
		String saved = new String(Files.readAllBytes(new File(alice.getAccountDirectory() + "irc", "irc_servers.xml").toPath()),
				StandardCharsets.UTF_8);
		assertFalse(saved, saved.contains("Cancelled"));
		click(find(properties, "PLIRCCFG.Properties.Button.Cancel"));
	}

	/** The entries of Alice's Favorites window, opened as its button does. */
	private static String favorites() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					IrcZones.call(aliceClient, "panelAction", "Favorites");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return java.util.Arrays.asList(listItems(list(window("PLIRCCLNT.Favorites.Panel.Content")))).toString();
	}

	@Test
	public void m_aServerRenamedOnTheServerPageIsListedOnceInTheFavorites() throws Exception {
		String listed = favorites();
		assertTrue(listed, listed.contains("Second (127.0.0.2:6667)"));
		SkinWindow properties = settings("Server");
		final javax.swing.JComboBox networks = (javax.swing.JComboBox) find(properties, "PLIRCCFG.Basic.ComboBox.Group");
		final javax.swing.JComboBox servers = (javax.swing.JComboBox) find(properties, "PLIRCCFG.Basic.ComboBox.Server");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				networks.setSelectedItem("Test");
				for (int i = 0; i < servers.getItemCount(); i++) {
					if ("Second".equals(String.valueOf(servers.getItemAt(i)))) {
						servers.setSelectedIndex(i);
					}
				}
			}
		});
		click(find(properties, "PLIRCCFG.Basic.Button.Edit"));
		SkinWindow edit = window("PLIRCCLNT.ConnectionServerEdit");
		setText(find(edit, "PLIRCCLNT.ConnectionServerEdit.TextField.Server"), "Renamed");
		click(find(edit, "PLIRCCLNT.ConnectionServerEdit.Button.OK"));
		click(find(properties, "PLIRCCFG.Properties.Button.OK"));
		listed = favorites();
		assertTrue(listed, listed.contains("Renamed (127.0.0.2:6667)") && !listed.contains("Second ("));
	}

	@Test
	public void n_aFileFilterEditedToTheTypesOfAnotherIsListedOnce() throws Exception {
		SkinWindow properties = settings("DCC");
		final JTable table = (JTable) find(properties, "PLIRCCFG.FileFilters.Table.Filters");
		for (final String types : new String[] { "*.jpg", "*.gif" }) {
			click(find(properties, "PLIRCCFG.FileFilters.Button.Add"));
			SkinWindow edit = window("PLIRCCFG.FileFilterEdit");
			setText(find(edit, "PLIRCCFG.FileFilterEdit.TextField.Types"), types);
			click(find(edit, "PLIRCCFG.FileFilterEdit.Button.OK"));
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return types.equals(table.getValueAt(table.getRowCount() - 1, 0));
				}
			}) != null);
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
			}
		});
		click(find(properties, "PLIRCCFG.FileFilters.Button.Edit"));
		SkinWindow edit = window("PLIRCCFG.FileFilterEdit");
		setText(find(edit, "PLIRCCFG.FileFilterEdit.TextField.Types"), "*.JPG");
		click(find(edit, "PLIRCCFG.FileFilterEdit.Button.OK"));
		final StringBuilder rows = new StringBuilder();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < table.getRowCount(); i++) {
					rows.append(table.getValueAt(i, 0)).append(' ');
				}
			}
		});
		assertEquals("*.* *.JPG ", rows.toString());
		click(find(properties, "PLIRCCFG.Properties.Button.Cancel"));
	}

	@Test
	public void z_closingTheZoneQuitsTheServerAndKeepsTheSettingsForTheNextOpen() throws Exception {
		zones.leave(alice);
		tester.await("alice!", "QUIT", 30);
		String saved = new String(Files.readAllBytes(new File(alice.getAccountDirectory() + "irc", "irc_config.xml").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(saved, saved.contains("greet") && saved.contains("TROLL!*@*"));
		// opened again, the client connects once more and knows the alias
		aliceClient = zones.join(alice, bob, zone);
		type(view(aliceClient, "#zone"), "/greet tester back");
		tester.await("TOPIC #zone :back", 30);
	}

	private static JList list(Container c) {
		for (Component child : c.getComponents()) {
			JList found = child instanceof JList ? (JList) child : child instanceof Container ? list((Container) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
