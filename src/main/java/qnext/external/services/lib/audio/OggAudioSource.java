package qnext.external.services.lib.audio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.audio.file.ogg.OggPage;
import qnext.external.services.lib.audio.provider.AudioProviders;

/**
 * Reads pages from the PCM-converted stream and stores each page's bytes in a sorted map keyed by
 * granule position. Pages are removed from the map once returned.
 */
public class OggAudioSource implements qnext.external.services.lib.audio.file.ogg.OggPageSource {

  private static final int NONE = -1;
  private static final int OGG_HEADER_SIZE = 27; // size of an ogg header
  private static final int SKIP_BUFFER_SIZE = 8192; // chunk size when skipping page data
  private AudioInputStream sourceStream = null;
  private AudioInputStream pcmStream = null;
  private ByteArrayOutputStream buffer = new ByteArrayOutputStream(8192);
  private long position = 0;
  private long lastPosition = 0;
  private int totalBytes = 0;
  private int bytesRead = 0;
  private SortedMap pageMap = null;
  private int outputFormat = 45;
  private float sampleRate;
  private int pageCount;
  private boolean endOfStream = false;

  /**
   * Returns the desired output format for random access
   * @return a constant OutputFormat style constant indicating the desired output format.
   */
  public int getOutputFormat() {
    return outputFormat;
  }

  /**
   * Returns the position of the last returned page within the stream
   * @return the position in microseconds within the stream.
   */
  public long getPosition() {
    // The rate is truncated to int before dividing, and a rate of zero or less gives -1.
    long lp = AudioUnits.ratioToMicros(lastPosition, (int) sampleRate);
    return (lp);
  }

  /**
   * Returns the number of pages that were returned for the last read
   * @return the page count
   */
  public int getPageCount() {
    return pageCount;
  }

  /**
   * Returns the sampling rate for the stream audio
   * @return the sample rate.
   */
  public float getSampleRate() {
    return sampleRate;
  }

  /**
   * Constructs a random access source for the supplied file, and
   * will convert into pcm for the purpose of navigating through the stream
   *
   * @param file the audio file to view
   * @param desiredFormat the format used to navigate through the file.
   * @throws IOException if the ogg header structures are wrong.
   * @throws UnsupportedAudioFileException if the file is not a valid audio file.
   */
  public OggAudioSource(File file, int desiredFormat)
          throws IOException, UnsupportedAudioFileException {
    // open the source stream and all depending file open processes

    outputFormat = desiredFormat;

    sourceStream = AudioProviders.getInstance().openStream(file);

    pcmStream = AudioStreams.open(sourceStream,
            AudioStreams.FORMAT_PCM,
            desiredFormat,
            -1, -1.0F, -1, -1);

    // Every conversion between microseconds and frames uses this rate.
    sampleRate = pcmStream.getFormat().getSampleRate();

    // map the pages using the sorted map
    pageMap = new TreeMap();

    // read in the headers
    boolean headersRead = false;
    try {
      readHeaders();
      headersRead = true;
    } finally {
      if (!headersRead) {
        closeStreams();
      }
    }
  }

  /**
   * Reads in the opening pages and indexes the base location
   *
   * @throws UnsupportedAudioFileException if the first page cannot be read.
   * @throws IOException if the second page has an incorrect header.
   */
  private void readHeaders() throws UnsupportedAudioFileException, IOException {

    // must read in the first page since the second page of the 
    // physical file will be the base stream
    if (!readPage()) {
      throw new UnsupportedAudioFileException();
    }
    // Reads on until the byte count reaches the total page size, so the whole page ends up in
    // buffer.
    skipRemaining();

    // after the first page, we'll be on firmer ground
    if (!readPage()) {
      throw new IOException("Incorrect Oggs header");
    }

    // the main stream beginning will be a good start
    skipRemaining();

    // The buffer is reset only after this put, so this first entry holds the bytes of both opening
    // pages.
    Long pos = new Long(position);
    pageMap.put(pos, buffer.toByteArray());

    buffer.reset();
  }

  /**
   * Reads in the oggs page information and returns false on failure.
   *
   * @return true if the read was successful.
   */
  private synchronized boolean readPage() {
    // read in the page header
    byte[] tpage = new byte[OGG_HEADER_SIZE];

    int len = 0;
    while (len < tpage.length) {
      int n = read(tpage, len, tpage.length - len);
      if (n <= 0) {
        break;
      }
      len += n;
    }

    if (len < tpage.length) {
      return false;
    }

    // construct the page
    OggPage page = new OggPage(tpage, this);

    // The position and byte total below are updated even when the page is invalid.
    boolean success = page.isValid();

    // store the position since we will assumine the next page
    // is located properly with the context of the preceeding.
    position = page.getGranulePosition();
    // skipRemaining compares this running total with bytesRead to know how much of the page is
    // still unread.
    totalBytes += page.getTotalSize();
    return success && len > -1;
  }

