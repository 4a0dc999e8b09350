/*
 * Plays audio for a subtree of media nodes and pushes playback events out through the byte filter
 * given to setOutUpdateRepresentation. Notifications arrive at onNotification, in order of use. A
 * MediaNode subscribes to its child for the current quality. A ChunkContainer publishes seek and
 * audio info and builds a JukeboxPlayer fed by a NetworkChunkStream. Each Chunk goes to that
 * stream's sink, which yields loading progress. UpdateListener takes control messages (quality,
 * volume, playback state, server position) and rebuilds the player on seeks and quality switches.
 * createPlayer, releasePlayer and updateProgress synchronize on the instance, closing is guarded
 * by lock, and destroy moves lifecycle from 0 to 1 once.
 */
package qnext.external.services.jukebox.client.component;

import java.util.Collection;
import java.util.Map;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.BaseCommandListener;
import qnext.external.services.common.data.interf.FilterSource;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.presenter.AbstractRepresenter;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.NodeContainer;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.client.playback.ChunkSink;
import qnext.external.services.jukebox.client.playback.JukeboxPlayer;
import qnext.external.services.jukebox.client.playback.NetworkChunkStream;
import qnext.external.services.jukebox.client.playback.PlaylistCallback;
import qnext.external.services.jukebox.client.playback.StatusListener;
import qnext.external.services.jukebox.client.playback.TimeCode;
import qnext.external.services.jukebox.client.data.DoubleHolder;
import qnext.external.services.jukebox.client.data.IntHolder;
import qnext.external.services.jukebox.client.data.PlaybackState;
import qnext.external.services.jukebox.client.data.TimeoutReason;
import qnext.external.services.jukebox.common.filter.ByteFilterHandler;
import qnext.external.services.jukebox.common.filter.FilterHandler;
import qnext.external.services.jukebox.common.media2.CacheKey;
import qnext.external.services.jukebox.common.media2.QualityLevel;
import qnext.external.services.jukebox.common.media.Chunk;
import qnext.external.services.jukebox.common.media.ChunkContainer;
import qnext.external.services.jukebox.common.media.MediaNode;
import qnext.external.services.lib.audio.AudioException;
import qnext.external.services.lib.audio.AudioHeader;
import qnext.external.services.lib.audio.AudioListener;
import qnext.external.services.lib.audio.AudioStatus;
import qnext.external.services.lib.audio.file.KAudioInfo;
import qnext.external.services.lib.audio.file.KSeekInfo;
import qnext.external.services.lib.framework.filter.BufferedFilter;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterRequest;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public class AudioMediaRepresenter extends AbstractRepresenter
{
   /**
    * Last playback state from UpdateListener; null until one arrives, and onStateChanged calls
    * equals on it, so a state must have been received first.
    */
   private PlaybackState state;

   /**
    * Receives time codes, seek and audio info, progress and status messages; destroy sets it to
    * null.
    */
   private ByteFilterHandler outUpdateAudio;

   @Override
   public void setOutUpdateRepresentation(FilterSource listener)
   {
      // The listener must be a ByteFilterHandler or the cast throws ClassCastException.
      outUpdateAudio = (ByteFilterHandler) listener;
   }

   @Override
   public BaseCommandListener getInSelectRepresentation()
   {
      // Created lazily once; this same instance is attached in onNotification and detached in
      // getStopStatus.
      if (null == updateListener)
      {
         updateListener = new UpdateListener(this);
      }
      return updateListener;
   }

   private UpdateListener updateListener;
   /**
    * Makes applyFilter call subscribeRoot only on its first message; onInfoEvent can still call
    * subscribeRoot again on a quality switch.
    */
   private boolean subscribed;

   private JukeboxPlayer player;

   private AudioListener audioListener;

   private ChunkSink chunkSink;
   private NetworkChunkStream chunkStream;

   /**
    * Passed to every NetworkChunkStream through configure in createPlayer.
    */
   final PlaylistCallback chunkListener = new CollectionListener();
   public class CollectionListener implements PlaylistCallback
   {
      public void sendRequest(Collection collection,
                                     boolean readMore)
      {
         synchronized (lock)
         {
            // Requests are dropped once getStopStatus has set closing; the lock is released before
            // updateSubscriptions, so that call never runs while holding it.
            if (true == closing)
            {
               return;
            }
         }
         updateSubscriptions(collection, readMore);
      }
   }

   /**
    * Passed to the NetworkChunkStream constructor in createPlayer.
    */
   final StatusListener notifier = new DataNotifier();
   class DataNotifier implements StatusListener
   {
      public void onStatus(TimeoutReason status)
      {
         // lifecycle is 1 after destroy, when outUpdateAudio may already be null.
         if (1 == lifecycle)
         {
            return;
         }
         
         // propagate status back to gui
         outUpdateAudio.onByteFilter(new FilterMessage(status));
      }
   }


   /**
    * Offset in milliseconds that the next player starts from; set from server seeks and from the
    * old player's position when one is replaced, and reset to 0 on stop or quality switch.
    */
   private long position;

   private KAudioInfo audioInfo;
   private KSeekInfo seekInfo;
   private ChunkContainer chunkContainer;

   private MediaNode audioChunk;

   private CacheKey serverInfo;

   /**
    * Last progress sent; updateProgress only sends a value that differs from it.
    */
   private IntHolder lastProgress;

   /**
    * Current quality; handleAudioChunk uses its index to pick a child, and onInfoEvent calls
    * equals on it, so it must be set before a CacheKey arrives.
    */
   private QualityLevel currentTuid;

   private boolean pendingAttach;
   private boolean listenerAttached;
   /**
    * True when a player was released or its creation deferred while paused; the next started state
    * then builds a new player.
    */
   private boolean pendingCreate;
   /**
    * True while progress is reported from the chunk percentage rather than as 100.
    */
   private boolean loading;

   /**
    * NaN means no volume chosen yet; Float.equals treats NaN as equal to NaN, which is why
    * createPlayer compares with equals.
    */
   private static Float nanValue = new Float(Float.NaN);
   private Float volume = nanValue;
   /**
    * Passed to setPending with the stored volume; true when the value was not accepted by a live
    * player.
    */
   private boolean volumeFallback = false;

   /**
    * Guards closing, which is set once in getStopStatus and checked before each chunk or collection
    * is handled.
    */
   private final Object lock = new Object();
   private boolean closing;
   
   /**
    * 0 while live, 1 once destroy has run; it never returns to 0.
    */
   private int lifecycle = 0;

   public AudioMediaRepresenter()
   {
      audioChunk = null;
      lastProgress = null;
   }

   /**
    * Listens to the audio player and forwards playback progress and status.
    */
   public class PlayerListener implements AudioListener
   {
      /**
       * Synchronized on the PlayerListener instance, not on the representer; callbacks are ignored
       * unless lifecycle is 0.
       */
      public synchronized void onData(int pos, long timestamp, byte[] data,
                         Map userData)
      {
         if (0 != lifecycle)
         {
            return;
         }
         
         // Player timestamps count from the last seek, so the seek offset is added; position 30000
         // and timestamp 500 give 30500 milliseconds, sent as a time code of microseconds.
         long totalTime = position + timestamp;
         if (null != outUpdateAudio)
         {
            outUpdateAudio.onByteFilter(new FilterMessage(new TimeCode(1000 * totalTime)));
         }
         else
         {
            DebugLog.logMessage("NPE Try to update progress on null object : outUpdateAudio");
         }
      }

      public void onHeader(AudioHeader header)
      {
      }

      public void onEvent(Object eventType, Map userData)
      {
      }

      /**
       * A null status is logged and ignored, and nothing is sent after destroy.
       */
      public void onFrame(AudioStatus status)
      {
         if (null == status)
         {
            DebugLog.logMessage("NPE PlayerListener state is updated with null event");
            return;
         }

         if (1 == lifecycle)
         {
            return;
         }
         
         if (null == outUpdateAudio)
         {
            DebugLog.log("NPE PlayerListener : outUpdateAudio is null",
                    DebugLog.ErrorLevel.INFO, false);
            return;
         }

         // Status code 8 also sends a TimeCode of -1, the same value onNotification sends for a
         // node at a non-zero position.
         if (8 == status.getCode())
         {
            outUpdateAudio.onByteFilter(new FilterMessage(new TimeCode(-1L)));
         }

         // Codes below -1 are forwarded as the status object itself; code 8 cannot also take this
         // branch.
         if (status.getCode() < -1)
         {
            outUpdateAudio.onByteFilter(new FilterMessage(status));
         }
      } // frame
   }

   /**
    * Receives control messages for this representer.
    */
   private class UpdateListener extends BufferedFilter implements FilterHandler
   {
      /**
       * The representer itself is passed in as the FilterRequest from getInSelectRepresentation.
       */
      public UpdateListener(FilterRequest req)
      {
         super(req);
      }

      public void handle(Duid d)
      {
         // onNotification compares incoming node ids with this root to decide when to attach the
         // listener.
         setSubTreeRootDuid(d);
      }

      public void applyFilter(FilterMessage data)
      {
         Object info = data.getData();

         // A QualityLevel is stored here, then still falls to receive(data) below, since it is
         // neither a DoubleHolder nor a PlaybackState.
         if (info instanceof QualityLevel)
         {
            QualityLevel newTuid = (QualityLevel) info;
            currentTuid = newTuid;
         }

         // Any first message, of any type, triggers the root subscription.
         if (false == subscribed)
         {
            subscribeRoot();
            subscribed = true;
         }

         if (info instanceof DoubleHolder)
         {
            DoubleHolder newVol = (DoubleHolder) info;
            // A DoubleHolder carries the volume value.
            handleSeek(newVol);
         }
         else if (info instanceof PlaybackState)
         {
            state = (PlaybackState) info;
            onStateChanged();
         }
         else
         {
            receive(data);
         }
      }

      /**
       * Handles server position and quality info and playback state changes.
       */
      public void onInfoEvent(FilterMessage data)
      {
         Object info = data.getData();

         if (null == info)
         {
            return;
         }

         if (info instanceof CacheKey)
         {
            serverInfo = (CacheKey) info;
            long pos = serverInfo.getTime();
            QualityLevel serverTuid = serverInfo.getNode();

            // Different quality: playback restarts from 0, and the root is resubscribed only while
            // started; otherwise the player is rebuilt later through pendingCreate.
            if (false == currentTuid.equals(serverTuid))
            {
               // quality switch
               position = 0;
               releasePlayer();
               currentTuid = serverTuid;
               if (PlaybackState.started.equals(state))
               {
                  subscribeRoot();
               }
            }
            else
            {
               // same quality, just seek
               position = pos;
               // Same quality: the server time becomes the new start position, and the player is
               // rebuilt at once only while started.
               if (null != state)
               {
                  if (state.equals(PlaybackState.started))
                  {
                     // Same monitor as createPlayer and releasePlayer, so stop, release and create
                     // happen as one step.
                     synchronized (AudioMediaRepresenter.this)
                     {
                        boolean shouldPassThrough = true;

                        // stop and release the player
                        if (null != player)
                        {
                           player.onPlaybackStateChanged(PlaybackState.stopped);
                        }

                        if (null != chunkStream)
                        {
                           // The old stream's pass-through setting carries over; with no stream it
                           // defaults to true.
                           shouldPassThrough = chunkStream.getPassThrough();
                        }
                        // Releasing first leaves player null, so createPlayer keeps the server
                        // position instead of reading the old player's position.
                        releasePlayer();
                        createPlayer(position, shouldPassThrough);
                     }
                  }
               }
            }
         }
         else if (info instanceof PlaybackState)
         {
            state = (PlaybackState) info;
            onStateChanged();
         }
      }
   }

   protected void onStateChanged()
   {
      // A deferred creation takes priority; for example, after a stop released the player, the
      // next started state builds a new player from position 0 with pass-through on.
      if ((true == pendingCreate) && (state.equals(PlaybackState.started)))
      {
         pendingCreate = false;
         synchronized (this)
         {
            releasePlayer();
            createPlayer(position, true);
         }
      }
      else
      {
         if (null != chunkStream)
         {
            if (state.equals(PlaybackState.started))
            {
               chunkStream.setSuspended(false);
            }
            else if (state.equals(PlaybackState.paused))
            {
               // Pausing suspends the stream and clears loading, so progress is not reported as
               // loading while paused.
               chunkStream.setSuspended(true);
               loading = false;
            }
         }
         else
         {
            pendingAttach = true;
         }

         // On stop the position resets to 0, and releasePlayer marks pendingCreate so a later
         // start rebuilds the player.
         if (state.equals(PlaybackState.stopped))
         {
            position = 0;

            releasePlayer();
         }
         else if (null != player)
         {
            player.onPlaybackStateChanged(state);
         }
      }
   }

   @Override
   protected synchronized void onNotification(FilterMessage msg)
   {
      if ((null == msg) || (null == msg.getData()))
      {
         DebugLog.log("In KJBAudioMediaRepresenter::updateChunk " +
                 "incomming data is null!",
                 DebugLog.ErrorLevel.DEBUG, false);
         return;
      }

      synchronized(lock)
      {
         if (true == closing)
         {
            return;
         }
      }
      
      DataTreeNode node = (DataTreeNode) msg.getData();
      
      // Nodes at a non-zero position are not processed; a TimeCode of -1 is sent instead.
      if (0 != node.getPosition())
      {
         outUpdateAudio.onByteFilter(new FilterMessage(
                 new TimeCode(-1L)));
         return;
      }

      if (node.getDuid().equals(getSubTreeRootDuid()))
      {
         if (node instanceof PropertyHolder)
         {
            // The update listener is attached once, for the subtree root, and removed in
            // getStopStatus.
            if (false == listenerAttached)
            {
               filter.attach(updateListener);
               listenerAttached = true;
            }
         }
      }

      // These checks are independent, so a node matching several types is handled by each handler
      // in this order.
      if (node instanceof MediaNode) // audio chunk
      {
         handleAudioChunk((MediaNode) node);
      }

      if (node instanceof ChunkContainer)
      {
         handleChunkContainer((ChunkContainer) node);
      }

      if (node instanceof Chunk)
      {
         handleChunkInfo((Chunk) node);
      }
   }

   /**
    * Marks the current audio chunk and subscribes to its child
    * matching the current quality.
    */
   private void handleAudioChunk(MediaNode data)
   {
      synchronized(lock)
      {
         if (true == closing)
         {
            return;
         }
      }
      
      audioChunk = data;
      NodeContainer.ChildList childList = data.getChildren();
      if (null != childList)
      {
         if (childList.size() > 0)
         {
            // The current quality's index selects the child; for example, an index of 2 subscribes
            // to the third child, so the list must hold more children than that index.
            int newPos = QualityLevel.indexOf(currentTuid);
            Duid nodeId = childList.getIdAt(newPos);
            updateDuidSubscription(nodeId, true);
         }
      }
   }

   /**
    * Stores the received chunk container, publishes its seek and
    * audio info and creates a player for it.
    */
   private void handleChunkContainer(ChunkContainer data)
   {
      // A repeated container is only logged; it is still stored and the player is rebuilt.
      if ((null != chunkContainer) && (data.getDuid().equals(chunkContainer.getDuid())))
      {
         DebugLog.log("Receive same chunk container twice.", DebugLog.ErrorLevel.INFO, false);
      }

      synchronized(lock)
      {
         if (true == closing)
         {
            return;
         }
      }
      
      this.chunkContainer = data;
      this.audioInfo = data.getAudioInfo();
      this.seekInfo = data.getSeekInfo();

      // Seek info is sent before audio info.
      outUpdateAudio.onByteFilter(new FilterMessage(seekInfo));
      outUpdateAudio.onByteFilter(new FilterMessage(audioInfo));

      // Starts at 0 unless a player exists, in which case createPlayer uses that player's position
      // instead.
      createPlayer(0L, true);
   }

   /**
    * Returns without building anything after destroy, before any container has arrived, or once
    * closing is set.
    */
   private synchronized void createPlayer(long position, boolean shouldPassThrough)
   {
      if (1 == lifecycle)
      {
         DebugLog.log("Try to create player, when KJBAudioMediaRepresenter is destroyed",
                          DebugLog.ErrorLevel.INFO, false);
         return;
      }
      
      if (null == chunkContainer)
      {
         DebugLog.log("Try to create player, when chunkContainer is null",
                         DebugLog.ErrorLevel.INFO, false);
         return;
      }
      
      synchronized(lock)
      {
         if (true == closing)
         {
            return;
         }
      }
      
      // stop the current player
      if (null != player)
      {
         // A live player's position overrides the argument and the field; for example, 42000
         // restarts the new player at 42000, while -1 becomes 0.
         position = player.getPosition();
         if (-1 == position)
         {
            position = 0;
            this.position = 0;
         }
         else
         {
            this.position = position;
         }
         releasePlayer();
      }

      // While paused, the old player is already released but no new one is built; pendingCreate
      // lets onStateChanged build it on the next start.
      if (PlaybackState.paused.equals(state))
      {
         // let player creation be deferred until NOT in the paused state
         pendingCreate = true;
         return;
      }

      player = new JukeboxPlayer();
      pendingCreate = false;
      player.setInterval(10L);
      audioListener = new PlayerListener();
      player.addListener(audioListener);

      chunkStream = new NetworkChunkStream(audioInfo, seekInfo,
            chunkContainer.getChildren(), notifier);
      // The stream sends data to the player's own listener and is the player's input, so each new
      // player needs a fresh stream.
      chunkStream.setListener(player.getListener());
      chunkSink = chunkStream.getReceiver();
      chunkStream.configure(chunkListener, chunkContainer.getQuality());
      player.setInputStream(chunkStream.getInputStream());

      chunkStream.setPassThrough(shouldPassThrough);

      // set current volume if it has been set
      if (false == nanValue.equals(volume))
      {
         // Applies a volume chosen earlier, including one set while no player existed.
         player.setPending(volume, volumeFallback);
      }

      // initial seek mode
      chunkStream.seek(position);
   }

   /**
    * Without a player this does nothing, pendingCreate included. The stream is destroyed before
    * the player is closed, and the player field is cleared even if close throws.
    */
   private synchronized void releasePlayer()
   {
      if (null == player)
      {
         return;
      }

      pendingCreate = true;
      if (null != chunkStream)
      {
         chunkStream.destroy();
         chunkStream = null;
         chunkSink = null;
      }
      
      try
      {
         player.close();
      } 
      catch (AudioException ex)
      {
         ex.printStackTrace();
      }
      player = null;
   }

   /**
    * Applies the requested volume.
    */
   protected void handleSeek(DoubleHolder newVol)
   {
      // The holder's value is passed to setVolume unchanged.
      double vol = newVol.getValue();
      setVolume(vol);
   }

   /**
    * Without a player the value is stored for createPlayer. If the player rejects it, setPending
    * is used with the fallback flag.
    */
   private void setVolume(double value)
   {
      if (null != player)
      {
         try
         {
            player.setVolume((float) value);
            // Stores what the player reports back rather than the requested value.
            volume = new Float(player.getVolume());
            volumeFallback = false;
         }
         catch (AudioException ex)
         {
            player.setPending(new Float(value), true);
            volume = new Float(value);
            volumeFallback = true;
         }
      }
      else
      {
         volume = new Float(value);
         volumeFallback = true;
      }
   }

   /**
    * Passes a received chunk to the chunk sink and updates progress.
    */
   private void handleChunkInfo(Chunk data)
   {
      // Chunks that arrive while no stream exists are dropped and produce no progress.
      if (null != chunkSink)
      {
         int pct = chunkSink.receiveChunk(data);
         updateProgress(pct);
      }
   }


   /**
    * Publishes the loading progress while playing, if it changed.
    * @param pct progress percentage, -1 if unknown
    */
   private void updateProgress(int pct)
   {
      IntHolder newProgress = null;
      synchronized (this)
      {
         if (null == player)
         {
            return;
         }

         // Progress is computed only while started and a player exists; otherwise nothing is sent.
         if (PlaybackState.started == state)
         {
                  
            int stat = player.getStatus();
                    
            // Status 0 or 3 reports 100; any other status reports the chunk percentage, with -1
            // sent as 0.
            if ((0 == stat) || (3 == stat))
            {
               if (true == loading)
               {
                  loading = false;
               }
               newProgress = new IntHolder(100);

            }
            else
            {
               loading = true;
               if (-1 == pct)
               {
                  pct = 0;
               }
               newProgress = new IntHolder(pct);
                    
            }
         }
      }

      boolean doUpdate = false;
      // Sends the first value and every change, outside the monitor; for example, a last value of
      // 40 followed by 40 sends nothing, but 100 is sent.
      if ((null != newProgress) && (null != lastProgress))
      {
         doUpdate = (lastProgress.getValue() != newProgress.getValue());
      }
      else if (null != newProgress)
      {
         doUpdate = true;
      }

      if (doUpdate)
      {
         lastProgress = newProgress;
         outUpdateAudio.onByteFilter(new FilterMessage(newProgress));
      }
   }

   @Override
   protected StateMachine createMachine()
   {
      return new AudioFilter(this);
   }

   public class AudioFilter extends RepresentationActivation
   {
      public AudioFilter(FilterContext owner)
      {
         super(owner);
      }

      @Override
      public FilterState getInitStatus()
      {
         return super.getInitStatus();
      }

      @Override
      public FilterState getStartStatus()
      {
         // Sends an initial 0 only if a player already exists and the state is started.
         updateProgress(0);
         return super.getStartStatus();
      }

      @Override
      public FilterState getStopStatus()
      {
         synchronized(lock)
         {
            // closing is set first, so chunk and collection handlers stop before the player is
            // released.
            closing = true;
         }
         
         releasePlayer();
         if (true == listenerAttached)
         {
            filter.detach(updateListener);
         }
         return super.getStopStatus();
      }
   }

   @Override
   public void destroy()
   {
      // Checked again inside the monitor so that, of concurrent callers, only one moves lifecycle
      // to 1 and continues; later calls return.
      if (0 == lifecycle)
      { 
         synchronized(this)
         {
            if (0 == lifecycle)
            {
               lifecycle = 1;
            }
            else
            {
               return;
            }
         }
      }
      else if (1 == lifecycle)
      {
      	return;
      }
      
      releasePlayer();
      super.destroy();
      
      // Cleared after super.destroy; callbacks check lifecycle before using outUpdateAudio.
      outUpdateAudio = null;
      seekInfo = null;
      audioInfo = null;
      chunkContainer = null;
      audioChunk = null;
   }
}
