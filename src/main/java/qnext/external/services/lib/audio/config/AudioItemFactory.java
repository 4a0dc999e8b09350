package qnext.external.services.lib.audio.config;

import java.io.File;
import java.util.Map;

import org.w3c.dom.Element;

import qnext.external.services.lib.core.SortableValue;
import qnext.external.services.lib.data.resource.Resource;
import qnext.external.services.lib.data.resource.ResourceException;
import qnext.external.services.lib.data.resource.ResourceSource;
import qnext.external.services.lib.data.resource.file.FileResourceFactory;
import qnext.external.services.lib.data.resource.file.FileRoot;
import qnext.external.services.lib.external.util.path.FilePath;

/**
 * Special factory to construct audio file resources.
 */
public class AudioItemFactory extends FileResourceFactory {

	/**
	 * @param root Persistent storage interface.
	 * @param rsrcSrc Resource generator factory.
	 */
	public AudioItemFactory(FileRoot root, ResourceSource rsrcSrc) {
		super(root, rsrcSrc);
	}
	
	/**
	 * Builds resource from given input. For example, using a
	 * file object will create a resource from an entry on disk.
	 * @param classify A unique key object for this resource.
	 * @param source Some file or representation object.
	 */
	@Override
	protected Resource buildResource(SortableValue classify, 
									 Object source) throws ResourceException {
		Resource rsrc = null;
		// Only regular, non-special files are read as audio; anything else falls through to the
		// parent factory.
		if (source instanceof File) {
			File file = (File)source;
			if (true == file.isFile() && false == FilePath.isSpecialFile(file)) {
				// Read file tags for audio header.
				rsrc = new AudioFileItem(classify, file);
			}
		}
		else if (source instanceof Element) {
			// Test for an entry that matches descendant of this class.
			Element elem = (Element)source;
			// Elements without an encoding attribute are left for the parent factory.
			if (true == AudioFileItem.hasFileAttribute(elem)) {
				// Instance of audio file will read XML.
				rsrc = new AudioFileItem(classify);
				rsrc.readXml(elem);
			}
		}
		else if (source instanceof Map
				 && true == AudioFileItem.hasFileEntry((Map)source)) {
			rsrc = new AudioFileItem(classify);
			rsrc.loadMap((Map)source);
		}
		// Any source not claimed as audio, including other types, is handed to the generic file
		// factory.
		if (null == rsrc) {
			// Try parent class.
			rsrc = super.buildResource(classify, source);
		}
		return rsrc;
	}
}
