/*
 * Serves one audio file, found through the subtree root id, as a list of streamable chunks for
 * each quality level. handleSend answers a chunk container with one child per entry of a seek
 * table, RequestHandler.onVoidFilter sends the same table with the audio info to the info sink,
 * and RequestHandler.applyFilter answers each chunk request by sending a CacheEntry to the chunk
 * sink. Seek tables come from the file's own seek data when a quality needs no re-encoding;
 * otherwise they are spaced evenly, and chunks are read through a per-quality OggAudioSource
 * instead of as raw byte ranges. The file, audio info, random-access handle and readers are opened
 * lazily under the object's lock, and destroy releases them once. handleReceive separately
 * publishes the file's tags as named properties.
 */
package qnext.external.services.jukebox.audio.chunk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.ListItemsEvent;
import qnext.external.services.common.data.Property;
import qnext.external.services.common.data.interf.BaseCommandListener;
import qnext.external.services.common.data.interf.FilterSource;
import qnext.external.services.common.data.presenter.BindingInfo;
import qnext.external.services.common.data.send.SubTreeSender;
import qnext.external.services.common.data.treemodel.NodeRegistry;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.client.playback.TimeCode;
import qnext.external.services.jukebox.common.filter.ByteFilterHandler;
import qnext.external.services.jukebox.common.filter.CaseFilterHandler;
import qnext.external.services.jukebox.common.filter.FilterHandler;
import qnext.external.services.jukebox.common.filter.VoidFilterHandler;
import qnext.external.services.jukebox.common.media2.CacheEntry;
import qnext.external.services.jukebox.common.media2.CacheKeyWithChunk;
import qnext.external.services.jukebox.common.media2.QualityLevel;
import qnext.external.services.jukebox.common.media.Chunk;
import qnext.external.services.jukebox.common.media.ChunkContainer;
import qnext.external.services.jukebox.common.medialibrary.BackgroundMediaScanner;
import qnext.external.services.jukebox.common.medialibrary.UidItemFactory;
import qnext.external.services.jukebox.common.trace.DebugSettings;
import qnext.external.services.lib.audio.OggAudioSource;
import qnext.external.services.lib.audio.file.AudioFileReader;
import qnext.external.services.lib.audio.file.AudioProperty;
import qnext.external.services.lib.audio.file.KAudioInfo;
import qnext.external.services.lib.audio.file.KSeekInfo;
import qnext.external.services.lib.audio.tag.AudioTagKeys;
import qnext.external.services.lib.core.SortableValue;
import qnext.external.services.lib.data.resource.Resource;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;
import qnext.external.services.lib.io.SeekableFile;

