package qnext.external.services.jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinApplication;
import com.zalrelix.skin.SkinWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicFileChooserUI;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.Qnext;
import qnext.client.server.QNextServer;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerTreeModel;
import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;
import qnext.client.zone.ZoneContext;
import qnext.external.services.jukebox.client.playback.NullSoundDevice;
import qnext.gui.ZoneTree;
import qnext.wizard.newzone.NewZoneWizard;

/**
 * The jukebox's jobs from the program's start. The owner makes a jukebox zone in the new-zone
 * wizard, which finds the jukebox's pages through the configuration it looks the service's up by:
 * the quality, the folder of songs to share, and what the scan of that folder found. A friend
 * joins the zone, puts songs in a playlist and renames it, and plays, pauses and skips the songs
 * streamed from the owner; the owner retitles a song in her own window. This machine has no sound
 * card: the friend's player plays on the test's sound device.
 */
public class JukeboxZoneTest
{
	private static final String SONGS = "src/test/resources/qnext/external/services/jukebox/";

	private TemporaryFolder folder = new TemporaryFolder();
	private PeerCores cores = new PeerCores(folder);

	@Rule
	public RuleChain rules = RuleChain.outerRule(folder).around(cores);

	private ClassLoader loader;
	private File music;
	private QNextServer host;
	private Qnext window;
	private NewZoneWizard wizard;
	private ZoneContext context;

	@Before
	public void shareAFolderOfSongs() throws Exception
	{
		// the players, made on threads started from here on, play on the test's sound device
		loader = NullSoundDevice.install();
		final ClassLoader device = Thread.currentThread().getContextClassLoader();
		SwingUtilities.invokeAndWait(() -> Thread.currentThread().setContextClassLoader(device));
		music = folder.newFolder("music");
		Files.copy(new File(SONGS + "song.ogg").toPath(), new File(music, "song.ogg").toPath());
		Files.copy(new File(SONGS + "common/medialibrary/tone.ogg").toPath(), new File(music, "tone.ogg").toPath());
		Files.write(new File(music, "broken.ogg").toPath(), "not a song".getBytes());
		host = cores.start("host", "jukebox.jar");
	}

