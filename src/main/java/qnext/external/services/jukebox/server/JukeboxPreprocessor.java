package qnext.external.services.jukebox.server;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.send.PreprocessTask;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.NodeContainer;
import qnext.external.services.jukebox.KJBService;
import qnext.external.services.jukebox.common.media.Chunk;
import qnext.external.services.jukebox.common.media.ChunkContainer;
import qnext.external.services.jukebox.common.media.MediaNode;

/**
 * Walks the media tree. The analysing stage only counts chunks; later stages queue chunks,
 * recording position so a restart resumes the current node.
 */
public class JukeboxPreprocessor extends PreprocessTask {

	private KJBService jukebox;
	private Duid currentDuid;
	private Duid lastDuid;
	private Duid pendingDuid;
	private Duid expectedDuid;
	private long totalCount;
	private long receivedCount;
	private boolean headSent;

    public JukeboxPreprocessor(KJBService service) {
    	this.jukebox = service;
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	// notice that getSendNodeSet may allocate resources by calling initNodeSet
    	this.sendQueue = jukebox.getSendNodeSet();
    	// resume processing of a partially processed node
    	if (null != currentDuid) {
    		// Resume arithmetic: with 10 chunks and 4 received, the 6 still queued are removed and
    		// the node is re-queued. processedCount drops by 4 so those chunks are counted again.
    		int count = (int)(totalCount - receivedCount);
    		// remove the requests still pending for this node
    		removeFirstNodes(count);
    		addNodeFirst(currentDuid);
    		lastDuid = currentDuid;
    		expectedDuid = pendingDuid;
    		// the received chunks are counted again
    		processedCount -= receivedCount;
    	}
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	// resources unused, free them.
    	jukebox.freeResources();
    }

    
	
	@Override
	protected void addChildNodes(DataTreeNode treeNode) {
		if (treeNode instanceof Chunk) {
			processedCount++;
			receivedCount++;
			logStatus();
		} else if (treeNode instanceof ChunkContainer) {
			headSent = false;
			ChunkContainer mediaNode = (ChunkContainer)treeNode;
			// only the expected node is handled, if any
			if ((null == expectedDuid) || (expectedDuid.equals(treeNode.getDuid()))) {
				NodeContainer.ChildList children = mediaNode.getChildren();
				int size = children.size();
				if ("Analysing" == stage) {
					this.processingTotal += size;
					analysedCount++;
					logStatus();
					// reset member variables
					currentDuid = null;
					pendingDuid = null;
					lastDuid = null;
					expectedDuid = null;
				} else {
					pendingDuid = mediaNode.getDuid();
					// reset counter before the first node is received
					receivedCount = 0;
					totalCount = size;
					// Adding in reverse to the front keeps child order, e.g. A,B,C added as C,B,A
					// leaves A,B,C queued.
					for (int i = (size - 1); (0 <= i); i--) {
						Duid duid = children.getIdAt(i);
						// added in reverse order, each one in front of the queue
						addNodeFirst(duid);
					}
				}
			}
		} else if (treeNode instanceof MediaNode) {
			MediaNode lastChunk = (MediaNode)treeNode;
			// always record the last node received to enable a regeneration
			currentDuid = treeNode.getDuid();
			Duid duid = lastChunk.getChildren().getIdAt(0);
			// Queues the first child once per container; a new ChunkContainer resets headSent.
			if (false == headSent) {
				headSent = true;
				addNodeFirst(duid);
			}
			// Re-queues a leaf only when it differs from the last one and the stage is not
			// analysing.
			if (((null == lastDuid) || (false == lastDuid.equals(treeNode.getDuid()))) && ("Analysing" != stage)) {
				lastDuid = treeNode.getDuid();
				// add leaf node
				addNodeFirst(lastDuid);
				pendingDuid = null;
				expectedDuid = null;
		    }
		}
	}

}
