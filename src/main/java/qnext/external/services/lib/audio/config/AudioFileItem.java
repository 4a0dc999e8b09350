package qnext.external.services.lib.audio.config;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.UnsupportedAudioFileException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.audio.tag.AudioFileTags;
import qnext.external.services.lib.audio.tag.AudioTagKeys;
import qnext.external.services.lib.core.SortableValue;
import qnext.external.services.lib.data.resource.ResourceException;
import qnext.external.services.lib.data.resource.file.FileResource;
import qnext.external.services.lib.external.util.xml.AttributeReader;

/**
 * Resource wrapper class for an associated audio file on disk. While the
 * base resource class {@link FileResource} stores an entry indicating the
 * resource location, this class stores the metadata describing the audio file.<br>
 * This class "keys" on the encoding attribute: an XML element or parameter map
 * is recognized as an audio file entry when it carries a non-empty encoding value.<br>
 */
public class AudioFileItem extends FileResource {

	/**
	 * Presence of a non-empty value under this key is what marks an XML element or parameter map
	 * as an audio file entry.
	 */
	private static final String attributeName = AudioTagKeys.getInstance().encoding;
    /**
     * Upper bound on string key length in normalize; a 200-character key keeps only its first 128
     * characters.
     */
    private static final int maxLength = 128;
	
	/**
	 * Builds empty resource. Normally, {@link #readXml} or {@link #loadMap} should be called to populate contents.
	 * @param classify The classifier object.
	 */
	protected AudioFileItem(SortableValue classify) {
		super(classify);
	}
	
	/**
	 * Creates and initializes resource with file system entry.
	 * @param classify The unique resource key.
	 * @param file A file object ref.
	 * @param init Load file parameters to resource if true.
	 * @throws ResourceException
	 */
	protected AudioFileItem(SortableValue classify, File file, boolean init) throws ResourceException {
		super(classify, file);
		if (init) readFileMetadata(file);
	}	
	
	/**
	 * Creates and initializes resource with file system entry. This
	 * constructor will load the metadata associated with the file.
	 * @param classify The unique resource key.
	 * @param file A file object ref.
	 * @throws ResourceException
	 */
	protected AudioFileItem(SortableValue classify, File file) throws ResourceException {
		this(classify, file, true);
	}
	
	/**
	 * Loads properties into resource from file object.
	 * @param file The file provided for data.
	 * @throws ResourceException
	 */
	private final void readFileMetadata(File file) throws ResourceException {
		Map fileInfo = null;
		try {
			// Tags are collected into a separate map and copied into the resource only after
			// reading succeeds, so a failed read adds no partial metadata.
			fileInfo = new HashMap();
			AudioFileTags.writeTags(file, fileInfo);
		}
		catch (UnsupportedAudioFileException x) {
			// Is an audio file but is not supported.
			DebugLog.log(
				x.getMessage() + ": " + file.getPath(), 
				DebugLog.ErrorLevel.WARN,
				false
			);
			// The two failure paths throw distinct codes so callers can tell an unsupported audio
			// format from an I/O failure.
			throw new ResourceException(-3);
		}
		catch (IOException x) {
			String message = x.getClass().getName() + " for file: " + file.getPath();
			if (null != x.getMessage()) {
				message += x.getMessage();
			}
			else {
				// With no exception message, the top stack frame is the only hint of where the
				// failure happened.
				message += " at " + x.getStackTrace()[0];
			}
			DebugLog.log(message, DebugLog.ErrorLevel.WARN, false);
			throw new ResourceException(-5);
		}
		putAll(fileInfo);
	}
	
	/**
	 * @param element XML element (node) to test.
	 * @return true if element has a unique XML attribute.
	 */
	protected static boolean hasFileAttribute(Element element) {
		String attr = element.getAttribute(attributeName);
		// A missing DOM attribute comes back as an empty string, so an empty value is treated the
		// same as an absent one.
		return (null != attr && attr.length() > 0);
	}
	
	/**
	 * @param params Parameter map to test.
	 * @return true if entry exists for file attribute.
	 */
	protected static boolean hasFileEntry(Map params) {
		// Values under the encoding key must be strings; any other type fails the cast.
		String value = (String)params.get(attributeName);
		return (null != value && value.length() > 0);
	}
	
	/**
	 * Reads XML from tree or subtree to initialize.
	 */
	@Override
	public void readXml(Element root) throws IllegalArgumentException {
		// Preload attributes from node.
		NamedNodeMap attr = root.getAttributes();
		String name;
        AudioTagKeys itemAttr = AudioTagKeys.getInstance();
		try {
			name = itemAttr.encoding;
			// Encoding alone gets no fallback value; the descriptive fields fall back to
			// "Unspecified".
			putAttribute(attr, name, null);
			name = itemAttr.album;
			putAttribute(attr, name, "Unspecified");
			name = itemAttr.author;
			putAttribute(attr, name, "Unspecified");
			name = itemAttr.title;
			putAttribute(attr, name, "Unspecified");
			name = itemAttr.genre;
			putAttribute(attr, name, "Unspecified");
			// Read time.
			name = itemAttr.duration;
			// -1 is the fallback duration in microseconds when the attribute gives no value.
			long microSecs = AttributeReader.readLong(attr, name, -1L);
			putLong(name, microSecs);
		}
		catch (ResourceException x) {
			DebugLog.logThrowableAt(x, DebugLog.ErrorLevel.INFO);
			throw new IllegalArgumentException(
				"Cannot init from xml: " + x.getMessage()
			);
		}
		// The base class reads its own entries only after the audio attributes have been stored.
		super.readXml(root);
	}

	/**
	 * Reads a parameter map to initialize.
	 * @param root Parameter map.
	 */
	@Override
	public void loadMap(Map root) throws IllegalArgumentException {
		AudioTagKeys itemAttr = AudioTagKeys.getInstance();		
		try {
			// Same fields and fallbacks as readXml, so both sources give the same set of entries.
			putMapEntry(root, itemAttr.encoding, null);
			putMapEntry(root, itemAttr.album, "Unspecified");
			putMapEntry(root, itemAttr.author, "Unspecified");
			putMapEntry(root, itemAttr.title, "Unspecified");
			putMapEntry(root, itemAttr.genre, "Unspecified");
			// Read time.
			String value = (String)root.get(itemAttr.duration);
			long microSecs = AttributeReader.readLong(value, -1L);
			putLong(itemAttr.duration, microSecs);
		}
		catch (ResourceException x) {
			DebugLog.logThrowableAt(x, DebugLog.ErrorLevel.INFO);
			throw new IllegalArgumentException(
				"Cannot init from xml: " + x.getMessage()
			);
		}
		// Load entries common to all descendants.
		super.loadMap(root);
	}
	
	/**
	 * Converts provided value for use as a key. Strings are trimmed,
	 * truncated and interned so that only shared instances are used
	 * to prevent redundant objects in memory.
	 * @param key A proposed key object for this resource.
	 * @return A normalized key object.
	 */
	@Override
	protected Object normalize(Object key) {
		if (key instanceof String) {
			// Surrounding whitespace is dropped, so "  Rock  " and "Rock" become the same key.
			String normal = ((String)key).trim();
			int len = normal.length();
			if (len > 0) {
				if (len > maxLength) {
					normal = normal.substring(0, maxLength);
				}
				// Interning makes equal keys share one instance.
				return normal.intern();
			}
			// Blank or whitespace-only strings all become the empty key.
			return "";
		}
		// Keys that are not strings are left to the base class.
		return super.normalize(key);
	}
}
