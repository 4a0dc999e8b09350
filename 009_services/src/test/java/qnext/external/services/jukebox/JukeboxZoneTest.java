package qnext.external.services.jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.implement.PeerService;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;

/**
 * A jukebox zone from the program's start: the core loads the build's jukebox.jar, the zone's
 * jukebox server (PLJBSRV) starts with the zone's settings, and the folder the zone shares is
 * registered with the media library, whose scan finds the song in it with its tags; the zone's
 * search text names it.
 */
public class JukeboxZoneTest
{
	private TemporaryFolder folder = new TemporaryFolder();
	private PeerCores cores = new PeerCores(folder);

	@Rule
	public RuleChain rules = RuleChain.outerRule(folder).around(cores);

	@Test
	public void theZoneServerBuildsALibraryOfTheSharedFolder() throws Exception
	{
		File music = folder.newFolder("music");
		Files.copy(new File("009_services/src/test/resources/qnext/external/services/jukebox/common/medialibrary/tone.ogg").toPath(),
			new File(music, "tone.ogg").toPath());
		QNextServer host = cores.start("host", "jukebox.jar");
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
		zone.addService(service);
		account.getZoneList().addZone(zone);
		zone.startServices();

		// The media library of the plug-in's own classes: the zone's folder is registered with it,
		// so a scan of the folder finds its songs.
		Class scanner = jukebox.getClass().getClassLoader().loadClass(
			"qnext.external.services.jukebox.common.medialibrary.BackgroundFileScanner2");
		Object library = scanner.getMethod("getInstance").invoke(null);
		List folders = new ArrayList();
		folders.add(music);
		Method scan = scanner.getMethod("scheduleItems", List.class,
			jukebox.getClass().getClassLoader().loadClass("qnext.external.services.lib.core.IndexedSetter"));
		((Future) scan.invoke(library, folders, null)).get();
		Collection songs = (Collection) scanner.getMethod("findMatches", List.class).invoke(library, folders);
		assertEquals(1, songs.size());
		Object song = scanner.getMethod("loadItem", jukebox.getClass().getClassLoader().loadClass(
			"qnext.external.services.lib.core.SortableValue")).invoke(library, songs.iterator().next());
		assertEquals("Test Tone", song.getClass().getMethod("get", Object.class).invoke(song, "title"));
		// the zone's search text, which the program's zone search reads, names the song
		assertTrue(jukebox.getContentSearchData(), jukebox.getContentSearchData().contains("Test Tone"));
	}
}
