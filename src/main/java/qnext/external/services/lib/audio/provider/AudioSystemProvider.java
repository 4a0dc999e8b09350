/*
 * Hands out one shared audio system that passes every call to the static methods of
 * javax.sound.sampled.AudioSystem, so callers work through the AudioSystemApi interface. The
 * single instance is built when the class loads and is never replaced. Its methods keep no state,
 * so each answer depends only on what the installed providers report. Only the input-stream format
 * probe changes behaviour: it turns a runtime failure into an unsupported-format error.
 */
package qnext.external.services.lib.audio.provider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Gives the audio system that the service reads, converts and plays sound through: the Java sound
 * system, with the readers and converters that the installed service providers add (the MP3 and
 * Ogg Vorbis decoders on the program's class path).
 */
public final class AudioSystemProvider {

	/**
	 * Created once when the class loads; every caller of getAudioSystem shares this instance.
	 */
	private static final AudioSystemApi audioSystem = new JavaSoundSystem();

	/**
	 * Private, so the class is used only through its static getter.
	 */
	private AudioSystemProvider() {
	}

	public static AudioSystemApi getAudioSystem() {
		return audioSystem;
	}

	/**
	 * Each method passes its arguments straight to the AudioSystem overload with the same
	 * parameters. The suffixes such as ForMixer, FromFile and ForFormat mark which of the
	 * overloads, which differ only by parameter types, is meant.
	 */
	private static final class JavaSoundSystem implements AudioSystemApi {

		public Mixer.Info[] getMixerInfos() {
			return AudioSystem.getMixerInfo();
		}

		public Mixer getMixer(Mixer.Info info) {
			return AudioSystem.getMixer(info);
		}

		public Line.Info[] getSourceLineInfos(Line.Info info) {
			return AudioSystem.getSourceLineInfo(info);
		}

		public Line.Info[] getTargetLineInfos(Line.Info info) {
			return AudioSystem.getTargetLineInfo(info);
		}

		public boolean isLineSupported(Line.Info info) {
			return AudioSystem.isLineSupported(info);
		}

		public Line getLine(Line.Info info) throws LineUnavailableException {
			return AudioSystem.getLine(info);
		}

		public Clip getClip() throws LineUnavailableException {
			return AudioSystem.getClip();
		}

		/**
		 * Opens the clip on the given mixer instead of the default one.
		 */
		public Clip getClipForMixer(Mixer.Info info) throws LineUnavailableException {
			return AudioSystem.getClip(info);
		}

		public SourceDataLine getSourceDataLine(AudioFormat fmt) throws LineUnavailableException {
			return AudioSystem.getSourceDataLine(fmt);
		}

		public SourceDataLine getSourceDataLineForMixer(AudioFormat fmt, Mixer.Info info) throws LineUnavailableException {
			return AudioSystem.getSourceDataLine(fmt, info);
		}

		public TargetDataLine getTargetDataLine(AudioFormat fmt) throws LineUnavailableException {
			return AudioSystem.getTargetDataLine(fmt);
		}

		public TargetDataLine getTargetDataLineForMixer(AudioFormat fmt, Mixer.Info info) throws LineUnavailableException {
			return AudioSystem.getTargetDataLine(fmt, info);
		}

		public AudioFormat.Encoding[] getTargetEncodings(AudioFormat.Encoding sourceEncoding) {
			return AudioSystem.getTargetEncodings(sourceEncoding);
		}

		/**
		 * Asks by the whole source format instead of only its encoding, so rate, size and channels
		 * also limit the answer.
		 */
		public AudioFormat.Encoding[] getTargetEncodingsForFormat(AudioFormat sourceFormat) {
			return AudioSystem.getTargetEncodings(sourceFormat);
		}

		public boolean isConversionSupported(AudioFormat.Encoding targetEncoding, AudioFormat sourceFormat) {
			return AudioSystem.isConversionSupported(targetEncoding, sourceFormat);
		}

		public AudioInputStream getAudioInputStreamForEncoding(AudioFormat.Encoding targetEncoding, AudioInputStream stream) {
			return AudioSystem.getAudioInputStream(targetEncoding, stream);
		}

		public AudioFormat[] getTargetFormats(AudioFormat.Encoding targetEncoding, AudioFormat sourceFormat) {
			return AudioSystem.getTargetFormats(targetEncoding, sourceFormat);
		}

		/**
		 * Checks a whole target format, as AudioProviders does before decoding to PCM.
		 * isConversionSupported checks only the target encoding.
		 */
		public boolean isFormatConversionSupported(AudioFormat targetFormat, AudioFormat sourceFormat) {
			return AudioSystem.isConversionSupported(targetFormat, sourceFormat);
		}

		public AudioInputStream getAudioInputStreamForFormat(AudioFormat targetFormat, AudioInputStream stream) {
			return AudioSystem.getAudioInputStream(targetFormat, stream);
		}

		/**
		 * A reader that fails on data it cannot read, such as the first part of a song that the
		 * network has delivered so far, makes the stream one of unsupported format.
		 */
		public AudioFileFormat getAudioFileFormat(InputStream is) throws UnsupportedAudioFileException, IOException {
			// Only runtime exceptions are caught. An IOException passes through unchanged, so a
			// failed read stays distinct from data that cannot be parsed.
			try {
				return AudioSystem.getAudioFileFormat(is);
			} catch (RuntimeException e) {
				// The message is the exception's toString, that is its class name and message; the
				// exception is not attached as the cause.
				throw new UnsupportedAudioFileException(String.valueOf(e));
			}
		}

		public AudioFileFormat getAudioFileFormatFromUrl(URL url) throws UnsupportedAudioFileException, IOException {
			return AudioSystem.getAudioFileFormat(url);
		}

		public AudioFileFormat getAudioFileFormatFromFile(File file) throws UnsupportedAudioFileException, IOException {
			return AudioSystem.getAudioFileFormat(file);
		}

		public AudioInputStream getAudioInputStream(InputStream stream) throws UnsupportedAudioFileException, IOException {
			return AudioSystem.getAudioInputStream(stream);
		}

		public AudioInputStream getAudioInputStreamFromUrl(URL url) throws UnsupportedAudioFileException, IOException {
			return AudioSystem.getAudioInputStream(url);
		}

		/**
		 * AudioProviders.openStream takes its undecoded stream from here.
		 */
		public AudioInputStream getAudioInputStreamFromFile(File file) throws UnsupportedAudioFileException, IOException {
			return AudioSystem.getAudioInputStream(file);
		}

		public AudioFileFormat.Type[] getAudioFileTypes() {
			return AudioSystem.getAudioFileTypes();
		}

		public boolean isFileTypeSupported(AudioFileFormat.Type fileType) {
			return AudioSystem.isFileTypeSupported(fileType);
		}

		public AudioFileFormat.Type[] getAudioFileTypesForStream(AudioInputStream stream) {
			return AudioSystem.getAudioFileTypes(stream);
		}

		public boolean isFileTypeSupportedForStream(AudioFileFormat.Type fileType, AudioInputStream stream) {
			return AudioSystem.isFileTypeSupported(fileType, stream);
		}

		/**
		 * Returns the number of bytes written, as AudioSystem.write reports it.
		 */
		public int writeToStream(AudioInputStream stream, AudioFileFormat.Type fileType, OutputStream out) throws IOException {
			return AudioSystem.write(stream, fileType, out);
		}

		/**
		 * Like writeToStream, but writes to a file.
		 */
		public int writeToFile(AudioInputStream stream, AudioFileFormat.Type fileType, File out) throws IOException {
			return AudioSystem.write(stream, fileType, out);
		}
	}
}