public class AudioChunkSource extends SubTreeSender
   {
   /**
    * Set lazily by getFile. getSeekInfo and readChunkBytes read this field directly, so they rely
    * on an earlier getFile or getAudioInfo call having filled it.
    */
   private File file;
   /**
    * Once true, getAudioInfo returns null at once and never tries to read the file again.
    */
   private boolean audioInfoFailed;

   private SeekableFile randomAccessFile;
   /**
    * One reader per quality index, created on first use by getChunkReader and only for qualities
    * where needsChunkReader is true; destroy releases them.
    */
   private OggAudioSource[] chunkReaders = new OggAudioSource[3];

   /**
    * Counts getSeekInfo calls per quality index; the counts only decide whether a warning is
    * logged.
    */
   private int[] requestCounts = {0, 0, 0, 0};

   /** Variable determines real number of chunks being used for streaming. 
    * The content of it is created using duration and quality level 
    * (bit rate). */
   private int numChunks;

   /** Variable stores duration into milliseconds of audio file, 
    * for which this AudioChunkSource is created. */ 
   private int duration;

   static final int MAX_CHUNK_BYTES = 500000;
   static final int MAX_CHUNKS = 1000;

   /**
    * Must be set before the first getFile call, whose resolver turns the root id into a file path.
    */
   private NodeRegistry treeModel;

   private RequestHandler requestHandler;
   private CaseFilterHandler infoSink;
   private ByteFilterHandler chunkSink;

   /**
    * Tag keys handed to the media scanner by handleReceive.
    */
   private List tagKeys;

   public void setTagKeys(List keys)
      {
      tagKeys = keys;
      }

   public void setTreeModel(NodeRegistry treeModel)
      {
      this.treeModel = treeModel;
      }

   /**
    * Caches the File after the first successful lookup. A null path is not cached, so a later call
    * tries the resolver again.
    */
   private synchronized File getFile()
      {
      if (null == file)
         {
         String path = treeModel.getGarbageHandler().getTuidResolver().nameOf((Duid) getFileKey());
         if (null == path)
            {
            return null;
            }
         file = new File(path);
         }

      return file;
      }

   /**
    * Reuses the root id when it is already a SortableValue; otherwise wraps its long value in a
    * UidItem. Both the path lookup and the tag loading use this key.
    */
   private SortableValue getFileKey()
      {
      Duid key = getSubTreeRootDuid();
      return (key instanceof SortableValue) ?
         (SortableValue) key : new UidItemFactory.UidItem(key.longValue());
      }

   /**
    * Builds or hands over the seek table for one quality. The first call of a pair builds the
    * table and keeps it in its slot, and the second returns it and clears the slot, so handleSend
    * and onVoidFilter share one table; a third call builds a new one.
    */
   private synchronized KSeekInfo getSeekInfo(QualityLevel qualityLevel)
      {
      int qi = QualityLevel.indexOf(qualityLevel);

      requestCounts[qi]++;
      if (2 < requestCounts[qi])
         {
         // this function is designed to be called exactly two times for each quality
         DebugLog.logMessage("getSeekInfo is designed to be called exactly 2 times per quality.");
         }

      // Hand-over: the cached table is returned once and the slot emptied.
      if (null != seekInfos[qi])
         {
         KSeekInfo seekInfo = seekInfos[qi];
         seekInfos[qi] = null;

         return seekInfo;
         }

      // just use seek info from the file itself, if the streaming quality is suitable
      if (false == needsChunkReader(qualityLevel))
         {
         try
            {
            // readSeekInfo uses the file field, which needsChunkReader has just filled through
            // getAudioInfo.
            Map offsets = AudioFileReader.readSeekInfo(file);
            if (null == offsets)
               {
               return null;
               }
            seekInfos[qi] = new KSeekInfo(offsets);
            offsets.clear();
            // A table with no entries is logged and reported as null, the same as a read failure.
            if (seekInfos[qi].getSize() < 1)
               {
               DebugLog.logMessage(Integer.toString(seekInfos[qi].getSize())
                  + " samples extracted from " + file.toString());
               return null;
               }
            }
         catch (IOException ioe)
            {
            ioe.printStackTrace();

            return null;
            }
         catch (UnsupportedAudioFileException uafe)
            {
            uafe.printStackTrace();

            return null;
            }

         // The duration is optional: a failure here is only logged, and the table is still
         // returned.
         try
            {
            long duration = AudioFileReader.readDuration(file);
            if (0 < duration)
               {
               seekInfos[qi].setDuration(duration);
               }
            }
         catch (IOException ioe)
            {
            DebugLog.log("IOException while trying to check duration info", DebugLog.ErrorLevel.INFO, false);
            }
         catch (UnsupportedAudioFileException uafe)
            {
            DebugLog.log("UnsupportedAudioFileException while trying to check duration info", DebugLog.ErrorLevel.INFO, false);
            }

         return seekInfos[qi];
         }

      // instant return if the qi-th seek info has already been set
      if (null != seekInfos[qi])
         {
         return seekInfos[qi];
         }

      // The computed path needs both the duration and the file length from the audio info; without
      // it there is no table.
      KAudioInfo info = getAudioInfo();
      if (null == info)
         {
         return null;
         }

      long millis = info.getProperty(AudioProperty.DURATION);
      // the audio info tells the duration in milliseconds, a time code holds microseconds
      TimeCode durationTimeCode = new TimeCode(1000 * millis);
      long bytes = info.getProperty(AudioProperty.FILE_LENGTH);
      // total bytes at the quality's bit rate, split into chunks of 10 KB
      numChunks = (int) ((int) (qualityLevel.getKbps() * 1000 / 8 * durationTimeCode.toSeconds()) / 10240.0F);

      // Example: 128 kbps over 240 s gives 16000 bytes/s, 3840000 bytes and 375 chunks. At 320
      // kbps, 30 minutes would give 7031 and is capped to 1000.
      if (numChunks > MAX_CHUNKS)
         {
         numChunks = MAX_CHUNKS;
         }

      // The chunks split time and bytes evenly. With 375 chunks over 240 s and a 4000000-byte
      // file, each entry advances 640000 µs and 10666 bytes. If numChunks is 0, the loop adds
      // nothing and the table is empty.
      long frameTime = (long) ((double) durationTimeCode.getMicros() / numChunks);
      long bytesPerFrame = (long) ((double) bytes / numChunks);
      Hashtable offsets = new Hashtable(numChunks);
      for (long i = 0L; i < numChunks; i += 1L)
         {
         // Keys are start times in microseconds and values are byte offsets; in the example above,
         // entry 2 maps 1280000 to 21332.
         offsets.put(new Long(i * frameTime), new Long(i * bytesPerFrame));
         }
      seekInfos[qi] = new KSeekInfo(offsets);

      return seekInfos[qi];
      }

   /**
    * One slot per quality index; getSeekInfo fills it and clears it on hand-over.
    */
   private KSeekInfo[] seekInfos = new KSeekInfo[4];
   private KAudioInfo audioInfo;

   /**
    * Reads the audio info once and caches it, or sets audioInfoFailed so the read is not retried.
    * As a side effect it sets the duration field, which needsChunkReader depends on.
    */
   private synchronized KAudioInfo getAudioInfo()
      {
      if (null != audioInfo || audioInfoFailed)
         {
         return audioInfo;
         }

      File file = getFile();
      if (null == file)
         {
         return null;
         }

      Map info = null;
      try
         {
         info = AudioFileReader.readAudioInfo(file);
         }
      catch (IOException ioe)
         {
         audioInfoFailed = true;
         ioe.printStackTrace();

         return null;
         }
      catch (UnsupportedAudioFileException uafe)
         {
         audioInfoFailed = true;
         uafe.printStackTrace();

         return null;
         }

      audioInfo = new KAudioInfo(info);
      if (audioInfo.getSize() < 1)
         {
         DebugLog.logMessage(Integer.toString(audioInfo.getSize()) + " audio info extracted from "
            + file.toString());
         audioInfoFailed = true;
         return null;
         }

      // Duration in milliseconds, narrowed to int for the needsChunkReader test.
      duration = (int) audioInfo.getProperty(AudioProperty.DURATION);

      return audioInfo;
      }

   /**
    * One read-only handle shared by every raw chunk read; destroy closes it.
    */
   private synchronized SeekableFile getRandomAccessFile() throws FileNotFoundException
      {
      if (null == randomAccessFile)
         {
         File file = getFile();
         if (null == file)
            {
            return null;
            }
         randomAccessFile = new SeekableFile(file, "r");
         }

      return randomAccessFile;
      }

   /**
    * Returns null for qualities served as raw bytes, which is how applyFilter chooses between
    * re-encoding and byte ranges.
    */
   private synchronized OggAudioSource getChunkReader(QualityLevel qualityLevel)
      throws IOException, UnsupportedAudioFileException
      {
      if (false == needsChunkReader(qualityLevel))
         {
         return null;
         }

      int qi = QualityLevel.indexOf(qualityLevel);
      if (null == chunkReaders[qi])
         {
         File file = getFile();
         if (null == file)
            {
            return null;
            }
         chunkReaders[qi] = new OggAudioSource(file, qualityLevel.getKbps());
         }

      return chunkReaders[qi];
      }

   protected boolean needsChunkReader(QualityLevel qualityLevel)
      {
      // The call is needed for its side effect; before audio info loads, or when it fails,
      // duration is 0 and the test below is false.
      getAudioInfo(); // Initialize the duration field of this object.
      // BEST never needs a reader. Otherwise the rate is compared with duration / 1000: for a
      // 240000 ms file, 128 kbps gives 128 < 240, so a reader is used, while 320 kbps does not.
      return QualityLevel.BEST != qualityLevel &&
         qualityLevel.getKbps() < duration / 1000;
      }

   /**
    * Callback object returned by getCallbacks; it serves both chunk requests and info requests.
    */
   protected class RequestHandler extends SubTreeCallbacks implements FilterHandler, VoidFilterHandler
      {
      /**
       * Answers one chunk request. The time window and end time feed a re-encoding reader, while
       * raw reads use the seek table's byte offsets; either way a CacheEntry goes to the chunk
       * sink.
       */
      public void applyFilter(FilterMessage message)
         {
         CacheKeyWithChunk cacheKey = (CacheKeyWithChunk) message.getValue();
         int chunkNumber = cacheKey.getIndex();
         KSeekInfo seekInfo = cacheKey.getContainer().getSeekInfo();

         // End time is the chunk's own table time, but stays -1 for the last chunk.
         long chunkTimeEnd = -1;
         if (chunkNumber < seekInfo.getSize() - 1)
            {
            chunkTimeEnd = seekInfo.getTimeByChunkNumber(chunkNumber);
            }

         // Start time is the previous chunk's table time; chunks 0 and 1 both start at 1.
         long chunkTimeStart = 1;
         if (chunkNumber > 1)
            {
            chunkTimeStart = seekInfo.getTimeByChunkNumber(chunkNumber - 1);
            }

         if (DebugSettings.shutdownMessage != null)
            DebugLog.printToNamedStreamDefault(DebugSettings.shutdownMessage,
               "---Request: chunkNumber = " + chunkNumber + ", chunkTimeStart = " + chunkTimeStart + ", chunkTimeEnd = " + chunkTimeEnd);

         byte[] chunkBinary = null;
         OggAudioSource chunkReader = null;
         try
            {
            // The key's node is the quality level, so this yields null whenever needsChunkReader
            // is false.
            chunkReader = getChunkReader(cacheKey.getNode());
            if (null == chunkReader)
               {
               chunkBinary = readChunkBytes(seekInfo, chunkNumber);
               }
            else
               {
               chunkBinary = chunkReader.readRange(chunkTimeStart, chunkTimeEnd);
               if (DebugSettings.shutdownMessage != null)
                  DebugLog.printToNamedStreamDefault(DebugSettings.shutdownMessage,
                     "---Request: chunkNumber = " + chunkNumber + ", " +
                     "chunkBinary size is " + (chunkBinary == null ? "null" : (chunkBinary.length + "")));
               }
            }
         catch (Exception e)
            {
            // Failures are only printed; the entry below is still sent, with null data, so every
            // request gets an answer.
            e.printStackTrace();
            }
         // A reader reports its actual position and page count; raw reads fall back to the table
         // end time and a page id of 1.
         long chunkEndTime = chunkReader != null ? chunkReader.getPosition() : chunkTimeEnd;
         int pageId = chunkReader != null ? chunkReader.getPageCount() : 1;

         if (DebugSettings.startupMessage != null)
            {
            DebugLog.printToNamedStreamDefault(DebugSettings.startupMessage,
               "---Chunk was processed: endSampleTime " + chunkEndTime + ", numChunks " + pageId);
            DebugLog.printToNamedStreamDefault(DebugSettings.startupMessage, "Data size: "
               + (chunkBinary == null ? "null" : (chunkBinary.length + "")));
            }

         // The table time of this chunk number goes into the entry beside the end time.
         long chunkTime = seekInfo.getTimeByChunkNumber(chunkNumber);
         CacheEntry cacheEntry = new CacheEntry(cacheKey, chunkBinary, chunkEndTime, chunkTime, pageId);
         chunkSink.onByteFilter(new FilterMessage(cacheEntry));

         if (DebugSettings.startupMessage != null)
            {
            DebugLog.printToNamedStreamDefault(DebugSettings.startupMessage, "--- Chunk was sent ---");
            }
         }

      /**
       * Cuts the raw file bytes from this chunk's offset up to the next chunk's offset. The last
       * chunk runs to the end of the file. Example: offsets 0, 1000 and 2000 in a 2500-byte file
       * give chunk 2 a length of 500 bytes. If the read fails, null is returned.
       */
      private byte[] readChunkBytes(KSeekInfo seekInfo, int chunkNumber)
         {
         long fileOffsetStart = seekInfo.getOffsetByChunkNumber(chunkNumber);
         long fileOffsetEnd = 0;
         if (chunkNumber < seekInfo.getSize() - 1)
            {
            fileOffsetEnd = seekInfo.getOffsetByChunkNumber(chunkNumber + 1);
            }
         else
            {
            // The last raw chunk runs to the length of the file field.
            fileOffsetEnd = file.length();
            }

         int chunkSize = (int) (fileOffsetEnd - fileOffsetStart);
         byte[] chunkBytes = new byte[chunkSize];
         try
            {
            SeekableFile randomAccessFile = getRandomAccessFile();
            randomAccessFile.seek(fileOffsetStart);
            randomAccessFile.read(chunkBytes, 0, chunkSize);
            }
         catch (Exception e)
            {
            e.printStackTrace();
            chunkBytes = null;
            }

         return chunkBytes;
         }

      /**
       * Answers an info request. The quality comes from a ChunkContainer value, or BEST for any
       * other value, including null.
       */
      public void onVoidFilter(FilterMessage message)
         {
         Object value = message.getValue();

         QualityLevel qualityLevel = QualityLevel.BEST;
         if (null != value && value instanceof ChunkContainer)
            {
            qualityLevel = ((ChunkContainer) value).getQuality();
            }

         KSeekInfo seekInfo = getSeekInfo(qualityLevel);
         KAudioInfo audioInfo = getAudioInfo();

         // Either element may be null when the seek table or the audio info could not be read.
         infoSink.onCaseFilter(new FilterMessage(new Object[]{seekInfo, audioInfo}));
         }
      }

   /**
    * Publishes the file's tags as one Property batch under external names.
    */
   @Override
   protected void handleReceive(FilterMessage message)
      {
      BackgroundMediaScanner scanner = BackgroundMediaScanner.getInstance();

      Property taggedInfo = new Property();
      // Loads the tags of the file as key/value pairs.
      Resource tags = scanner.loadItems(tagKeys, getFileKey());

      Enumeration tagNames = tags.keys();
      while (tagNames.hasMoreElements())
         {
         String tagName = (String) tagNames.nextElement();
         Object tagValue = tags.get(tagName);
         if (null == tagValue)
            {
            continue;
            }
         // Map the tag key to its external property name
         String tagNameExtern = null;
         // Tag names are compared with ==, so only the very String objects held by AudioTagKeys
         // match; an equal but distinct string falls through as unhandled.
         if (AudioTagKeys.getInstance().album == tagName)
            {
            tagNameExtern = "Album";
            }
         else if (AudioTagKeys.getInstance().author == tagName)
            {
            tagNameExtern = "Artist";
            }
         else if (AudioTagKeys.getInstance().duration == tagName)
            {
            tagNameExtern = "Duration";
            // Turns the duration tag, a Long, into clock text through formatDuration.
            tagValue = formatDuration((Long) tagValue);
            }
         else if (AudioTagKeys.getInstance().genre == tagName)
            {
            tagNameExtern = "Genre";
            }
         else if (AudioTagKeys.getInstance().title == tagName)
            {
            tagNameExtern = "Title";
            }
         else if (AudioTagKeys.getInstance().encoding == tagName)
            {
            tagNameExtern = "Encoding";
            }
         else if (AudioTagKeys.getInstance().dateKey == tagName)
            {
            tagNameExtern = "DateModified";
            }
         else if (AudioTagKeys.getInstance().nameKey == tagName)
            {
            tagNameExtern = "Name";
            }
         else if (AudioTagKeys.getInstance().sizeKey == tagName)
            {
            tagNameExtern = "Size [Bytes]";
            }
         else if (AudioTagKeys.getInstance().typeKey == tagName)
            {
            tagNameExtern = "Type";
            }

         // Unmapped tags are dropped, and logged only when startupMessage is set.
         if (null != tagNameExtern)
            {
            taggedInfo.update(tagNameExtern, tagValue.toString());
            }
         else if (DebugSettings.startupMessage != null)
            {
            DebugLog.logDefault("tag not handled key-" + tagName + "  value-" + tagValue);
            }
         }

      getDataHandler().onProperty(new FilterMessage(taggedInfo));
      }

   /**
    * Lists the children of a chunk container, one per seek table entry; this call counts as one of
    * the two getSeekInfo calls for its quality.
    */
   @Override
   protected void handleSend(FilterMessage message)
      {
      ChunkContainer chunkContainer = (ChunkContainer) message.getValue();

      if (DebugSettings.startupMessage != null)
         DebugLog.logDefault("extract children of chunk container with quality: " + chunkContainer.getQuality().getLabel());

      BindingInfo[] children = null;
      KSeekInfo seekInfo = getSeekInfo(chunkContainer.getQuality());

      // the infoSink's onCaseFilter is called by RequestHandler::onVoidFilter

      if (null != seekInfo)
         {
         // numChunks is overwritten with the table size, which can differ from the computed count
         // when the file's own seek data is used.
         numChunks = seekInfo.getSize();
         children = new BindingInfo[numChunks];
         for (int i = 0; i < children.length; i++)
            {
            TypeDataPair pair = new TypeDataPair(Chunk.TUID);
            // Each child is a Chunk-typed node carrying its index and the total count.
            children[i] = new BindingInfo(null, pair, i, numChunks);
            }
         }

      // When no seek table is available, the event carries null children.
      FilterMessage newMessage = new FilterMessage(new ListItemsEvent(chunkContainer.getDuid(), children));
      getNodeHandler().onListItems(newMessage);
      }

   /**
    * Divides by 1000, so the value is taken as microseconds: 245000000 gives 245000 ms, which
    * prints "04:05". From one hour on, "HH:mm:ss" is used, so 3725000000 prints "01:02:05". GMT
    * keeps the time zone from shifting the hours.
    */
   private String formatDuration(Long duration)
      {
      long timeMillis = duration.longValue() / 1000L;
      Date dateData = new Date(timeMillis);

      SimpleDateFormat dateFormat = null;
      if (timeMillis < 3600000)
         {
         if (null == dateFormat)
            {
            dateFormat = new SimpleDateFormat("mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            }
         }
      else
         {
         if (null == dateFormat)
            {
            dateFormat = new SimpleDateFormat("HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            }
         }

      return dateFormat.format(dateData);
      }

   /**
    * Creates the single RequestHandler on first call and returns the same one afterwards.
    */
   @Override
   public BaseCommandListener getCallbacks()
      {
      if (null == requestHandler)
         {
         requestHandler = new RequestHandler();
         }

      return requestHandler;
      }

   /**
    * A listener may act as the chunk sink, the info sink, or both, depending on the interfaces it
    * implements.
    */
   @Override
   public void setListeners(FilterSource listener)
      {
      super.setListeners(listener);

      if (listener instanceof ByteFilterHandler)
         {
         setChunkSink((ByteFilterHandler) listener);
         }
      if (listener instanceof CaseFilterHandler)
         {
         setInfoSink((CaseFilterHandler) listener);
         }
      }

   private void setInfoSink(CaseFilterHandler infoSink)
      {
      this.infoSink = infoSink;
      }

   public void setChunkSink(ByteFilterHandler chunkSink)
      {
      this.chunkSink = chunkSink;
      }

   /**
    * 0 while live; set to 1 by the first destroy call so that later calls return early.
    */
   private int destroyState = 0;
   @Override
   public void destroy()
      {
      // The unlocked check skips the lock on repeat calls; the locked check lets only one thread
      // pass.
      if (destroyState == 0)
         {
         synchronized (this)
            {
            if (destroyState == 0)
               {
               destroyState = 1;
               }
            else
               {
               return;
               }
            }
         }
      else if (destroyState == 1)
         {
         return;
         }

      // After the parent is torn down, the file, seek tables, file handle and readers are
      // released.
      super.destroy();

      file = null;
      for (int i = 0; i < seekInfos.length; i++)
         {
         KSeekInfo s = seekInfos[i];
         if (null != s)
            {
            s.destroy();
            s = null;
            }
         }
      // destroy must come last: getSeekInfo and getChunkReader index arrays that are now null.
      seekInfos = null;
      if (null != randomAccessFile)
         {
         try
            {
            randomAccessFile.close();
            }
         catch (IOException e)
            {
            DebugLog.logThrowable(e);
            }
         }
      for (int i = 0; i < chunkReaders.length; i++)
         {
         if (chunkReaders[i] != null)
            {
            chunkReaders[i].release();
            chunkReaders[i] = null;
            }
         }
      chunkReaders = null;
      }
   }
