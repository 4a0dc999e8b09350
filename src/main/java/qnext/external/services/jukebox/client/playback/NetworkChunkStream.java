/*
 * Fetches audio chunks over the network and writes them, in time order, into a buffered input
 * stream that playback reads. requestChunks sizes each request from the buffer's free space and
 * records the requested ids and end times. ChunkReceiver.receiveChunk stores arriving data keyed
 * by end time, and its pumpChunks loop writes the head of the queue into the buffer, skipping a
 * chunk that stalls. A seek clears all queued and pending state and restarts buffering, and
 * StateListener turns buffer events into playState steps for the outside listener. configure must
 * run before data flows, and lock guards the shared collections.
 */
package qnext.external.services.jukebox.client.playback;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.treemodel.NodeContainer.ChildList;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.ext.audiocodecs.codec.sampled.convert.EncodingSupport;
import qnext.external.services.jukebox.common.media2.QualityLevel;
import qnext.external.services.jukebox.common.media.Chunk;
import qnext.external.services.jukebox.common.trace.DebugSettings;
import qnext.external.services.jukebox.client.data.TimeoutReason;
import qnext.external.services.lib.audio.file.AudioProperty;
import qnext.external.services.lib.audio.file.KAudioInfo;
import qnext.external.services.lib.audio.file.KSeekInfo;
import qnext.external.services.lib.audio.provider.AudioSystemProvider;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.external.util.worker.WorkerTask;
import qnext.external.services.lib.external.util.worker.WorkerThread;

public class NetworkChunkStream implements Destroyable
{
	private SpeedMeter throughputMeter;
	private BufferedNetworkInputStream buffer;
	private PlaylistCallback requester;
	private KSeekInfo seekInfo;
	private KAudioInfo audioInfo;
	private ChildList chunkModel;
	private PlaybackListener stateListener, listener;
	private StatusListener statusListener;
    private ChunkReceiver receiver;
    
    /**
     * currentChunk is the last requested chunk index, or -1 before the first request; endChunk is
     * the exclusive end of the latest requested range.
     */
    private int currentChunk, endChunk;
    /**
     * Id of the last chunk requested; pumpChunks sends it again on its own when no requests are
     * pending.
     */
    private Duid lastChunkId;
    /**
     * Maps a chunk's estimated end time (Long) to its received bytes until pumpChunks moves it
     * into the buffer; chunks with equal times overwrite each other.
     */
    private Hashtable chunkData;
    /**
     * pendingRequests holds ids sent but not yet received; queuedTimes holds end times in request
     * order, which is the order pumpChunks delivers data in.
     */
    private List pendingRequests, queuedTimes;
    private Object lock;
    private boolean destroyed;
    private WorkerThread worker;
	private long totalDuration;
	/**
	 * Set when a received chunk leaves nothing pending; pumpChunks consumes it to send one
	 * follow-up request.
	 */
	private boolean needsRequest;
	boolean allRequested = false;
	/**
	 * Set when the chunk with the final end time arrives; once the queue drains, the buffer is
	 * marked at end of stream.
	 */
	private boolean finished;
	private boolean startRequested = false;
	/**
	 * Stays true unless the zero-time chunk parses to an encoding that EncodingSupport can decode.
	 */
	private boolean passThrough = true;
	
	// -1 unset, 0 resetting, 1 buffering, 2 buffer full, 3 playing
	private int playState;
	private static int UNSET_STATE = -1;
	private boolean suspended = false;
	/**
	 * requestChunks asks for nothing more while more than this many end times are queued.
	 */
	private int minQueuedChunks = 200;
	private int extraChunks= 2;
    private float msPerChunk;


    /**
     * 0 until destroy runs, then 1; any later destroy call returns at once.
     */
    private int destroyState = 0;
    
	public NetworkChunkStream(KAudioInfo audioInfo, KSeekInfo seekInfo, ChildList chunkModel, StatusListener statusListener)
	{
		this.playState = UNSET_STATE;
		this.currentChunk = -1;
		this.chunkData = new Hashtable();
		this.pendingRequests = Collections.synchronizedList(new LinkedList());
		this.queuedTimes = Collections.synchronizedList(new LinkedList());
		this.lock = new Object();
		this.audioInfo = audioInfo;
		this.seekInfo = seekInfo;
		this.chunkModel = chunkModel;
		this.finished = false;
		this.statusListener = statusListener;
		this.throughputMeter = new SpeedMeter();
        this.receiver = new ChunkReceiver();
        this.stateListener = new StateListener();
        
        // The worker is given the receiver as its task and starts at construction, before
        // configure.
        worker = new WorkerThread("KJBNetDataHandler Thread", receiver, Thread.MAX_PRIORITY);
		worker.start();
	}
	
