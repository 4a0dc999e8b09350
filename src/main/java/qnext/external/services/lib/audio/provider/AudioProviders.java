/*
 * Opens a file as sound through the shared audio system and returns 16-bit signed PCM. A stream
 * already in that form is returned as it is. Any other stream is wrapped in a converting stream,
 * and one the system cannot convert is closed before the error is thrown.
 */
package qnext.external.services.lib.audio.provider;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Opens audio files through the audio system and decodes them to 16-bit signed PCM.
 */
public class AudioProviders {

	private static final AudioProviders instance = new AudioProviders();

	public static AudioProviders getInstance() {
		return instance;
	}

	/** The decoded sound of the file. */
	public AudioInputStream openStream(File file) throws IOException, UnsupportedAudioFileException {
		AudioSystemApi system = AudioSystemProvider.getAudioSystem();
		AudioInputStream source = system.getAudioInputStreamFromFile(file);
		AudioFormat format = source.getFormat();
		if (AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding()) && 16 == format.getSampleSizeInBits()) {
			return source;
		}
		// The target keeps the rate and the channel count, with a frame of two bytes per channel
		// (stereo gives 4) and little-endian order (false).
		AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, format.getSampleRate(), 16,
				format.getChannels(), format.getChannels() * 2, format.getSampleRate(), false);
		if (false == system.isFormatConversionSupported(pcm, format)) {
			source.close();
			throw new UnsupportedAudioFileException("Cannot decode " + format + " in " + file);
		}
		return system.getAudioInputStreamForFormat(pcm, source);
	}
}
