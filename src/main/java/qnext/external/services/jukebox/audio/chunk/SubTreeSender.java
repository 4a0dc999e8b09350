/*
 * Fills audio chunk nodes for one media node's sub-tree by asking a filter handler for cached
 * audio and copying the answer back into each chunk. A chunk arrives through NodeListener.onNull
 * and goes to addNodeFilter, which accepts it only if its container's media node is the current
 * sub-tree root. sendChunk then files the chunk in pendingChunks under a cache key and applies the
 * filter, and ResultListener later takes the chunk back out by the returned entry's position and
 * copies the data in. setListInterface must supply the FilterHandler before onNode or any chunk is
 * sent, and lifecycleState, guarded by this object's lock, makes destroy and the callbacks drop
 * work once teardown has begun.
 */
package qnext.external.services.jukebox.audio.chunk;

import java.util.HashMap;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.BaseCommandListener;
import qnext.external.services.common.data.interf.FilterSource;
import qnext.external.services.common.data.send.SendHandler;
import qnext.external.services.common.data.send.callback.SendCallback;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.NodeRegistry;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.common.filter.ByteFilterHandler;
import qnext.external.services.jukebox.common.filter.FilterHandler;
import qnext.external.services.jukebox.common.media2.CacheEntry;
import qnext.external.services.jukebox.common.media2.CacheKey;
import qnext.external.services.jukebox.common.media2.CacheKeyWithChunk;
import qnext.external.services.jukebox.common.media.Chunk;
import qnext.external.services.jukebox.common.media.ChunkContainer;
import qnext.external.services.jukebox.common.media.MediaNode;
import qnext.external.services.lib.audio.file.AudioProperty;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.BufferedFilter;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public class SubTreeSender extends SendHandler {

	/**
	 * Set only by setListInterface; used for both sub-tree selection and chunk queries.
	 */
	private FilterHandler filterHandler;
	
	/**
	 * Handed out by getUpdateListener; receives the CacheEntry results for queries made in
	 * sendChunk.
	 */
	private ByteFilterHandler resultListener = new ResultListener();
	
	/**
	 * Handed out by getSendCallback and passed to each chunk's setAccepted; destroy disposes of it
	 * and sets it to null.
	 */
	private NodeListener nodeListener = new NodeListener();
	
	private NodeRegistry treeModel;
	
	/**
	 * Maps each outstanding query key to the chunk waiting for it; every access holds this
	 * sender's lock.
	 */
	private HashMap pendingChunks = new HashMap();
	
	
    private BufferedFilter addNodeFilter = new BufferedFilter(this) {
        public void handleMessage(FilterMessage msg) {
            DataTreeNode node = (DataTreeNode)msg.getContent();
            // Anything other than a Chunk is logged and dropped.
            if(node instanceof Chunk == false) {
	            DebugLog.logMessage("Error in " + getClass().getName() + ":addNode : node:" + node + " is not an instance of KJBChunk.");
                return;
            }
            Chunk kjbChunk = (Chunk)node;
            try {
            	// get the parent container
            	ChunkContainer container = (ChunkContainer)kjbChunk.getSingleParent();
            	
            	// get the parent duid
            	MediaNode chunk = container.getChunk();
            	Duid chunkId = chunk.getDuid();
            	
            	// Chunks belonging to another media node than the root chosen in onNode are logged
            	// and dropped.
            	if (false == chunkId.equals(subTreeRootDuid)) {
		            DebugLog.logMessage("Error in " + getClass().getName() + ":addNode : node:" + node + " is not part of the sub Tree.");
                	return;
                }
	            sendChunk(kjbChunk);
            }
            catch (Exception e) {
            	// Any failure here, such as a parent that is not a ChunkContainer, is printed and
            	// the chunk is not sent.
            	e.printStackTrace();
            }
        }
    };
	
	
	public void setTreeModel(NodeRegistry treeModel) {
		this.treeModel = treeModel;
	}
	
	
	@Override
	protected StateMachine createMachine() {
		// Uses ActivationFilter so addNodeFilter is attached only while the filter is started.
		return new ActivationFilter(this);
	}
	
	protected void sendChunk(Chunk kjbChunk) {
		
		// get the container
		ChunkContainer container = kjbChunk.getContainer();
		
		// get the index of this chunk
		int index = container.getChildren().indexOf(kjbChunk.getDuid());
		
		// get the total length
		long length = container.getAudioInfo().getProperty(AudioProperty.LENGTH);
		
		// create the new query object
		CacheKeyWithChunk query = new CacheKeyWithChunk(container.getQuality(), length, index);
		query.setContainer(container);
		
		// add the node to the list 
		synchronized (this) {
			// Stored before applyFilter so the chunk is already there if the result comes back
			// during that call.
			pendingChunks.put(query, kjbChunk);
		}
		
		// apply the filter on the query object
		FilterMessage filterMsg = new FilterMessage(query);
		filterHandler.applyFilter(filterMsg);
	}
	
	/**
	 * Copies the cached data and its start and end times into the chunk, then marks it accepted
	 * through this sender's callback.
	 */
	private void copyChunkFields(CacheEntry entry, Chunk chunk) {
		chunk.setData(entry.getData());
		chunk.setChunkId(entry.getStartTime());
		chunk.setEstimatedEndTime(entry.getEndTime());
		chunk.setAccepted(getSendCallback(), true);
	}
	
	@Override
	public void setListInterface(BaseCommandListener list) {
		// The list interface given here must be a FilterHandler, or the cast fails.
		filterHandler = (FilterHandler)list;
	}
	
	@Override
	public FilterSource getUpdateListener() {
		return resultListener;
	}

	@Override
	public SendCallback getSendCallback() {
		return nodeListener;
	}
	
	
	class ResultListener implements ByteFilterHandler {
        public void onByteFilter(FilterMessage msg) {
        	// Locks the outer sender, the same lock destroy holds, so no result is taken once
        	// teardown has begun. The chunk is filled after the lock is let go: its setAccepted
        	// takes the tree's lock, which the tree's worker holds while it hands a chunk to onNull.
        	CacheEntry entry = (CacheEntry)msg.getContent();
        	Chunk destChunk;
        	synchronized (SubTreeSender.this) {
        		// check if this sender has been destroyed already
        		if (1 == lifecycleState) {
        			return;
        		}
        		
        		// get the query object
        		CacheKey query = entry.getPosition();
        		
        		// get the chunk from the task list
        		destChunk = (Chunk)pendingChunks.remove(query);
        	}
        	SubTreeSender.this.copyChunkFields(entry, destChunk);
        }
    }
    
	
	private class ActivationFilter extends SendHandler.SendFilterHandler {
		public ActivationFilter(FilterContext parent) {
			super(parent);
		}
		
		@Override
		public FilterState getStartStatus() {
			FilterState result = super.getStartStatus();
			// Starting attaches addNodeFilter to the sample processor, and stopping detaches it.
			sampleProcessor.attach(addNodeFilter);
			return result;
		}
		
		@Override
		public FilterState getStopStatus() {
			sampleProcessor.detach(addNodeFilter);
		
			return super.getStopStatus();
		}
	}
	
	/**
	 * 0 while the sender is alive, 1 once destroy has begun; it is set only in destroy, under this
	 * object's lock.
	 */
	private int lifecycleState = 0;

	
	@Override
	public synchronized void destroy() {
		
		// make sure that you are not being destroyed
		if (0 == lifecycleState) {
			synchronized (this) {
				if (0 == lifecycleState) {
					lifecycleState = 1;
				}
			}
		}
		else if (1 == lifecycleState) {
			return;
		}
		
		super.destroy();
		
		Disposer.dispose(new Object[] {addNodeFilter, nodeListener});
		
		// Setting these to null is why onNull checks lifecycleState first: after destroy,
		// addNodeFilter is no longer there to receive.
		addNodeFilter = null;
		nodeListener = null;
		treeModel = null;
	}
	
	
	public class NodeListener implements SendCallback {
        /**
         * Forwards the node to addNodeFilter under the same lock as destroy, so a node arriving
         * during teardown is dropped.
         */
        public void onNull(FilterMessage msg) {
        	synchronized (SubTreeSender.this) {
        		if (1 == lifecycleState) {
        			return;
        		}
        		addNodeFilter.receive(msg);
        	}
        }
        
        public void onNode(Duid nodeSelect) {
            // Sets the root that addNodeFilter checks chunks against, and then passes the
            // selection on to the filter handler.
            subTreeRootDuid = nodeSelect;
            filterHandler.handle(nodeSelect);
        }
        
    }


}