	/**
	 * Must run before getInputStream or any request, because it creates buffer and sets requester
	 * and msPerChunk.
	 */
	public void configure(PlaylistCallback requester, QualityLevel quality)
	{
		final int audioNominalBitrate = (int) audioInfo.getProperty(AudioProperty.NOMINAL_BITRATE);
		final int audioMaxBitrate = (int) audioInfo.getProperty(AudioProperty.MAX_BITRATE);
		final int audioMinBitRate = (int) audioInfo.getProperty(AudioProperty.MIN_BITRATE);
		
		// The buffer is sized from the highest of the three bitrates, capped by the quality level
		// unless it is BEST: a 320000 bps file at a 128 kbps level gives 128000.
		int largestBitrate = Math.max(Math.max(audioNominalBitrate, audioMaxBitrate), audioMinBitRate);
		
		if(quality != QualityLevel.BEST)
		{
			if(largestBitrate > (quality.getKbps() * 1000))
			{
				largestBitrate = quality.getKbps() * 1000;
			}
		}
		
		this.buffer= new BufferedNetworkInputStream(largestBitrate, stateListener);
		this.requester = requester;
		
		totalDuration = audioInfo.getProperty(AudioProperty.DURATION);
		// Average chunk length, e.g. 240000 ms over 480 chunks gives 500 ms.
		msPerChunk = (float)totalDuration/chunkModel.size();
	}

	/**
	 * A positive offset clears startRequested so the zero-time chunk is added to the next request;
	 * 0 or less sets it, so requestChunks adds no separate zero-time entry.
	 */
	public void seek(long l)
	{
		if(l > 0)
		{
			startRequested = false;
		}
		else
		{
			startRequested = true;
		}
		receiver.seek(l);
	}
	
	public InputStream getInputStream() throws IllegalStateException
	{
		if(null != buffer)
		{
			return buffer;
		}
		else
		{
			throw new IllegalStateException("KJBNetworkChunkStream was not initalized. Invoke init() first");
		}
	}
	
	public boolean getPassThrough()
	{
		return passThrough;
	}

	public void setPassThrough(boolean passThrough)
	{
		this.passThrough = passThrough;
	}
	
	public void destroy()
	{
        synchronized(this)
        {
            if(0 == destroyState)
            {
                if(0 == destroyState)
                {
                    destroyState = 1;
                }
            }
            else if(1 == destroyState)
            {
                return;
            }
        }
        
		// Turns requestChunks into a no-op, makes receiveChunk return early and lets the pump loop
		// leave after its current pass.
		destroyed = true;

		//Stop listening for new data
		if(null != worker)
		{
			worker.shutdown();
            // lock.wait(10) releases lock while it polls, so the pump loop can take it and finish
            // its pass.
            synchronized(lock)
            {
                while(true == worker.isRunning())
                {
                    try
                    {
                        lock.wait(10);
                    }
                    catch(InterruptedException ie)
                    {
                        DebugLog.logThrowable(ie);
                    }
                }
            }
			worker = null;
		}

		//Destroy instance variables
		Object[] disposables = { pendingRequests, chunkData, queuedTimes};
		// The collections are disposed only after the worker reports it is no longer running.
		Disposer.destroyAll(disposables);
		
        if(null != buffer)
        {
            buffer.destroy();
            buffer = null;
        }
		pendingRequests = null;
		chunkData = null;
		queuedTimes = null;		
		stateListener = null;
	}
	
