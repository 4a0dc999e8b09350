/*
 * Queues jukebox chunk containers, hands each one to a void filter handler for seek extraction,
 * and fills in the seek and audio info that comes back. Chunks arrive through ChunkOutput.onNull
 * into a BufferedFilter, whose handler calls requestSeek. Replies arrive through
 * SeekUpdateListener.onCaseFilter, which pairs each reply with the oldest pending chunk and marks
 * that chunk accepted. Both callbacks and destroy share the state field under this object's
 * monitor, so once destroy sets state to 1 neither callback does anything.
 */
package qnext.external.services.jukebox.audio.chunk;

import java.util.concurrent.ConcurrentLinkedQueue;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.BaseCommandListener;
import qnext.external.services.common.data.interf.FilterSource;
import qnext.external.services.common.data.send.SendHandler;
import qnext.external.services.common.data.send.callback.SendCallback;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.common.filter.CaseFilterHandler;
import qnext.external.services.jukebox.common.filter.VoidFilterHandler;
import qnext.external.services.jukebox.common.media.ChunkContainer;
import qnext.external.services.lib.audio.file.KAudioInfo;
import qnext.external.services.lib.audio.file.KSeekInfo;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.BufferedFilter;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.FilterStateMachine;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

//Passes jukebox chunk containers on for seek extraction and
//stores the returned seek and audio info in them.
public class SeekExtractorFilter extends SendHandler {
	
	/**
	 * Set by setListInterface; it must be set before the first chunk is requested or a node is
	 * handled.
	 */
	private VoidFilterHandler voidHandler;
	private CaseFilterHandler caseHandler;
	private ChunkOutput output;
	private ChunkContainer currentChunk;
	/**
	 * Chunks sent for extraction and not yet answered, oldest first.
	 */
	private final ConcurrentLinkedQueue<ChunkContainer> pendingChunks = new ConcurrentLinkedQueue<ChunkContainer>();
	private BufferedFilter filterHandler;
	/**
	 * 0 while running and 1 after destroy; it is read and written under this object's lock.
	 */
	private int state;
	
	public SeekExtractorFilter() {
		super();
		
		caseHandler = new SeekUpdateListener();
		output = new ChunkOutput();
		filterHandler = new BufferedFilter(this) {
			public void handleMessage(FilterMessage message) {
				DataTreeNode node = (DataTreeNode)message.getPayload();
				// A payload that is not a ChunkContainer is logged and dropped, so it never enters
				// the pending queue.
				if (false == node instanceof ChunkContainer) {
					DebugLog.logMessage("Error in " + this.getClass().getName() + 
							":addNode : node:" + node + 
							" is not an instance of KJBChunkContainer.");
					return;
				}
				ChunkContainer container = (ChunkContainer)node;
				try {
					requestSeek(container);	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		state = 0;
	}
	
	@Override
	protected FilterStateMachine createMachine() {
		return new SeekFilterState(this);
	}
	
	protected void requestSeek(ChunkContainer node) {
		// Requested chunks are queued in order. Each reply in onCaseFilter applies to the oldest
		// queued chunk and removes it.
		pendingChunks.add(node); //save the node
		voidHandler.onVoidFilter(new FilterMessage(node));
	}

	private void applySeekInfo(Object payload, ChunkContainer node) {
		if (null != payload && payload instanceof KSeekInfo && null != node) {
			KSeekInfo info = (KSeekInfo)payload;
			node.setSeekInfo(info);
		}
		// The chunk is accepted even when the payload carries no KSeekInfo, so a reply without
		// seek info still releases it.
		node.setAccepted(getSendCallback(), true);
	}
	
	@Override
	public void setListInterface(BaseCommandListener listener) {
		voidHandler = (VoidFilterHandler)listener;
	}

	@Override
	public FilterSource getUpdateListener() {
		return caseHandler;
	}

	@Override
	public SendCallback getSendCallback() {
		return output;
	}

	public class ChunkOutput implements SendCallback {
		public void onNull(FilterMessage request) {
			synchronized (SeekExtractorFilter.this) {
				// Chunks arriving after destroy are ignored; because the check is made under the
				// lock, no chunk reaches filterHandler after it has been disposed and nulled.
				if (1 == state) {
					return;
				}
				filterHandler.receive(request);
			}
		}
		public void onNode(Duid nodeId) {
			// Records the subtree root before forwarding the node to the void handler.
			subTreeRootDuid = nodeId;
			voidHandler.handle(nodeId);
		}
	}

	class SeekUpdateListener implements CaseFilterHandler {
		public void onCaseFilter(FilterMessage request) {
			synchronized (SeekExtractorFilter.this) {
				if (1 == state) {
					return;
				}
				Object payload = request.getPayload();
				// Scans the reply array for the two info types; if a type appears more than once
				// the last one wins, and a type that does not appear is set as null.
				if (null != payload && payload instanceof Object[]) {
					Object[] pair = (Object[])payload;
					KSeekInfo info = null;
					KAudioInfo audioInfo = null;
					for (int i = 0; i < pair.length; i++) {
						payload = pair[i];
						if (null != payload && payload instanceof KSeekInfo) {
							info = (KSeekInfo) payload;
						}
						if (null != payload && payload instanceof KAudioInfo) {
							audioInfo = (KAudioInfo) payload;
						}
					}
					// Each well-formed reply consumes exactly one pending chunk, so replies must
					// match requests one to one.
					currentChunk = pendingChunks.poll();
					currentChunk.setSeekInfo(info);
					currentChunk.setAudioInfo(audioInfo);
					applySeekInfo(info, currentChunk);
					currentChunk = null;
				} else {
					DebugLog.logMessage("Seek extractor received unknown updateSeek: " + payload);
				}
			}
		}
	}

	/**
	 * Tears down only once: the first call changes state from 0 to 1 and disposes the filter and
	 * output, and later calls return at once.
	 */
	@Override
	public synchronized void destroy() {
		if (state == 0) {
			synchronized (this) {
				if (state == 0){ 
					state = 1;
				}
			}
		} else if (state == 1) {
			return;
		}

		super.destroy();
		Disposer.dispose(new Object[]{filterHandler, output});
		filterHandler = null;
		output = null;
	}
	
	private class SeekFilterState extends SendHandler.SendFilterHandler {
		public SeekFilterState(FilterContext context) {
			super(context);
		}
		
		@Override
		public FilterState getStartStatus() {
			FilterState state = super.getStartStatus();
			// The buffered filter is fed by the sample processor only between start and stop.
			sampleProcessor.attach(filterHandler);
			return state;
		}

		@Override
		public FilterState getStopStatus() {
			sampleProcessor.detach(filterHandler);
			return super.getStopStatus();
		}
	}	
}
