/*
 * Runs the BackgroundMediaScanner singleton over temporary folders filled with copies of the
 * tone.ogg resource. Each test first registers a consumer for its folder list. It then waits on
 * the future from scheduleItems so the scan is done, and queries findMatches and loadItems with
 * that same list. removeConsumer runs in finally so later tests of the shared scanner do not see
 * the folder. The cases are tags read from the file, subfolders and deleted files on rescan, a
 * file with no audio page, and a folder released by one consumer while another still shares it.
 */
package qnext.external.services.jukebox.common.medialibrary;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.external.services.lib.core.SortableValue;
import qnext.external.services.lib.data.resource.Resource;

/**
 * The jukebox server's media library: a shared folder is scanned as KJBService registers it, and
 * its songs are found with the tags read from the files.
 */
public class MediaLibraryTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A relative path, so the tests must run from the project's root folder.
	 */
	private static final File SONG = new File("src/test/resources/qnext/external/services/jukebox/common/medialibrary/tone.ogg");

	@Test
	public void buildsALibraryOfTheSharedFolder() throws Exception
	{
		File music = folder.newFolder("music");
		Files.copy(SONG.toPath(), new File(music, "tone.ogg").toPath());
		// Not a song; the single match asserted below shows the scan skips it.
		new File(music, "notes.txt").createNewFile();
		List folders = new ArrayList();
		folders.add(music);

		BackgroundMediaScanner library = BackgroundMediaScanner.getInstance();
		// Registered with true and the default interval, the same registration the last test uses
		// for the zone's server.
		library.addConsumer(true, this, folders, BackgroundMediaScanner.DEFAULT_SCAN_INTERVAL);
		try
		{
			// get() blocks until the scan ends, so the queries below see its result.
			library.scheduleItems(folders, null).get();
			Collection songs = library.findMatches(folders);
			assertEquals(1, songs.size());

			// Each match is a SortableValue key, which loadItems turns into the song's resource.
			Resource song = library.loadItems(folders, (SortableValue) songs.iterator().next());
			assertEquals("tone.ogg", song.get("name"));
			assertEquals("Test Tone", song.get("title"));
			assertEquals("Tester", song.get("author"));
			assertEquals("Sample Album", song.get("album"));
			// The size is parsed from its text, so any numeric type the resource holds compares as
			// a long.
			assertEquals(2982L, Long.parseLong(String.valueOf(song.get("size"))));
		}
		finally
		{
			// Always unregisters, so a failed assertion does not leave this folder in the shared
			// scanner.
			library.removeConsumer(true, this, folders, BackgroundMediaScanner.DEFAULT_SCAN_INTERVAL);
		}
	}

	@Test
	public void findsSongsInSubfoldersAndDropsDeletedOnesOnRescan() throws Exception
	{
		File music = folder.newFolder("shared");
		File album = new File(music, "album");
		album.mkdir();
		Files.copy(SONG.toPath(), new File(music, "one.ogg").toPath());
		// One song sits in a subfolder, so a count of 2 shows that the scan descends into folders.
		Files.copy(SONG.toPath(), new File(album, "two.ogg").toPath());
		List folders = new ArrayList();
		folders.add(music);

		BackgroundMediaScanner library = BackgroundMediaScanner.getInstance();
		library.addConsumer(true, this, folders, BackgroundMediaScanner.DEFAULT_SCAN_INTERVAL);
		try
		{
			library.scheduleItems(folders, null).get();
			assertEquals(2, library.findMatches(folders).size());

			new File(album, "two.ogg").delete();
			// A second scan of the same list must drop the deleted file's entry and leave only
			// one.ogg.
			library.scheduleItems(folders, null).get();
			Collection songs = library.findMatches(folders);
			assertEquals(1, songs.size());
			assertEquals("one.ogg", library.loadItems(folders, (SortableValue) songs.iterator().next()).get("name"));
		}
		finally
		{
			library.removeConsumer(true, this, folders, BackgroundMediaScanner.DEFAULT_SCAN_INTERVAL);
		}
	}

	/**
	 * A song whose file gives no duration, here the header pages of an Ogg song with no audio
	 * page after them, is listed with its tags and a zero duration.
	 */
	@Test
	public void listsASongWhoseFileGivesNoDuration() throws Exception
	{
		File music = folder.newFolder("headers");
		// Only a prefix of the resource is written, so the title can still be read while the
		// duration falls back to 0.
		Files.write(new File(music, "tone.ogg").toPath(), Arrays.copyOf(Files.readAllBytes(SONG.toPath()), 2419));
		List folders = new ArrayList();
		folders.add(music);

		BackgroundMediaScanner library = BackgroundMediaScanner.getInstance();
		library.addConsumer(true, this, folders, BackgroundMediaScanner.DEFAULT_SCAN_INTERVAL);
		try
		{
			library.scheduleItems(folders, null).get();
			Collection songs = library.findMatches(folders);
			assertEquals(1, songs.size());

			Resource song = library.loadItems(folders, (SortableValue) songs.iterator().next());
			assertEquals("Test Tone", song.get("title"));
			assertEquals(0L, Long.parseLong(String.valueOf(song.get("duration"))));
		}
		finally
		{
			library.removeConsumer(true, this, folders, BackgroundMediaScanner.DEFAULT_SCAN_INTERVAL);
		}
	}

	/**
	 * The new-zone wizard scans the folder and lets it go, then the zone's server shares it: the
	 * clean-up that the wizard's leaving schedules keeps the songs of the folder still shared.
	 */
	@Test
	public void keepsTheSongsOfAFolderStillSharedWhenTheWizardLetsItGo() throws Exception
	{
		File music = folder.newFolder("zone");
		Files.copy(SONG.toPath(), new File(music, "tone.ogg").toPath());
		List folders = new ArrayList();
		folders.add(music);
		Object wizard = new Object();

		BackgroundMediaScanner library = BackgroundMediaScanner.getInstance();
		// The wizard registers with false and NO_TIMEOUT, scans, and lets the folder go before the
		// sharing consumer is added.
		library.addConsumer(false, wizard, folders, BackgroundMediaScanner.NO_TIMEOUT);
		library.scheduleItems(folders, null).get();
		library.removeConsumer(false, wizard, folders, BackgroundMediaScanner.NO_TIMEOUT);
		library.addConsumer(true, this, folders, BackgroundMediaScanner.DEFAULT_SCAN_INTERVAL);
		try
		{
			// Runs the clean-up that the wizard's removal scheduled; the song must survive it
			// because this test still shares the folder.
			MediaContainer.getInstance().reparentResources();
			Collection songs = library.findMatches(folders);
			assertEquals(1, songs.size());
			assertEquals("Test Tone", library.loadItems(folders, (SortableValue) songs.iterator().next()).get("title"));
		}
		finally
		{
			library.removeConsumer(true, this, folders, BackgroundMediaScanner.DEFAULT_SCAN_INTERVAL);
		}
	}
}