	/**
	 * 
	 * @return true if can not be requested anymore (end of media)
	 */
	private synchronized boolean requestChunks()
	{
		if(true == this.destroyed)
		{
			return false;
		}
		
		if(true == this.allRequested)
		{
			return true;
		}
		
        if(minQueuedChunks < queuedTimes.size())
        {
            return false;
        }
        
		// Requests the buffer's free space in chunks, minus what is queued, plus extraChunks: fill
		// 40, scale factor 10 and 500 ms per chunk give round(0.6*10*1000/500) = 12, so with 5
		// queued 9 chunks are requested.
		int chunkCount = estimateBufferedChunks() - queuedTimes.size() + this.extraChunks;
		if (chunkCount <= 0) return false;

        Collection indexes = new LinkedList();
        Collection times = new LinkedList();
        
		int arrayLength = this.chunkModel.size();
		
		// With -1 the range starts at 0; otherwise it starts just after currentChunk, which holds
		// the last requested index or the index a seek set.
		if(-1 != currentChunk)
		{
			currentChunk++;
		}
		else
		{
			currentChunk = 0;
    	}
		
    	endChunk = 0;
    	
    	// endChunk is exclusive. With 100 chunks, start 95 and count 9, 99 < 104, so the range
    	// ends at 100 and allRequested is set; start 90 with 9 covers 90 to 98.
    	if((arrayLength - 1) < (currentChunk + chunkCount))
    	{
    		endChunk = arrayLength;
    		allRequested = true;
    	}
    	else
    	{
    		endChunk = currentChunk + chunkCount;
    	}
    	
    	// In pass-through mode the zero-time chunk is fetched once after construction or a
    	// positive seek; receiveChunk inspects it to set passThrough and keeps it even though it
    	// lies before the seek point.
    	if(false == this.startRequested && true == this.passThrough)
    	{
        	indexes.add(this.chunkModel.getIdAt(0));
        	times.add(new Long(0));
        	this.startRequested = true;//Request the first chunk of the stream once
    	}

        for(int ix = currentChunk; ix < endChunk; ix++)
        {
        	indexes.add(this.chunkModel.getIdAt(ix));
        	times.add(new Long(this.seekInfo.getTimeByChunkNumber(ix)));
        	
    		if(null != DebugSettings.startupMessage)
    		{
    			DebugLog.printToNamedStreamDefault(DebugSettings.startupMessage, "<<<<< Client requests chunk " + ix + ", estimatedEndTime = " + this.seekInfo.getTimeByChunkNumber(ix));
    		}
        }
        
        // The last requested index becomes the base for the next range.
        currentChunk = endChunk - 1;
        lastChunkId = this.chunkModel.getIdAt(currentChunk);
        
        final Iterator it = indexes.iterator();
        
        while(it.hasNext())
        {
        	this.throughputMeter.recordStart((Duid)it.next());
        }
        
        this.pendingRequests.addAll(indexes);
        this.queuedTimes.addAll(times);
        
        // New requests pass true; seek passes the still-pending ids with false.
        requester.sendRequest(indexes, true);
		return this.allRequested;
	}
	
    private int estimateBufferedChunks()
	{
		if(null == buffer)
		{
			return -1;
		}
        // Converts the unfilled share of the buffer, scaled by getScaleFactor times 1000, into a
        // count of msPerChunk-long chunks; without a buffer it gives -1.
        return Math.round((1f - buffer.getFillFactor()/100f)*buffer.getScaleFactor()*1000/msPerChunk);
	}
    
	public ChunkReceiver getReceiver()
	{
		return this.receiver;
	}
	
    /**
     * Stores chunks as they arrive and, in pumpChunks, moves them into the buffer in queued order.
     */
    class ChunkReceiver implements ChunkSink, WorkerTask
	{
        /**
         * waitCount counts consecutive sleeping passes of pumpChunks; seekIndex is the chunk index
         * set by the last seek and is used to drop stale chunks.
         */
        private int waitCount;
        private int seekIndex;
        
    	public ChunkReceiver()
		{
    		openDebugFile();
		}

