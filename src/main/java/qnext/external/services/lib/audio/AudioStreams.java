package qnext.external.services.lib.audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.spi.vorbis.sampled.file.VorbisEncoding;
import qnext.external.services.lib.audio.provider.AudioSystemApi;
import qnext.external.services.lib.audio.provider.AudioSystemProvider;

/**
 * Re-encodes decoded sound to Ogg Vorbis at a bit rate, through the encoders the audio system
 * offers. The native encoder the jukebox shipped for this is not part of the program; without an
 * Ogg Vorbis encoder on the class path, opening fails and only the original quality is served.
 */
public final class AudioStreams {

	/** The source is 16-bit signed PCM. */
	public static final int FORMAT_PCM = 1;

	private AudioStreams() {
	}

	/**
	 * @param source decoded sound
	 * @param sourceFormat the kind of the source, FORMAT_PCM
	 * @param kbps the bit rate of the Ogg Vorbis stream
	 * @param channels the channels of the result, -1 for those of the source
	 * @param sampleRate the sample rate of the result, -1 for that of the source
	 * @param sampleSize not used by Ogg Vorbis, -1
	 * @param frameSize not used by Ogg Vorbis, -1
	 */
	public static AudioInputStream open(AudioInputStream source, int sourceFormat, int kbps, int channels,
			float sampleRate, int sampleSize, int frameSize) throws UnsupportedAudioFileException {
		if (FORMAT_PCM != sourceFormat) {
			throw new UnsupportedAudioFileException("Source is not PCM: " + sourceFormat);
		}
		AudioFormat format = source.getFormat();
		java.util.Map properties = new java.util.HashMap();
		properties.put("bitrate", new Integer(kbps * 1000));
		AudioFormat target = new AudioFormat(VorbisEncoding.VORBISENC,
				(sampleRate > 0) ? sampleRate : format.getSampleRate(), AudioSystemApi.NOT_FOUND,
				(channels > 0) ? channels : format.getChannels(), AudioSystemApi.NOT_FOUND,
				AudioSystemApi.NOT_FOUND, false, properties);
		AudioSystemApi system = AudioSystemProvider.getAudioSystem();
		if (false == system.isFormatConversionSupported(target, format)) {
			throw new UnsupportedAudioFileException("No Ogg Vorbis encoder for " + format);
		}
		return system.getAudioInputStreamForFormat(target, source);
	}
}
