package qnext.external.services.ext.audiocodecs.formats.files.vorbis;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Ogg Vorbis files the jukebox reads: their extensions, and the glob pattern of their names.
 */
public class VorbisCodecs {

	private static final List EXTENSIONS = Collections.unmodifiableList(Arrays.asList(new String[] { "ogg", "oga" }));
	private static final Set TYPES = Collections.unmodifiableSet(new HashSet(EXTENSIONS));

	public static List extensions() {
		return EXTENSIONS;
	}

	public static Set getTypes() {
		return TYPES;
	}

	/** The glob of the file names, alternatives joined by '|'. */
	public static String extensionRegex() {
		return "*.ogg|*.oga";
	}

	public static String getFilterPattern() {
		return extensionRegex();
	}
}
