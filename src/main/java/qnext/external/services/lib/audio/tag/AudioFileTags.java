/*
 * Reads an audio file's format properties and turns them into a normalised tag map.
 * writeTagsWithMap asks the shared AudioSystemApi for the file's AudioFileFormat and classifies
 * its encoding as MPEG, Ogg or unknown. It then pulls the decoder's property map, directly from
 * Tritonus's TAudioFileFormat or else through a properties() method found by reflection and cached
 * per class. Finally it lets the format's BaseTags singleton copy and default those values into
 * the caller's map. Only that map is filled; the file itself is not changed here, and TagWriter is
 * the class that writes tags into files.
 */
package qnext.external.services.lib.audio.tag;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.develop.diagnostics.DebugLog;
import org.tritonus.share.sampled.file.TAudioFileFormat;
import javazoom.spi.mpeg.sampled.file.MpegEncoding;
import javazoom.spi.vorbis.sampled.file.VorbisEncoding;
import qnext.external.services.lib.audio.provider.AudioSystemApi;
import qnext.external.services.lib.audio.provider.AudioSystemProvider;

public class AudioFileTags {

    private static final boolean debugEnabled = false;
    private static final boolean strictMode = false;

    private static final AudioSystemApi audioSystem = AudioSystemProvider.getAudioSystem();

    private static final Object titleKey = AudioTagKeys.getInstance().title;

    private static final Object[][] emptyTable = null;

    /**
     * Classification depends only on the runtime class of the encoding object. MpegEncoding gives
     * MPEG, VorbisEncoding gives OGG, and any other encoding, PCM included, gives UNKNOWN after an
     * INFO log.
     */
    public static final AudioFormatType detectFormat(
        AudioFormat format
    ) {

        AudioFormat.Encoding enc = format.getEncoding();

        if (enc instanceof MpegEncoding) {
            return AudioFormatType.MPEG;
        }

        if (enc instanceof VorbisEncoding) {
            return AudioFormatType.OGG;
        }

        DebugLog.log(
            "Unknown audio format: " + format, DebugLog.ErrorLevel.INFO, debugEnabled
        );

        return AudioFormatType.UNKNOWN;
    }

    public static final boolean isMpeg(
        AudioFormat format
    ) {
        return detectFormat(format).equals(AudioFormatType.MPEG);
    }

    public static final boolean isOgg(
        AudioFormat format
    ) {
        return detectFormat(format).equals(AudioFormatType.OGG);
    }

    /**
     * Passes null for BaseTags, so the tag map is picked from the detected format.
     */
    public static final void writeTags(
            File audioFile,
            Map tags
        )
        throws UnsupportedAudioFileException, IOException {
            writeTagsWithMap(audioFile, tags, null );
    }

    public static final void writeTagsWithMap(
            File audioFile,
            Map tagsToWrite,
            BaseTags baseTags
        ) throws UnsupportedAudioFileException, IOException {

    	// readFileFormat throws IllegalArgumentException for anything that is not a regular file,
    	// before the audio system is asked.
    	AudioFileFormat audioFormat = readFileFormat(audioFile);
    	AudioFormat format = audioFormat.getFormat();
        AudioFormatType enc = detectFormat(format);

        // Because UNKNOWN is rejected here, selectTagMap below is reached only for MPEG or Ogg
        // when no BaseTags is supplied.
        if (enc.equals(AudioFormatType.UNKNOWN)) {
            throw new UnsupportedAudioFileException(
                "Not recognized format format: " + format
            );
        }

        // This may be null when reflection fails. copyTags treats a null source as all-missing, so
        // every target key then gets its default.
        Map audioFormatTags  = getProperties(audioFormat);

        if ( null == baseTags ) {
            baseTags = selectTagMap(enc);
        }

        // copyTags puts one entry into tagsToWrite for each row of baseTags, keyed by the
        // AudioTagKeys names. With the shown tag maps, the title lookup below therefore finds
        // either a decoded title or its default.
        baseTags.copyTags(
            audioFormatTags,
            tagsToWrite
        );

        Object titleKeyValue = tagsToWrite.get(titleKey);

        // The title default is the same "Unspecified" string as unspecifiedAlbum. A blank title
        // such as "   " is normalised to null, defaulted to "Unspecified", and then replaced by a
        // name such as "song.ogg". A real title spelled "Unspecified" is replaced too.
        if ( titleKeyValue.equals(AudioTagKeys.getInstance().unspecifiedAlbum) ) {
            // if title tag cannot be read use the file name as title
            tagsToWrite.put(titleKey, audioFile.getName());
        }
   }