	@After
	public void leave() throws Exception
	{
		if (null != context)
		{
			context.close();
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
		SwingUtilities.invokeAndWait(() -> Thread.currentThread().setContextClassLoader(loader));
		Thread.currentThread().setContextClassLoader(loader);
	}

	@Test
	public void theOwnerBuildsTheLibraryOfAFolderInTheNewZoneWizard() throws Exception
	{
		openWizard();
		// the jukebox refuses to go on while no quality is chosen
		press("Next >");
		assertNotNull(waitFor(() -> find(c -> c instanceof InstanceLabel
			&& "Choose at least one quality.".equals(((InstanceLabel) c).getText()))));
		String results = finishWizard();
		assertTrue(results, results.contains("Scanned 3 items"));
		assertTrue(results, results.contains("Found 2 files"));
		assertTrue(results, results.contains("Errors 1 files"));
		assertTrue(results, results.contains("1 artists"));

		ServiceConnection service = host.getAccounts().getActiveAccount().getZoneList().getZoneByName("Music").findMainService(host);
		assertEquals("PLJBCLNT", service.getClientName());
		assertTrue(service.getData(), service.getData().contains("<AllowedQuality best=\"true\"/>"));
		assertTrue(service.getServerData(), service.getServerData().contains(music.getPath()));
		// the zone's own library names the songs by their tags
		assertNotNull(waitFor(() -> service.getService().getContentSearchData().contains("Test Tone") ? service : null));
	}

	@Test
	public void cancelOnTheJukeboxPageClosesTheWizardAndMakesNoZone() throws Exception
	{
		openWizard();
		press("Cancel");
		assertNotNull(waitFor(() -> wizard.getSkinFrame().getWindow().isShowing() ? null : wizard));
		assertEquals(0, host.getAccounts().getActiveAccount().getZoneList().getZones().length);
	}

	@Test
	public void editZoneShowsTheStoredQualityAndKeepsTheOneTicked() throws Exception
	{
		openWizard();
		finishWizard();
		final Zone zone = host.getAccounts().getActiveAccount().getZoneList().getZoneByName("Music");
		// File > Edit Zone, the zone's service kept
		wizard = edt(() -> new NewZoneWizard(host, host.skin, null, zone));
		SwingUtilities.invokeLater(() -> wizard.show());
		press("Next >");
		final AbstractButton best = button("Best: the song as it is stored");
		assertTrue(edt(() -> best.isSelected()));
		press("Best: the song as it is stored");
		press("Next >");
		assertNotNull(waitFor(() -> find(c -> c instanceof InstanceLabel
			&& "Choose at least one quality.".equals(((InstanceLabel) c).getText()))));
		press("Best: the song as it is stored");
		press("Next >");
		assertNotNull(waitFor(() -> find(JFileChooser.class)));
		SwingUtilities.invokeAndWait(() -> wizard.getSkinFrame().getWindow().dispose());
	}

	@Test
	public void theFolderPageRefusesToGoOnWithNoFolderShared() throws Exception
	{
		openWizard();
		press("Best: the song as it is stored");
		press("Next >");
		assertNotNull(waitFor(() -> find(JFileChooser.class)));
		press("Next >");
		assertNotNull(waitFor(() -> find(c -> c instanceof InstanceLabel
			&& "Share at least one folder.".equals(((InstanceLabel) c).getText()))));
		assertNotNull(find(JFileChooser.class));
		SwingUtilities.invokeAndWait(() -> wizard.getSkinFrame().getWindow().dispose());
	}

	@Test
	public void aFriendMakesAPlaylistRenamesOrdersItAndRemovesASong() throws Exception
	{
		final JTable songs = join();
		focus(songs);
		SwingUtilities.invokeAndWait(() -> songs.setRowSelectionInterval(0, 1));
		press("Add to");
		press("New playlist");
		final JTree categories = find(JTree.class);
		TreePath playlists = waitFor(() -> path(categories, "Playlists"));
		SwingUtilities.invokeAndWait(() -> categories.expandPath(playlists));
		TreePath playlist = waitFor(() -> path(categories, "Playlist 1"));
		SwingUtilities.invokeAndWait(() -> categories.setSelectionPath(playlist));
		assertEquals("Test Song Test Tone", waitFor(() -> 2 == songs.getRowCount() ? titles(songs) : null));

		// Rename opens the name's editor in the tree; the name typed there is the playlist's name
		press("Rename");
		final JTextField name = waitFor(() -> (JTextField) find(c -> c instanceof JTextField && SwingUtilities.isDescendingFrom(c, categories)));
		SwingUtilities.invokeAndWait(() -> {
			name.setText("Road Trip");
			name.postActionEvent();
		});
		assertEquals(playlist, waitFor(() -> path(categories, "Road Trip")));

		// a press on the title's header orders the songs one way, the next the other way
		SwingUtilities.invokeAndWait(() -> pressHeader(songs, 0));
		String order = edt(() -> titles(songs));
		SwingUtilities.invokeAndWait(() -> pressHeader(songs, 0));
		String reversed = edt(() -> titles(songs));
		assertTrue(order + " / " + reversed, order.equals("Test Song Test Tone") ? reversed.equals("Test Tone Test Song")
			: order.equals("Test Tone Test Song") && reversed.equals("Test Song Test Tone"));

		focus(songs);
		final AbstractButton remove = button("Remove");
		// the first song is selected and removed while the tree shows the playlist and the table its two songs
		final String removed = waitFor(() -> {
			if (!path(categories, "Road Trip").equals(categories.getSelectionPath()) || 2 != songs.getRowCount())
				return null;
			songs.setRowSelectionInterval(0, 0);
			String first = String.valueOf(songs.getValueAt(0, 0));
			remove.doClick();
			return first;
		});
		assertNotNull(edt(() -> categories.getSelectionPath() + " " + titles(songs)), removed);
		String left = waitFor(() -> 1 == songs.getRowCount() ? titles(songs) : null);
		assertEquals(edt(() -> categories.getSelectionPath() + " " + titles(songs)), removed.equals("Test Song") ? "Test Tone" : "Test Song", left);
	}

	@Test
	public void aFriendDeletesHerPlaylistFromItsSongsMenuAndTheWindowShowsTheCategoryAboveIt() throws Exception
	{
		final JTable songs = join();
		focus(songs);
		SwingUtilities.invokeAndWait(() -> songs.setRowSelectionInterval(0, 0));
		press("Add to");
		press("New playlist");
		final JTree categories = find(JTree.class);
		final TreePath playlists = waitFor(() -> path(categories, "Playlists"));
		SwingUtilities.invokeAndWait(() -> categories.expandPath(playlists));
		final TreePath playlist = waitFor(() -> path(categories, "Playlist 1"));
		SwingUtilities.invokeAndWait(() -> categories.setSelectionPath(playlist));
		assertNotNull(waitFor(() -> 1 == songs.getRowCount() ? text("1 song") : null));
		SwingUtilities.invokeAndWait(() -> rightClick(songs, songs.getCellRect(0, 0, true)));
		press("Delete playlist");
		// the playlist is gone; Playlists, above it, is shown, with no playlist's song in the list and the count
		assertNotNull(waitFor(() -> null == path(categories, "Playlist 1") && playlists.equals(categories.getSelectionPath())
			&& 0 == songs.getRowCount() ? text("0 songs") : null));
	}

	@Test
	public void aFriendsRightClickOnSongsOpensTheirMenuAndItsPropertiesShowsThemReadOnly() throws Exception
	{
		final JTable songs = join();
		SwingUtilities.invokeAndWait(() -> songs.setRowSelectionInterval(0, 1));
		// the right click on a selected song keeps both selected for the menu
		SwingUtilities.invokeAndWait(() -> rightClick(songs, songs.getCellRect(1, 0, true)));
		press("Properties...");
		assertNotNull(waitFor(() -> text("2 songs selected")));
		final JTable properties = waitFor(() -> (JTable) find(c -> c instanceof JTable && c != songs));
		assertEquals("Tester", waitFor(() -> 7 == properties.getRowCount() ? properties.getValueAt(1, 1) : null));
		assertEquals("(various)", edt(() -> properties.getValueAt(0, 1)));
		// a friend's songs are not hers to edit: no Update, and OK closes the window
		assertTrue(edt(() -> !properties.isCellEditable(0, 1) && null == find(c -> c instanceof AbstractButton
			&& "Update".equals(((AbstractButton) c).getText()))));
		final Window dialog = edt(() -> SwingUtilities.getWindowAncestor(properties));
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(dialog, c -> c instanceof AbstractButton
			&& "OK".equals(((AbstractButton) c).getText()))).doClick());
		assertNotNull(waitFor(() -> dialog.isShowing() ? null : dialog));
	}

	@Test
	public void aFriendPlaysOneCategoryFromItsMenuThenAnotherAndNowPlayingHoldsTheSecondsSongs() throws Exception
	{
		final JTable songs = join();
		final JTree categories = find(JTree.class);
		final TreePath nowPlaying = path(categories, "Now Playing");
		playFromMenu(categories, "Tester");
		SwingUtilities.invokeAndWait(() -> categories.setSelectionPath(nowPlaying));
		assertNotNull(waitFor(() -> nowPlaying.equals(categories.getSelectionPath()) && 2 == songs.getRowCount() ? songs : null));
		TreePath genres = waitFor(() -> path(categories, "Genre"));
		SwingUtilities.invokeAndWait(() -> categories.expandPath(genres));
		playFromMenu(categories, "Jazz");
		// Now Playing was cleared before the second category went in
		SwingUtilities.invokeAndWait(() -> categories.setSelectionPath(nowPlaying));
		assertEquals("Test Tone", waitFor(() -> nowPlaying.equals(categories.getSelectionPath())
			&& 1 == songs.getRowCount() ? titles(songs) : null));
	}

	@Test
	public void aFriendsSearchListsTheMatchingSongsInSearchResults() throws Exception
	{
		final JTable songs = join();
		// the live window's search field hands its text to the zone under "search"
		Hashtable request = new Hashtable();
		request.put("search", "Tone");
		context.sendRequest(request);
		final JTree categories = find(JTree.class);
		assertNotNull(waitFor(() -> path(categories, "Search Results")));
		assertEquals("Test Tone", waitFor(() -> path(categories, "Search Results").equals(categories.getSelectionPath())
			&& 1 == songs.getRowCount() ? titles(songs) : null));
	}

	@Test
	public void theOwnersUpdateOfASongsTitleShowsInHerSongList() throws Exception
	{
		openWizard();
		finishWizard();
		Zone zone = host.getAccounts().getActiveAccount().getZoneList().getZoneByName("Music");
		final JTable songs = open(host, zone);
		SwingUtilities.invokeAndWait(() -> rightClick(songs, songs.getCellRect(0, 0, true)));
		press("Properties...");
		final JTable properties = waitFor(() -> (JTable) find(c -> c instanceof JTable && c != songs));
		final String old = waitFor(() -> 7 == properties.getRowCount() ? (String) properties.getValueAt(0, 1) : null);
		SwingUtilities.invokeAndWait(() -> properties.setValueAt("Renamed", 0, 1));
		// Update writes the title into the song's file, and the library, changed, is sent anew
		press("Update");
		final String other = old.equals("Test Song") ? "Test Tone" : "Test Song";
		assertNotNull(waitFor(() -> titles(songs).matches("Renamed " + other + "|" + other + " Renamed") ? songs : null));
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(properties).dispose());
	}

	@Test
	public void aFriendPlaysPausesAndSkipsToTheNextSong() throws Exception
	{
		play(join(), "Test Song");
		assertNotNull(waitFor(() -> text("00:0[12] / 00:08")));
		press("Play");
		assertNotNull(waitFor(() -> text("Paused Test Song")));
		// played on from where it paused, then the next song of the list
		press("Play");
		assertNotNull(waitFor(() -> text("00:0[3-7] / 00:08")));
		press(">|");
		assertNotNull(waitFor(() -> text("00:0[01] / 00:01")));
	}

	@Test
	public void aFriendHearsASongStreamedFromTheZoneAdvance() throws Exception
	{
		play(join(), "Test Song");
		assertNotNull(waitFor(() -> text("Buffering 100%")));
		final JSlider seek = find(JSlider.class);
		// the seek bar lies along the controls, so its thumb moves right as the song plays on
		assertEquals(JSlider.HORIZONTAL, (int) edt(() -> seek.getOrientation()));
		final int start = edt(() -> seek.getValue());
		assertNotNull(waitFor(() -> text("00:0[3-7] / 00:08")));
		assertTrue(edt(() -> seek.getValue()) > start);
	}

	/** The owner's File > New Zone, the jukebox chosen. */
	private void openWizard() throws Exception
	{
		window = mainWindow(host);
		java.lang.reflect.Field zones = Qnext.class.getDeclaredField("localZoneTree");
		zones.setAccessible(true);
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				zones.set(window, new ZoneTree(host, null, null, null, null));
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		wizard = edt(() -> new NewZoneWizard(host, host.skin, null, null, "PLJBSRV"));
		SwingUtilities.invokeLater(() -> wizard.show());
		waitFor(() -> find(c -> c instanceof AbstractButton && "Best: the song as it is stored".equals(((AbstractButton) c).getText())));
	}

	/** Chooses the best quality, shares the folder of songs, names the zone; returns the scan's results. */
	private String finishWizard() throws Exception
	{
		press("Best: the song as it is stored");
		press("Next >");
		final JFileChooser chooser = waitFor(() -> find(JFileChooser.class));
		// the folder's name typed into the chooser
		SwingUtilities.invokeAndWait(() -> ((BasicFileChooserUI) chooser.getUI()).setFileName(music.getPath()));
		press("Share");
		press("Next >");
		final JTree tree = waitFor(() -> find(JTree.class));
		String results = waitFor(() -> {
			StringBuilder rows = new StringBuilder();
			for (int row = 0; row < tree.getRowCount(); row++)
				rows.append(tree.getPathForRow(row).getLastPathComponent()).append('\n');
			return rows.indexOf("Found") >= 0 ? rows.toString() : null;
		});
		press("Next >");
		press("Next >");
		final SkinWindow pane = wizard.getSkinFrame().getSkinContentPane();
		SwingUtilities.invokeAndWait(() -> ((InstanceTextField) pane.findComponent("ZONE_WIZARD.name.0").getBaseComponent()).setText("Music"));
		press("Next >");
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) pane.findComponent("WIZARD.finish").getBaseComponent()).doClick());
		return results;
	}

	/** The zone made in the wizard; a friend joins it and shows the songs of its artist. */
	private JTable join() throws Exception
	{
		openWizard();
		finishWizard();
		Zone zone = host.getAccounts().getActiveAccount().getZoneList().getZoneByName("Music");
		final QNextServer guest = cores.start("guest", "jukebox.jar");
		cores.befriend(host, guest);
		PeerCores.nodeOf(host, guest).details.addId(zone.getUid(), false);
		return open(guest, zone);
	}

	/** The zone's window in the core's main window, showing the songs of its artist. */
	private JTable open(QNextServer core, Zone zone) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> window.dispose());
		window = mainWindow(core);
		if (host == core)
		{
			// the owner's own entry in her contact list, as the program's start adds it
			PeerTreeModel contacts = host.getAccounts().getActiveAccount().getPeerTree();
			PeerNodeClient self = new PeerNodeClient(contacts, "host", host.getActiveUid(), 22);
			contacts.addChild(contacts.getRootNode(), self);
			self.details.addId(zone.getUid(), false);
		}
		context = new ZoneContext(core, host.getActiveUid(), zone.getUid(), zone.getName(), null);
		SwingUtilities.invokeAndWait(() -> {
			window.getContentPane().add(context.getZonePanel(), 0);
			context.getZonePanel().setBounds(0, 0, 900, 560);
			window.setSize(900, 560);
			window.setVisible(true);
		});
		context.initialize(true, null);
		final JTree categories = waitFor(() -> find(JTree.class));
		final TreePath artists = waitFor(() -> path(categories, "Artist"));
		SwingUtilities.invokeAndWait(() -> categories.expandPath(artists));
		final TreePath artist = waitFor(() -> path(categories, "Tester"));
		SwingUtilities.invokeAndWait(() -> categories.setSelectionPath(artist));
		final JTable songs = waitFor(() -> find(JTable.class));
		waitFor(() -> 2 == songs.getRowCount() ? songs : null);
		return songs;
	}

	private void play(final JTable songs, final String title) throws Exception
	{
		focus(songs);
		SwingUtilities.invokeAndWait(() -> {
			for (int row = 0; row < songs.getRowCount(); row++)
				if (title.equals(String.valueOf(songs.getValueAt(row, 0))))
					songs.setRowSelectionInterval(row, row);
		});
		press("Play");
	}

	/** The category's menu, opened by a right click in the tree, and its Play. */
	private void playFromMenu(final JTree categories, String name) throws Exception
	{
		final TreePath path = waitFor(() -> path(categories, name));
		focus(categories);
		SwingUtilities.invokeAndWait(() -> rightClick(categories, categories.getPathBounds(path)));
		final AbstractButton play = waitFor(() -> (AbstractButton) find(c -> c instanceof JMenuItem
			&& c.isEnabled() && "Play".equals(((JMenuItem) c).getText())));
		SwingUtilities.invokeAndWait(() -> play.doClick());
	}

	private static Qnext mainWindow(final QNextServer core) throws Exception
	{
		final Qnext main = (Qnext) sun.reflect.ReflectionFactory.getReflectionFactory()
			.newConstructorForSerialization(Qnext.class, SkinApplication.class.getConstructor()).newInstance();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				main.initializeSkin(core.skin, null, "Default.Sample", false, false);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		java.lang.reflect.Field server = Qnext.class.getDeclaredField("core");
		server.setAccessible(true);
		server.set(main, core);
		core.qnextClient = main;
		return main;
	}

	/** The user's click on the table: it takes the keyboard focus, which the jukebox's actions read. */
	private void focus(final Component songs) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			window.toFront();
			songs.requestFocusInWindow();
		});
		assertNotNull(waitFor(() -> songs.isFocusOwner() ? songs : null));
	}

	private static void rightClick(Component component, Rectangle cell)
	{
		component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
			MouseEvent.BUTTON3_DOWN_MASK, cell.x + cell.width / 2, cell.y + cell.height / 2, 1, true, MouseEvent.BUTTON3));
	}

	private static void pressHeader(JTable table, int column)
	{
		JTableHeader header = table.getTableHeader();
		Rectangle cell = header.getHeaderRect(column);
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
			cell.x + cell.width / 2, cell.y + cell.height / 2, 1, false, MouseEvent.BUTTON1));
	}

	private static String titles(JTable table)
	{
		StringBuilder titles = new StringBuilder();
		for (int row = 0; row < table.getRowCount(); row++)
			titles.append(row == 0 ? "" : " ").append(table.getValueAt(row, 0));
		return titles.toString();
	}

	private static TreePath path(JTree tree, String name)
	{
		Enumeration nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
		while (nodes.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			if (name.equals(String.valueOf(node)))
				return new TreePath(node.getPath());
		}
		return null;
	}

	private static void press(final String text) throws Exception
	{
		final AbstractButton button = button(text);
		SwingUtilities.invokeAndWait(() -> button.doClick());
	}

	private static AbstractButton button(final String text) throws Exception
	{
		AbstractButton button = waitFor(() -> (AbstractButton) find(c -> c instanceof AbstractButton
			&& c.isEnabled() && text.equals(((AbstractButton) c).getText())));
		assertNotNull(text, button);
		return button;
	}

	/** A label or progress bar whose text matches. */
	private static Component text(String pattern)
	{
		return find(c -> (c instanceof InstanceLabel && String.valueOf(((InstanceLabel) c).getText()).matches(pattern))
			|| (c instanceof JProgressBar && String.valueOf(((JProgressBar) c).getString()).matches(pattern)));
	}

	private static <T> T find(Class<T> type)
	{
		return type.cast(find(c -> type.isInstance(c)));
	}

	private static Component find(Predicate<Component> test)
	{
		for (Window window : Window.getWindows())
		{
			Component found = find(window, test);
			if (null != found)
				return found;
		}
		return null;
	}

	private static Component find(Component component, Predicate<Component> test)
	{
		if (component.isShowing() && test.test(component))
			return component;
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents())
			{
				Component found = find(child, test);
				if (null != found)
					return found;
			}
		return null;
	}

	private static <T> T edt(Callable<T> call) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/** Checks the condition on the event thread, which alone changes the windows, for up to a minute. */
	private static <T> T waitFor(Callable<T> condition) throws Exception
	{
		for (int i = 0; i < 600; i++)
		{
			T result = edt(condition);
			if (null != result)
				return result;
			Thread.sleep(100);
		}
		return null;
	}
}
