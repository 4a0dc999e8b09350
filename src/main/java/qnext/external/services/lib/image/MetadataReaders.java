/*
 * Holds the readers that turn an image file into named metadata values, in a list fixed once when
 * the class loads. Its one reader opens the file as a javax.imageio stream and hands it to the
 * first reader ImageIO offers. That reader reads the first image's metadata in the standard
 * format. The reader walks that tree depth first and keeps each TextEntry's keyword and value in a
 * map. The stream and the reader are released on every path, the reader first.
 */
package qnext.external.services.lib.image;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import qnext.external.services.lib.image.metadata.MetadataReadException;
import qnext.external.services.lib.image.metadata.MetadataReader;

/**
 * The metadata readers of image files, in the order they are applied.
 */
public class MetadataReaders {

    /**
     * Reads the text entries of an image's standard javax.imageio metadata (JPEG comments, PNG
     * text chunks), keyed by their keyword.
     */
    static class TextEntryReader implements MetadataReader {
        public Map<String, Object> readMetadata(String filePath) throws IOException, MetadataReadException {
            ImageInputStream input = ImageIO.createImageInputStream(new File(filePath));
            // ImageIO gives null when no installed stream provider takes the file, and that is
            // reported as unreadable metadata.
            if (null == input) {
                throw new MetadataReadException(filePath);
            }
            try {
                Iterator readers = ImageIO.getImageReaders(input);
                // No installed ImageIO reader recognises the file's format.
                if (false == readers.hasNext()) {
                    throw new MetadataReadException(filePath);
                }
                ImageReader reader = (ImageReader) readers.next();
                try {
                    reader.setInput(input);
                    IIOMetadata metadata = reader.getImageMetadata(0);
                    Map<String, Object> result = new HashMap<String, Object>();
                    // Metadata without the standard format gives an empty map, not an error.
                    if (null != metadata && metadata.isStandardMetadataFormatSupported()) {
                        Node root = metadata.getAsTree(IIOMetadataFormatImpl.standardMetadataFormatName);
                        collectText(root, result);
                    }
                    return result;
                } finally {
                    reader.dispose();
                }
            } finally {
                input.close();
            }
        }

        private void collectText(Node node, Map<String, Object> result) {
            if ("TextEntry".equals(node.getNodeName())) {
                Element entry = (Element) node;
                // Entries are visited in document order, so a repeated keyword keeps the value of
                // its last entry.
                result.put(entry.getAttribute("keyword"), entry.getAttribute("value"));
            }
            for (Node child = node.getFirstChild(); null != child; child = child.getNextSibling()) {
                collectText(child, result);
            }
        }
    }

    private static final List<MetadataReader> READERS;

    static {
        List<MetadataReader> readers = new ArrayList<MetadataReader>();
        readers.add(new TextEntryReader());
        // Wrapped so that callers cannot change the shared list or its order.
        READERS = Collections.unmodifiableList(readers);
    }

    public static List<MetadataReader> getReaders() {
        return READERS;
    }
}