    /**
     * Maps each AudioFileFormat subclass to its public no-argument properties() Method. All
     * threads share it under its own lock, so each class that has the method is reflected only
     * once.
     */
    private final static Map methodCache = new HashMap();

    /**
     * Returns null after an INFO log when the class has no public properties(). A failed lookup is
     * not cached and is retried on the next call.
     */
    private final static Method getPropertiesMethod(AudioFileFormat format) {
        Method result = null;
        try {
            Class formatClass = format.getClass();
            synchronized (methodCache) {
                result = (Method) methodCache.get(formatClass);
                if (null == result) {
                    result = formatClass.getMethod("properties", (Class[]) null);
                    methodCache.put(formatClass, result);
                }
            }
        } catch (NoSuchMethodException excg) {
            DebugLog.logThrowableAt(excg, DebugLog.ErrorLevel.INFO);
        }
        return result;
    }

    private final static Map getProperties(final AudioFileFormat format)
    throws UnsupportedAudioFileException {

        Map result = null;
        // Tritonus formats are called directly. Other classes fall back to reflection, which lets
        // decoders that expose properties() without extending TAudioFileFormat still supply tags.
        if (format instanceof TAudioFileFormat) {
            result = ((TAudioFileFormat) format).properties();
        } else {
            try {
                final Method method = getPropertiesMethod(format);
                if ( null != method ) {
                    result = (Map) method.invoke(format, (Object[]) null);
                } else {
                    // A format with no properties() method is treated as unsupported. A call that
                    // fails is only logged and yields null.
                    throw new UnsupportedAudioFileException(
                        "Unsupported format: " + format
                    );
                }
            } catch (InvocationTargetException exc) {
                DebugLog.logThrowableAt(
                    exc, DebugLog.ErrorLevel.WARN
                );
            } catch (IllegalAccessException exc) {
                DebugLog.logThrowableAt(
                    exc, DebugLog.ErrorLevel.WARN
                );
            }
        }

        if (null == result) {
            DebugLog.log(
                "List with properties is empty: " + format,
                DebugLog.ErrorLevel.WARN,
                debugEnabled
            );
        }

        return result;
    }

    /**
     * Only MPEG and Ogg have tag maps, and each returns that format's lazily created singleton.
     */
    private final static BaseTags selectTagMap(AudioFormatType t)
    throws UnsupportedAudioFileException {

    	BaseTags tagMap = null;

        if (t.equals(AudioFormatType.MPEG)) {
            tagMap = Mp3Tags.getInstance();
        } else if (t.equals(AudioFormatType.OGG)) {
            tagMap = OggTags.getInstance();
        } else {
            throw new UnsupportedAudioFileException(
                "Invalid audio format: " + t
            );
        }

        return tagMap;
    }

    private final static AudioFileFormat readFileFormat(
        File file
    ) throws UnsupportedAudioFileException, IOException {

        if (false == file.isFile()) {
            throw new IllegalArgumentException(
                "Item should be a file: " + file.getPath()
            );
        }

        // Delegates to the AudioSystemApi obtained once, when the class loads.
        return audioSystem.getAudioFileFormatFromFile(file);
    }

}
