package qnext.external.services.lib.image.decode;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import qnext.external.services.develop.log.DevLog;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.lib.image.ImageException;
import qnext.external.services.lib.image.nipl.JniClass;
import qnext.external.services.lib.external.util.lifecycle.Disposable;

/**
 * List of image codecs keyed by their source URI.
 */
public class ImageCodecRegistry
		implements ImageTuning, Disposable {
    /**
     * The different sort of image extensions. They are all handled in the same way right now.
     */
	protected static final String[] IMAGE_EXTENSIONS = {"BMP", "GIF",
			"JPG", "JPEG", "PNG", "TIF", "TIFF",
			"TGA", "TARGA"};

	/**
	 * List of "movie" extensions which are handled differently by the image caches and decoders.
	 */
	protected static final String[] MOVIE_EXTENSIONS = {"AVI", "MPG", "MPEG"};

	/** Debugging flag. */
  public final static boolean DEBUG = false;

  /** The singleton instance. */
  private static ImageCodecRegistry INSTANCE = new ImageCodecRegistry();

  /** The original map keeping the times the files have been used  */
  private final Hashtable lastUsed = new Hashtable();

  /** The lookup map for known image files. Note the use of soft references. */
  private final Map cache = new Hashtable();

  /**
   * Returns the instance.
   *
   * @return The singleton registry.
   */
  public static ImageCodecRegistry getInstance() {
    return INSTANCE;
  }

	/**
	 * Returns the cached image codec or creates a new one for the specified file.
	 *
	 * @param filePath The file.
	 * @return The decoded image described by the specified file.
	 * @throws ImageException If no configured codec was able to decode the raw image data.
	 */
	public synchronized ImageSource getCodec(String filePath)
			throws ImageException {
		// The resulting codec.
		ImageSource decode = null;

		// Do we already have a codec for that file in memory?
    final Reference r = (Reference) cache.get(filePath);

    // The soft reference may have been cleared by the garbage collector, leaving decode null so a
    // new codec is built below.
    if( null != r ) {
      decode = (ImageSource) r.get();
    }

    // Is the file a known movie file?
    if( true == isMovieFile(filePath) ) {
      // It's a movie.
      decode = new MovieImage(filePath);

      // Enter the movie session into the tracked cache entries.
        try {
            trackUsage(decode);
        } catch (Exception e) {
            DevLog.logException(e, LogLevel.ERROR);
            throw new ImageException(filePath);
        }
    }

    // No decode yet? Then try to decode the image in regular mode.
		if (decode == null) {
			// The nipl library loaded?
			if (JniClass.isLibLoaded()) {
				// Right. Try nipl.
				decode = new NiplSource(filePath);

				// Trigger the loading of the image ...
				try {
					// Fallback order: NiplSource, then NiplImageIoSource, then ImageIoSource. Each
					// attempt loads the file through trackUsage, and a failure moves on to the
					// next.
					trackUsage(decode);
				} catch (Exception e) {
					decode = new NiplImageIoSource(filePath);

					// Trigger the loading of the image ...
					try {
						trackUsage(decode);
					} catch (Exception e2) {
						decode = null;
					}
				}
			}

			// No decode yet? Let's try (the slow) java path.
			if (decode == null) {
				// Create a plain old java codec.
				decode = new ImageIoSource(filePath);

				// Trigger the loading of the image ...
				try {
					trackUsage(decode);
				} catch (Exception e) {
					decode = null;
				}
			}

			// No decode yet? Well - we tried every possible decoder but
			// gave up in the end ... Complain about a wrong format or a
			// file access ...
			if (decode == null) {
				// Every decoder failed and nothing is cached, so the next call for this path tries
				// them all again.
				throw new ImageException(filePath);
			}

      // Register ourselves as a listener for the codec.
      decode.setListener(this);

      // Put the codec into the map.
      cache.put(filePath, new SoftReference(decode));
    }

    // A codec found in the cache is returned without a usage update here; its use is recorded
    // through the release callback.
    return decode;
  }

  /**
   * Enters a use of the {@link ImageSource} into the
   * register or updates the current time where the same image is already in
   * the cache.
   *
   * @param src The codec to enter in the time-based list.
   */
  private void trackUsage(ImageSource src)
      throws Exception {
		// The current time in milliseconds.
    final Long now = new Long(System.currentTimeMillis());

    // This is easy. Mark the image source with the current time.
    lastUsed.put(src, now);

    // Only a closed source is loaded; an open one just gets a new timestamp. Eviction is checked
    // only after a load, once more than 10 sources are tracked.
    if( false == src.isOpen() ) {
      // Load the image source.
      try {
        src.load();
      } catch (Exception e) {
        disposeEntry(src);
        throw e;
      }

      // And check whether it's time for a background clean-up.
      if (lastUsed.size() > 10) {
        evictStale(false);
      }
    }
  }

  /**
   * Tries to release the oldest persisted image source if necessary.
   *
   * @param bruteForce If true, only a source unused for more than a minute
   *                   is released; if false, the <em>oldest</em> is
   *                   released anyway.
   */
  private void evictStale(boolean bruteForce) {
		// The longest idle time found so far.
		long temp = 0;

		// The oldest candidate (or null if none was found).
		ImageSource crrTemp = null;

		// The scan holds the registry lock because release calls in without it. Monitors are
		// reentrant, so calls from getCodec do not block.
		synchronized (this) {
			// Identify the item which has not been active for the longest
			// time.
			for (Enumeration keys = lastUsed.keys(); keys.hasMoreElements(); ) {
				// Retrieve a temp candidate.
				final ImageSource crrSrc = (ImageSource) keys.nextElement();

				// The time at which the candidate has last been used.
				final Long crrUsed = (Long) lastUsed.get(crrSrc);
				if (null == crrUsed) {
					continue;
				}
				final long crrTime = crrUsed.longValue();

				// The time for which the candidate has not been used.
				final long delay = System.currentTimeMillis() - crrTime;

				// Track the oldest candidate.
				if (temp < delay) {
					// Strictly greater, so on equal idle times the first one found is kept.
					temp = delay;
					crrTemp = crrSrc;
				}
			}
		}

		// Right. Free the image source.
		if (((60000 < temp) || (false == bruteForce)) && (null != crrTemp)) {
			// With bruteForce false the longest idle source is closed whatever its age. With true
			// it is closed only after more than 60000 ms, one minute.
			disposeEntry(crrTemp);
		}
	}

	/**
	 * Releases the specified image source but does not remove a cache
	 * entry, if assigned any. This allows the source to be reloaded
	 * on-demand when queried.
	 *
	 * @param codec The image source to close.
	 */
	private void disposeEntry(final ImageSource codec) {
		// The soft cache entry stays, so getCodec can still return this source; trackUsage reopens
		// it on its next use.
		lastUsed.remove(codec);

		if (codec.isOpen()) {
			codec.close();
		}
	}

	/**
	 * Releases all cached caches.
	 */
	public synchronized void clearAll() {
		// Release all tracked image sources from the in memory lookup map.
		for (Enumeration keys = this.lastUsed.keys(); keys.hasMoreElements(); ) {
			// Only sources listed in lastUsed are closed. The cache keeps its entries, which
			// reload through trackUsage when used again.
			final ImageSource src = (ImageSource) keys.nextElement();

			// Close the image source.
			if (src.isOpen()) {
				src.close();
			}
		}

		// Clear all references to the image sources.
		this.lastUsed.clear();
	}

	/**
	 * Callback from an image source registered with this registry: records
	 * its use and loads it if it is not open.
	 *
	 * @param codec The codec that has been used.
	 * @throws Exception If the image source could not be loaded.
	 */
	public void release(Object codec)
			throws Exception {
		// It's always an image codec. Update the current state of the
		// tracked image sources.
		if (codec instanceof ImageSource) {
			// Runs outside the registry lock. lastUsed is a Hashtable, and evictStale takes the
			// lock for its scan.
			trackUsage((ImageSource) codec);
		}
	}

  /**
   * Returns true, if the list contains an entry with the file extension of the
   * specified path.
   *
   * @param filePath The path to the file.
   * @param list     The list of extension.
   * @return true, if a string in list matches the extension of <code>filePath</code>.
   */
  protected static boolean hasExtension(final String[] list, String filePath) {
    // This is the standard extension of the "file" extension.
    final String ext = filePath.substring(filePath.lastIndexOf(".") + 1);

    // Check all elements in the list.
    for( int i = 0; i < list.length; i++ ) {
      // Right. It matches.
      if( ext.equalsIgnoreCase(list[i]) ) {
        // The extension is everything after the last dot, compared without case. "a.tar.jpg"
        // yields "jpg"; a path with no dot is compared whole.
        return true;
      }
    }

    // No match.
    return false;
  }

  /**
   * Checks wether the path described a file with an image extension.
   *
   * @param path The file path.
   * @return True, if the {@link ImageCodecRegistry}.<code>IMAGE_EXTENSIONS</code> list contains
   *         an extension which matches the one of the specified path.
   */
  public static boolean isImageFile(String path) {
    return hasExtension(IMAGE_EXTENSIONS, path);
  }

  /**
   * Checks wether the path described a movie file.
   *
   * @param path The file path.
   * @return Always false; movie files are currently not recognised.
   */
  public static boolean isMovieFile(String path) {
    return false;
  }

  /**
   * Checks wether this identifies an file which can be handled by
   * any of the available codecs.
   *
   * @param path The file path.
   * @return True, if the path is an image file or a movie file.
   */
  public static boolean isSupported(final String path) {
    return isImageFile(path) || isMovieFile(path);
  }
}