		/**
		 * Returns the buffer fill factor, 100 once the final chunk has arrived, or -1 when
		 * destroyed with no buffer.
		 */
		public synchronized int receiveChunk(Chunk chunk)
		{
			byte[] rawData = chunk.getData();
			Duid chunkID = chunk.getDuid();
			final long estimatedEndTime = chunk.getEstimatedEndTime();
			
			// A chunk whose end time equals that of the last chunk marks end of stream, once the
			// chunks queued before it are in the buffer (pumpChunks).
			if(estimatedEndTime == seekInfo.getTimeByChunkNumber(seekInfo.getSize() -1 ))
			{
				finished = true;
			}
		
	    	if(null != DebugSettings.startupMessage)
    		{
    			DebugLog.printToNamedStreamDefault(DebugSettings.startupMessage, ">>>>> Received chunk estimatedEndTime " + estimatedEndTime);
    		}
					
			if(true == destroyed)
			{
				if(null != buffer)
				{
					return buffer.getFillFactor();
				}
				else
				{
					return -1;
				}
			}
			
			//Determine passThrough mode when first chunk arrives
			if(0 == estimatedEndTime)
			{
				if(null != rawData && rawData.length > 0)
				{
					AudioFileFormat audioFileFormat = null;
					try
					{
						audioFileFormat = AudioSystemProvider.getAudioSystem().getAudioFileFormat(new ByteArrayInputStream(rawData));
					}
					catch (UnsupportedAudioFileException e)
					{
					}
					catch (IOException e)
					{
					}
                    passThrough = true;
    				
    				if(null != audioFileFormat)
                    {
                        AudioFormat.Encoding streamType = audioFileFormat.getFormat().getEncoding();
                        passThrough = !EncodingSupport.isDecodable(streamType);
                    }
				}
			}

			synchronized(lock)
			{
				// A chunk ending before the seek position is dropped, and its time leaves the
				// queue so pumpChunks does not wait for it. The zero-time chunk is kept in
				// pass-through mode, and boxing to Long selects List.remove(Object), not removal
				// by index.
				if(seekInfo.getTimeByChunkNumber(seekIndex) > estimatedEndTime && (false == passThrough || 0 != estimatedEndTime))
				{
					queuedTimes.remove(new Long(estimatedEndTime));
				}
				else
				{
					chunkData.put(new Long(estimatedEndTime), rawData);
					throughputMeter.recordEnd(chunkID, rawData.length);
				}
				pendingRequests.remove(chunkID);
			}
			
			// Each arrival may free room for more requests.
			requestChunks();
			
			if(0 == pendingRequests.size())
			{
				needsRequest = true;
			}
			
            if(finished)
            {
                return 100;
            }
            else
            {
                return buffer.getFillFactor();
            }
		}
		
		public synchronized void seek(long l)
		{
			synchronized(lock)
			{
				// The ids still pending go out with false before all stored, pending, queued and
				// buffered data is discarded.
				requester.sendRequest(pendingRequests, false);
				chunkData.clear();
				pendingRequests.clear();
				queuedTimes.clear();
				buffer.flush();
				allRequested = false;
				
				// If startRequested is set and no range has been requested, currentChunk stays -1
				// and requesting starts at index 0; otherwise it moves to the index seekInfo gives
				// for l.
				if(false == startRequested || -1 != currentChunk)
				{
					currentChunk = seekInfo.getIndexByTime(l);
				}
				seekIndex = currentChunk;
				// Through StateListener this asks for new chunks and sets playState to buffering
				// (1).
				stateListener.onBufferLevel(0);//Notify listeners about the restart
				buffer.setEndOfStream(false);	
				finished = false;	
			}
		}

