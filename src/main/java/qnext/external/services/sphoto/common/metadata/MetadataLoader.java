/*
 * Reads an image file's metadata with each reader that MetadataReaders returns, in list order.
 * Each value is stored as a string in the given PropertySet under the reader's key. Only String
 * values are kept, after trimming and sanitizing, and they are cut to 128 characters. A failing
 * reader is logged and the loop moves on to the next one.
 */
package qnext.external.services.sphoto.common.metadata;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import qnext.external.services.common.data.PropertySet;
import qnext.external.services.develop.log.Log;
import qnext.external.services.lib.external.util.text.StringUtils;
import qnext.external.services.lib.image.MetadataReaders;
import qnext.external.services.lib.image.decode.ImageSource;
import qnext.external.services.lib.image.metadata.MetadataReadException;
import qnext.external.services.lib.image.metadata.MetadataReader;

@SuppressWarnings({"FieldAccessNotGuarded", "SynchronizationOnLocalVariableOrMethodParameter"})
public class MetadataLoader {
  //===========================================================
  public static final int MAX_VALUE_LENGTH = 128;
  private static final boolean DEBUG = false;

  //===========================================================
  private static String normalizeValue(final Object value) {
    // Values that are not Strings, such as numbers or null, fall through and return null, so the
    // caller skips them.
    if (value instanceof String) {
      // The value is trimmed before sanitizing, and intern makes equal values share one String
      // instance.
      final String val = StringUtils.sanitize(((String) value).trim()).intern();
      final int size = val.length();
      if (0 < size) {
        // A 200-character value keeps only its first 128 characters.
        if (size > MAX_VALUE_LENGTH) {
          return val.substring(0, MAX_VALUE_LENGTH);
        }
        return val;
      }
    }
    return null;
  }

  //===========================================================
  public static final void loadMetadata(final ImageSource source, final PropertySet properties) {
    // This overload only checks its arguments and passes the source's path to the String overload.
    if (null == source || null == properties) {
      Log.log("Incorrect Function Param", Log.LogLevel.ERROR, false);
      return;
    }
    MetadataLoader.loadMetadata(source.getPath(), properties);
  }

  public static final void loadMetadata(final String filePath, final PropertySet properties) {
    if (null == filePath || null == properties) {
      Log.log("Incorrect Function Param", Log.LogLevel.ERROR, false);
      return;
    }

    //load metadata from file
    final List<MetadataReader> loaders = MetadataReaders.getReaders();
    for (int i = 0; i < loaders.size(); i++) {
      final MetadataReader metadataLoader = loaders.get(i);
      // Null entries in the reader list are skipped.
      if (null != metadataLoader) {
        try {
          final Map<String, Object> metadata = metadataLoader.readMetadata(filePath);
          if (null != metadata) {
            // Readers run in list order, so for a key that several readers return, the setString
            // call from the later reader comes last.
            for (Map.Entry<String, Object> metadataEntry : metadata.entrySet()) {
              final String key = metadataEntry.getKey();
              final String value = normalizeValue(metadataEntry.getValue());
              if (null != value && 0 != value.length()) {
                properties.setString(key, value);
              }
            }
          }

        } catch (final IOException e) {
          // Only IOException and MetadataReadException are caught here, so one failing reader does
          // not stop the others. Any other exception ends the whole load.
          Log.logException(e, Log.LogLevel.ERROR);
        } catch (final MetadataReadException e) {
          Log.logException(e, Log.LogLevel.ERROR);
        }
      }
    }
  }
}
