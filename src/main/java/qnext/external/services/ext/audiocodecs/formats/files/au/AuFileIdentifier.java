package qnext.external.services.ext.audiocodecs.formats.files.au;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The MPEG audio files the jukebox reads with AuFileReader: their extensions, and the glob pattern
 * of their names.
 */
public class AuFileIdentifier {

	private static final List EXTENSIONS = Collections.unmodifiableList(Arrays.asList(new String[] { "mp3", "mp2", "mpga" }));
	private static final Set TYPES = Collections.unmodifiableSet(new HashSet(EXTENSIONS));

	public static List extensions() {
		return EXTENSIONS;
	}

	public static Set getTypes() {
		return TYPES;
	}

	/** The glob of the file names, alternatives joined by '|'. */
	public static String extensionRegex() {
		return "*.mp3|*.mp2|*.mpga";
	}

	public static String getFilterPattern() {
		return extensionRegex();
	}
}