		/**
		 * Runs until destroyed and delivers chunks strictly in queuedTimes order, so a missing
		 * head blocks the chunks behind it until it arrives or is skipped.
		 */
		public void pumpChunks()
	    {
            int timeoutCount = 0;
            
			while(true)
			{
				boolean doSleep = false;
				Long lQueuedTimesHead = null;
				byte[] rawData = null;
                boolean waitingForChunk = false;
				synchronized(lock)
				{
					if(0 < queuedTimes.size())
					{
						lQueuedTimesHead = (Long)queuedTimes.get(0);
						rawData = (byte[])chunkData.get(lQueuedTimesHead);
					}
					else
					{
						doSleep = true;
					}
					
					if(null == rawData)
					{
						doSleep = true;
                        // Counts toward the skip timeout only when other chunks have arrived but
                        // the head has not.
                        if(0 < chunkData.size() && null != lQueuedTimesHead)
                        {
                            waitingForChunk = true;
                        }
					}
					else
					{
						final int bufferedPercent = buffer.updateData(rawData);
						// A full buffer while buffering ends that phase; the head stays queued and
						// is offered again on a later pass.
						if(100 == bufferedPercent &&
                              1 == playState)
						{
							playState = 2;
							stateListener.onBufferReady(bufferedPercent);
							doSleep = true;
						}
						else if(100 != bufferedPercent)
						{
							try
							{
								queuedTimes.remove(0);
								chunkData.remove(lQueuedTimesHead);
								if(finished && queuedTimes.isEmpty())
								{
									buffer.setEndOfStream(true);
								}
								
								// If every pending request was answered, lastChunkId alone is sent
								// again.
								if(false == allRequested)
								{
									if(true == needsRequest)
									{
										needsRequest = false;
										Collection result = new LinkedList();
										result.add(lastChunkId);
										requester.sendRequest(result, true);
									}
								}
							}
							catch (Exception e)
							{
								DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.INFO);
							}
							writeDebugData(rawData);
						}
						else
						{
							doSleep = true;
						}
					}
					
					// When the last chunk has arrived, nothing is pending and every queued chunk is in
					// the buffer (its end is set), playback starts even though the buffer is not full.
					if(1 == playState
						&& 0 == pendingRequests.size()
						&& true == finished
						&& queuedTimes.isEmpty())
					{
						playState = 2;
						stateListener.onBufferReady(100);
						doSleep = true;
					}
				}
				
				if(true == doSleep)
				{
					try
					{
						// Each sleep is 30 ms, so 200 waiting passes take 6 seconds and 2000
						// sleeping passes about a minute.
						Thread.sleep(30);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
                    
					// waitCount grows on every sleeping pass, a full buffer included, while
					// timeoutCount grows only on consecutive waits for a missing head.
					++waitCount;
                    if(true == waitingForChunk)
                    {
                        ++timeoutCount;
                    }
                    else
                    {
                        timeoutCount = 0;
                    }
				}
                else
                {
                    waitCount = 0;
                    timeoutCount = 0;
                }
				
                if(200 <= timeoutCount)
                {
                    DebugLog.log("Chunk with time " + lQueuedTimesHead +  " is not received for 6 seconds. Skipping...", DebugLog.ErrorLevel.DEBUG, false);
                    timeoutCount = 0;
                    synchronized(lock)
                    {
                        // The stalled head is skipped: its time leaves the queue, its id leaves
                        // pendingRequests and requestChunks may ask for more.
                        queuedTimes.remove(lQueuedTimesHead);
                        int ix = seekInfo.getIndexByTime(lQueuedTimesHead);
                        Duid id = chunkModel.getIdAt(ix);
                        pendingRequests.remove(id);
                        requestChunks();
                    }
                }
                
				// Reported only on the exact 2000th pass; if suspended then, the count runs past
				// 2000 and no report follows until it is reset.
				if(2000 == waitCount && false == suspended)//About a minute without data
				{
					statusListener.onStatus(TimeoutReason.noServerData);
					waitCount = 0;
				}
				
				// Checked at the end of each pass, so one more pass runs after destroy sets the
				// flag.
				if(true == destroyed)
				{
					break;
				}
			}
	    }
		
		
	}
    
    /**
     * Passed to the buffer and called by seek; forwards events to listener, so setListener must
     * have run first.
     */
    class StateListener implements PlaybackListener
	{
		public void onBufferLevel(int stateId)
		{
			requestChunks();
			// Level 0 marks a restart: playState is 0 while the outside listener is told, then 1.
			if(stateId == 0)
			{
				playState = 0;
				listener.onBufferLevel(stateId);
				playState = 1;
			}
		}

		public void onBufferReady(int finishedPercent)
		{
			// Forwarded only in state 2 and then moved to 3, so the listener hears ready once per
			// buffering cycle.
			if(2 == playState)
			{
				listener.onBufferReady(finishedPercent);
				playState = 3;
			}
		}
		
	}

	public void setListener(PlaybackListener listener) {
		this.listener = listener;
	}

	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}

	/**
	 * debugDump's initializer has already run when the constructor body creates the receiver that
	 * calls this.
	 */
	private void openDebugFile() {
		if (debugDump) {
			try {
				FileOutputStream fos = new FileOutputStream(new File("c:\\in.mp3"));
				out = new BufferedOutputStream(fos); 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private BufferedOutputStream out;

	private boolean debugDump = false;
	
	/**
	 * When debugDump is on, appends each chunk written to the buffer to the dump file.
	 */
	private void writeDebugData(byte[] rawData) {
		if (debugDump) { 
			try {
				out.write(rawData);
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
	}
}
