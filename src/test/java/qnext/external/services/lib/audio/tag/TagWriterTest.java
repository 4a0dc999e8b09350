package qnext.external.services.lib.audio.tag;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A song's properties edited in the jukebox are written back into its file: the title and author
 * of an Ogg Vorbis song are rewritten, its album is kept.
 */
public class TagWriterTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void rewritesTheTagsOfAnOggSong() throws Exception
	{
		File song = new File(folder.getRoot(), "tone.ogg");
		Files.copy(new File("src/test/resources/qnext/external/services/jukebox/common/medialibrary/tone.ogg").toPath(),
			song.toPath());
		AudioTagKeys keys = AudioTagKeys.getInstance();
		Map tags = new HashMap();
		tags.put(keys.encoding, "OGG0");
		tags.put(keys.title, "New Title");
		tags.put(keys.author, "Someone");

		TagWriter.writeTags(song, tags);

		Map read = AudioSystem.getAudioFileFormat(song).properties();
		assertEquals("New Title", read.get("title"));
		assertEquals("Someone", read.get("author"));
		assertEquals("Sample Album", read.get("album"));
	}
}
