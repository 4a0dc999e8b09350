package qnext.external.services.jukebox;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.SkinApplication;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.Qnext;
import qnext.client.implement.PeerService;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;
import qnext.client.zone.ZoneContext;

/**
 * A jukebox zone from the program's start: the host's core loads the build's jukebox.jar, the
 * zone's jukebox server (PLJBSRV) starts with the zone's settings and its media library scans the
 * folder the zone shares, whose song the zone's search text names. A friend joins the zone: its
 * core loads the client of the jar, whose window shows the categories of the host's library; a
 * category shows its songs in the song table, and a song played streams from the host into the
 * guest's player.
 */
public class JukeboxZoneTest
{
	private TemporaryFolder folder = new TemporaryFolder();
	private PeerCores cores = new PeerCores(folder);

	@Rule
	public RuleChain rules = RuleChain.outerRule(folder).around(cores);

	@Test
	public void aFriendPlaysASongOfTheHostsLibrary() throws Exception
	{
		File music = folder.newFolder("music");
		Files.copy(new File("009_services/src/test/resources/qnext/external/services/jukebox/song.ogg").toPath(),
			new File(music, "song.ogg").toPath());
		QNextServer host = cores.start("host", "jukebox.jar");
		final QNextServer guest = cores.start("guest", "jukebox.jar");
		Account account = host.getAccounts().getActiveAccount();
		Zone zone = new Zone();
		zone.setName3("Music");
		zone.setUid(account.getZoneList().allocateId());
		ServiceConnection service = new ServiceConnection(host, zone);
		service.setName2("Jukebox");
		service.setClientName("PLJBCLNT");
		service.setLocalId(1);
		service.setData("<JBConfiguration><MediaScanInterval value=\"3600000\"/><AllowedQuality best=\"true\"/></JBConfiguration>");
		service.setServerData("<JBConfiguration><FolderSelection><Folder path=\"" + music.getPath() + "\"/></FolderSelection></JBConfiguration>");
		PeerService jukebox = host.createPeerService("PLJBSRV");
		service.setService(jukebox);
		// the version of the zone's client plug-in, as the new-zone wizard gives it
		service.setClientVersion((String) jukebox.getClass().getClassLoader()
			.loadClass("qnext.external.services.jukebox.KDynamicSource").getField("JAR_VERSION").get(null));
		zone.addService(service);
		account.getZoneList().addZone(zone);
		host.sessionRegistry.findSession(host.getConfigStore().getPort()).refreshPeers();
		zone.startServices();
		// the host's media library scans the zone's folder now, not at its next interval
		Class scanner = jukebox.getClass().getClassLoader().loadClass(
			"qnext.external.services.jukebox.common.medialibrary.BackgroundFileScanner2");
		((Future) scanner.getMethod("scheduleItems", List.class, jukebox.getClass().getClassLoader().loadClass(
			"qnext.external.services.lib.core.IndexedSetter")).invoke(scanner.getMethod("getInstance").invoke(null),
			Collections.singletonList(music), null)).get();
		// the zone's search text, which the program's zone search reads, names the song
		assertTrue(jukebox.getContentSearchData(), jukebox.getContentSearchData().contains("Test Song"));
		cores.befriend(host, guest);
		PeerCores.nodeOf(host, guest).details.addId(zone.getUid(), false);

		final Qnext window = (Qnext) sun.reflect.ReflectionFactory.getReflectionFactory()
			.newConstructorForSerialization(Qnext.class, SkinApplication.class.getConstructor()).newInstance();
		final ZoneContext context = new ZoneContext(guest, host.getActiveUid(), zone.getUid(), zone.getName3(), null);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				try
				{
					window.initializeSkin(guest.skin, null, "Default.Sample", false, false);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
				guest.qnextClient = window;
				window.getContentPane().add(context.getZonePanel(), 0);
				context.getZonePanel().setBounds(0, 0, 900, 560);
				window.setSize(900, 560);
				window.setVisible(true);
			}
		});
		try
		{
			context.initialize(true, null);
			final JTree tree = waitFor(new Callable<JTree>()
			{
				public JTree call()
				{
					return find(window, JTree.class);
				}
			});
			final TreePath songs = waitFor(new Callable<TreePath>()
			{
				public TreePath call()
				{
					Enumeration nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
					while (nodes.hasMoreElements())
					{
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
						if ("Artist".equals(String.valueOf(node)))
							return new TreePath(node.getPath());
					}
					return null;
				}
			});
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					tree.expandPath(songs);
				}
			});
			final TreePath artist = waitFor(new Callable<TreePath>()
			{
				public TreePath call()
				{
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) songs.getLastPathComponent();
					return node.getChildCount() == 0 ? null : songs.pathByAddingChild(node.getChildAt(0));
				}
			});
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					tree.setSelectionPath(artist);
				}
			});
			final Integer song = waitFor(new Callable<Integer>()
			{
				public Integer call()
				{
					JTable table = find(window, JTable.class);
					for (int row = 0; null != table && row < table.getRowCount(); row++)
						if ("Test Song".equals(String.valueOf(table.getValueAt(row, 0))))
							return row;
					return null;
				}
			});
			assertNotNull(song);

			// the user selects the song and presses Play: the song streams from the host into the
			// player's buffer, whose filling the status bar shows
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					find(window, JTable.class).setRowSelectionInterval(song, song);
					find(window, AbstractButton.class, "Play").doClick();
				}
			});
			assertNotNull(waitFor(new Callable<Object>()
			{
				public Object call()
				{
					JProgressBar bar = find(window, JProgressBar.class);
					return (null != bar) && "Buffering 100%".equals(bar.getString()) ? Boolean.TRUE : null;
				}
			}));
		}
		finally
		{
			context.close();
			window.dispose();
		}
		// closing the zone stops the player on the event thread, which then goes on
		FutureTask<Object> idle = new FutureTask<Object>(new Runnable()
		{
			public void run()
			{
			}
		}, null);
		SwingUtilities.invokeLater(idle);
		idle.get(60, TimeUnit.SECONDS);
	}

	static <T> T find(Container container, Class<T> type)
	{
		for (Component child : container.getComponents())
		{
			if (type.isInstance(child) && child.isShowing())
				return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container) child, type);
				if (null != found)
					return found;
			}
		}
		return null;
	}

	static AbstractButton find(Container container, Class<AbstractButton> type, String text)
	{
		for (Component child : container.getComponents())
		{
			if (type.isInstance(child) && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container)
			{
				AbstractButton found = find((Container) child, type, text);
				if (null != found)
					return found;
			}
		}
		return null;
	}

	/** Checks the condition on the event thread, which alone changes the windows, for up to a minute. */
	static <T> T waitFor(Callable<T> condition) throws Exception
	{
		for (int i = 0; i < 600; i++)
		{
			FutureTask<T> check = new FutureTask<T>(condition);
			SwingUtilities.invokeAndWait(check);
			T result = check.get();
			if (null != result)
				return result;
			Thread.sleep(100);
		}
		return null;
	}
}
