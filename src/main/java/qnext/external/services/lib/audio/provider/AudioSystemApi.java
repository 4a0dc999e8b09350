/*
 * Declares a facade over the Java Sound sampled API: mixer and line lookup, encoding and format
 * conversion queries, reading audio file formats and streams, and writing streams out. An
 * operation that comes in several parameter forms gets one method per form, told apart by a name
 * suffix such as ForMixer, FromUrl, FromFile, ForFormat or ForStream, so implementations need no
 * overloading. Callers get an instance elsewhere, as the tag code does through
 * AudioSystemProvider.getAudioSystem(). No state or call order is declared here.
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
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public interface AudioSystemApi {

    /**
     * Shared sentinel for a missing index. ServiceLookup copies it to mark reflective methods it
     * could not find, so it must stay outside the range of valid array indexes.
     */
    int NOT_FOUND = -1;

    // Only some of AudioSystem's methods implemented

    // Mixers API
    Mixer.Info[] getMixerInfos();
    Mixer getMixer(Mixer.Info info);

    // Lines API
    Line     .Info[] getSourceLineInfos(Line.Info info);
    Line     .Info[] getTargetLineInfos(Line.Info info);
    boolean          isLineSupported(Line.Info info);
    /**
     * Every line getter declares LineUnavailableException, so every caller of getLine, getClip and
     * the data-line getters must handle a device that cannot be opened.
     */
    Line             getLine(Line.Info info)  throws LineUnavailableException;
    Clip             getClip( ) throws LineUnavailableException;
    Clip             getClipForMixer(Mixer.Info info) throws LineUnavailableException;
    SourceDataLine   getSourceDataLine(AudioFormat fmt) throws LineUnavailableException;
    SourceDataLine   getSourceDataLineForMixer(AudioFormat fmt, Mixer.Info info) throws LineUnavailableException;
    TargetDataLine   getTargetDataLine(AudioFormat fmt) throws LineUnavailableException;
    TargetDataLine   getTargetDataLineForMixer(AudioFormat fmt, Mixer.Info info) throws LineUnavailableException;

    // Gettings info from a streams
    AudioFormat.Encoding[] getTargetEncodings(AudioFormat.Encoding sourceEncoding);
    AudioFormat.Encoding[] getTargetEncodingsForFormat(AudioFormat sourceFormat);
    boolean                isConversionSupported(AudioFormat.Encoding targetEncoding, AudioFormat sourceFormat);
    /**
     * Unlike the readers below, the two conversion getters declare no checked exception. Each
     * pairs with the support check declared just above it.
     */
    AudioInputStream       getAudioInputStreamForEncoding(AudioFormat.Encoding targetEncoding, AudioInputStream stream);
    AudioFormat[]          getTargetFormats(AudioFormat.Encoding targetEncoding, AudioFormat sourceFormat);
    boolean                isFormatConversionSupported(AudioFormat targetFormat, AudioFormat sourceFormat);
    AudioInputStream       getAudioInputStreamForFormat(AudioFormat targetFormat, AudioInputStream stream);
    /**
     * The three file-format readers and the three stream readers differ only in their source:
     * InputStream, URL or File. Each declares UnsupportedAudioFileException for unrecognised data
     * and IOException for read failures. AudioFileTags uses getAudioFileFormatFromFile.
     */
    AudioFileFormat        getAudioFileFormat(InputStream is) throws UnsupportedAudioFileException, IOException;
    AudioFileFormat        getAudioFileFormatFromUrl(URL url) throws UnsupportedAudioFileException, IOException;
    AudioFileFormat        getAudioFileFormatFromFile(File file) throws UnsupportedAudioFileException, IOException;
    AudioInputStream       getAudioInputStream(InputStream stream) throws UnsupportedAudioFileException, IOException;
    AudioInputStream       getAudioInputStreamFromUrl(URL url) throws UnsupportedAudioFileException, IOException;
    AudioInputStream       getAudioInputStreamFromFile(File file) throws UnsupportedAudioFileException, IOException;

    // Writing streams
    AudioFileFormat.Type[] getAudioFileTypes();
    boolean                isFileTypeSupported(AudioFileFormat.Type fileType);
    AudioFileFormat.Type[] getAudioFileTypesForStream(AudioInputStream stream);
    boolean                isFileTypeSupportedForStream(AudioFileFormat.Type fileType, AudioInputStream stream);
    /**
     * Both writers take the target container type and declare IOException. The stream variant
     * writes to a caller-supplied OutputStream, and the file variant writes to a File.
     */
    int                    writeToStream(AudioInputStream stream, AudioFileFormat.Type fileType, OutputStream out) throws IOException;
    int                    writeToFile(AudioInputStream stream, AudioFileFormat.Type fileType, File out) throws IOException;

}
