/*
 * Reads audio files by handing each call to javax.sound.sampled.AudioSystem, so the result is
 * whatever the runtime's installed readers make of the file. Separately, genreName turns a numeric
 * ID3 genre field into a name by using the number as an index into the genre table.
 */
package qnext.external.services.ext.audiocodecs.sampled.file.au;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

/**
 * The jukebox's reader of MPEG audio files: it reads through the audio readers installed in this
 * Java runtime, and knows the ID3 genres that MPEG files name by number.
 */
public class AuFileReader extends AudioFileReader {

	/** The ID3 version 1 genres, in the order of their numbers. */
	public static final String[] supportedCodecNames = {
		"Blues",
		"Classic Rock",
		"Country",
		"Dance",
		"Disco",
		"Funk",
		"Grunge",
		"Hip-Hop",
		"Jazz",
		"Metal",
		"New Age",
		"Oldies",
		"Other",
		"Pop",
		"R&B",
		"Rap",
		"Reggae",
		"Rock",
		"Techno",
		"Industrial",
		"Alternative",
		"Ska",
		"Death Metal",
		"Pranks",
		"Soundtrack",
		"Euro-Techno",
		"Ambient",
		"Trip-Hop",
		"Vocal",
		"Jazz+Funk",
		"Fusion",
		"Trance",
		"Classical",
		"Instrumental",
		"Acid",
		"House",
		"Game",
		"Sound Clip",
		"Gospel",
		"Noise",
		"AlternRock",
		"Bass",
		"Soul",
		"Punk",
		"Space",
		"Meditative",
		"Instrumental Pop",
		"Instrumental Rock",
		"Ethnic",
		"Gothic",
		"Darkwave",
		"Techno-Industrial",
		"Electronic",
		"Pop-Folk",
		"Eurodance",
		"Dream",
		"Southern Rock",
		"Comedy",
		"Cult",
		"Gangsta",
		"Top 40",
		"Christian Rap",
		"Pop/Funk",
		"Jungle",
		"Native American",
		"Cabaret",
		"New Wave",
		"Psychadelic",
		"Rave",
		"Showtunes",
		"Trailer",
		"Lo-Fi",
		"Tribal",
		"Acid Punk",
		"Acid Jazz",
		"Polka",
		"Retro",
		"Musical",
		"Rock & Roll",
		"Hard Rock"
	};

	/** The genre of an ID3 genre field such as "(17)" or "17"; null when it names no known genre. */
	public static String genreName(String value) {
		// Trimming lets " (17) " parse like "(17)"; a null value throws NullPointerException here.
		String text = value.trim();
		// Only a leading "(" is stripped, along with everything from the first ")" on; "(17)Rock"
		// becomes "17", which is index 17, "Rock".
		if (text.startsWith("(") && text.indexOf(')') > 0) {
			text = text.substring(1, text.indexOf(')'));
		}
		// "()" leaves an empty text, so parseInt throws and the result is null.
		try {
			int index = Integer.parseInt(text);
			// A negative number or one past the table's end, such as "255", gives null rather than
			// an exception.
			return (index >= 0 && index < supportedCodecNames.length) ? supportedCodecNames[index] : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Each overload returns AudioSystem's answer unchanged, including its exceptions when no
	 * installed reader knows the data.
	 */
	public AudioFileFormat getAudioFileFormat(InputStream stream) throws UnsupportedAudioFileException, IOException {
		return AudioSystem.getAudioFileFormat(stream);
	}

	public AudioFileFormat getAudioFileFormat(URL url) throws UnsupportedAudioFileException, IOException {
		return AudioSystem.getAudioFileFormat(url);
	}

	public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException, IOException {
		return AudioSystem.getAudioFileFormat(file);
	}

	/**
	 * These return streams opened by AudioSystem.
	 */
	public AudioInputStream getAudioInputStream(InputStream stream) throws UnsupportedAudioFileException, IOException {
		return AudioSystem.getAudioInputStream(stream);
	}

	public AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException, IOException {
		return AudioSystem.getAudioInputStream(url);
	}

	public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException, IOException {
		return AudioSystem.getAudioInputStream(file);
	}
}