  /**
   * Returns the pages between the given positions, reading further pages
   * from the stream as needed.
   *
   * @param startPosition the start position in microseconds
   * @param endPosition the end position in microseconds, or a negative value for the end of the stream
   * @return the page data, or null if there is none
   * @throws IOException if the page data cannot be collected
   * @throws UnsupportedAudioFileException if the audio file is not supported
   */
  public synchronized byte[] readRange(long startPosition, long endPosition)
          throws IOException, UnsupportedAudioFileException {

    // nothing to do here.
    if (pageMap == null) {
      return null;
    }

    // Start positions of 0 or 1 map to frame 1, so a page keyed 0 is left out of a range start.
    // Example: 1000000 micros at 44100 Hz gives frame 44100.
    long startFrame = 1;
    if (startPosition > 1) {
      startFrame = AudioUnits.scaleFromMicros(startPosition, (int) sampleRate);
    }
    // A negative end position means the range has no upper bound.
    long endFrame = Long.MAX_VALUE;
    if (endPosition >= 0) {
      endFrame = AudioUnits.scaleFromMicros(endPosition, (int) sampleRate);
    }

    // Stores pages until the last granule position reaches endFrame, the stream ends, or a page
    // fails to read.
    while (endFrame > position && !endOfStream) {
      if (readPage()) {
        skipRemaining();
        Long pos = new Long(position);
        pageMap.put(pos, buffer.toByteArray());

        buffer.reset();
      } else {
        break;
      }
    }

    return takePages(startFrame, endFrame);
  }

  /**
   * Removes and returns the stored pages between the given frames. If none lie
   * in that range, the first page at or after the start frame is returned.
   *
   * @param startFrame the first frame
   * @param endFrame the frame to stop before
   * @return the page data, or null if there is none
   */
  private byte[] takePages(long startFrame, long endFrame) throws IOException {
    SortedMap map = null;
    pageCount=0;

    // An end that scales to frame 0 returns only the page keyed 0. That may be null, yet pageCount
    // is still 1.
    if (endFrame == 0) {

      byte[] pageData = (byte[]) pageMap.remove(new Long(0));
      pageCount = 1;
      return pageData;
    } else {

      boolean single = false;

      // The start frame is included and the end frame is not.
      map = pageMap.subMap(new Long(startFrame), new Long(endFrame));

      if (map.isEmpty()) {
        single = true;
        // With nothing inside the range, only the first page at or after the start is returned.
        map = pageMap.tailMap(new Long(startFrame));
        if (map.isEmpty()) {
          return null;
        }
      }

      byte[] pageData = null;

      if (map.size() == 1 || single) {
        Long pos = (Long) map.firstKey();
        // Removing through the view also removes the page from pageMap.
        pageData = (byte[]) map.remove(pos);
        lastPosition = pos;
        pageCount = 1;
        return pageData;
      } else {

        ByteArrayOutputStream bs = new ByteArrayOutputStream(4200);
        Iterator iter = map.keySet().iterator();

        // Keys are collected and removed after the loop, because removing entries while iterating
        // over keySet would fail.
        Long[] keys = new Long[map.size()];
        int n = 0;

        while (iter.hasNext()) {
          Long pos = (Long) iter.next();

          pageData = (byte[]) map.get(pos);
          keys[n++] = pos;
          lastPosition = pos;
          pageCount++;
          bs.write(pageData);
        }

        for (int i = 0; i < keys.length; i++) {
          pageMap.remove(keys[i]);
        }

        return (bs.toByteArray());
      }
    }
  }

  /**
   * Reads in and stores the data from the source stream.
   *
   * @param b the buffer to load with data.
   * @return the size of the data in the buffer.
   */
  public int read(byte[] b) {
    return read(b, 0, b.length);
  }

  /**
   * Reads in and stores up to length bytes from the source stream at offset in the buffer.
   *
   * @param buffer the buffer to load with data
   * @param offset the offset into the buffer
   * @param length the number of bytes requested
   * @return the size of the data read, or -1 at the end of the stream
   */
  public synchronized int read(byte[] buffer, int offset, int length) {

    // Once the stream has ended or been released, the stream is left untouched.
    if (endOfStream || pcmStream == null) {
      return -1;
    }

    int read = 0;
    try {
      read = pcmStream.read(buffer, offset, length);
    } catch (IOException ex) {
      return -1;
    } catch (Throwable ex) {
      // Other throwables are logged and leave read at 0, which ends the stream below.
      DebugLog.log(ex.toString(), DebugLog.ErrorLevel.WARN, true);
    }

    if (read > 0) {
      bytesRead += read;
      this.buffer.write(buffer, offset, read);
    } else {
      // A zero or negative read is final: both streams close and later calls return -1.
      endOfStream = true;
      closeStreams();
    }

    return read;
  }

  /**
   * Reads the remaining data from the data stream. This is typically
   * used at the beginning of each read operation to clear off the previous ogg pages.
   */
  private void skipRemaining() {
    int remainder = totalBytes - bytesRead;
    while (remainder > 0) {
      // Chunks are at most 8192 bytes. The loop stops early if the stream ends.
      byte[] chunk = new byte[Math.min(remainder, SKIP_BUFFER_SIZE)];
      int len = read(chunk);
      if (len <= 0) {
        break;
      }
      remainder -= len;
    }
  }

  /**
   * Closes the pcm and source streams.
   */
  private void closeStreams() {

    try {
      if (pcmStream != null) {
        pcmStream.close();
      }
      if (sourceStream != null) {
        sourceStream.close();
      }
    } catch (IOException ex) {
      DebugLog.logThrowable(ex);
    }

    // The references are cleared even if close throws, so read sees null afterwards.
    pcmStream = null;
    sourceStream = null;
  }

  /**
   * Cleans up any resources
   */
  public synchronized void release() {
    closeStreams();
    buffer = null;
    // With pageMap null, later readRange calls return null.
    pageMap.clear();
    pageMap = null;
  }
}
