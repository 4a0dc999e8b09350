package qnext.external.services.lib.image.metadata;

import java.io.IOException;
import java.util.Map;

/**
 * Reads the metadata of an image file as named values.
 */
public interface MetadataReader {

    Map<String, Object> readMetadata(String filePath) throws IOException, MetadataReadException;
}
