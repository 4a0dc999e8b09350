/*
 * Builds the filter chain that serves one tree node, chosen by the node's type, and reports
 * whether that chain comes up in the STARTED state. Category and root nodes get a
 * PropertySelectNode fed with the zone folders and the category path. Media nodes get a full audio
 * chain of AudioChunkSource, list, state, SubTreeSender and SeekExtractorFilter. Chunk containers
 * and chunks reuse the callbacks already on their media node, or build a smaller chain when those
 * are missing. A search results node gets a SubTreeLoader with the text payload that sendCommand
 * stored for its Duid, so sendCommand must come first for that node. The chains built for media
 * nodes are tracked per node through trackReference.
 */
package qnext.external.services.jukebox.audio.chunk;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import qnext.external.services.common.data.FilterDataHandler;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Property;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.payload.Payload;
import qnext.external.services.common.data.payload.TextPayload;
import qnext.external.services.common.data.presenter.BindingInfo;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.send.ListSendHandler;
import qnext.external.services.common.data.send.ReferenceTrackingFilter;
import qnext.external.services.common.data.send.SendHelper;
import qnext.external.services.common.data.send.callback.SendCallback;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.NodeContainer;
import qnext.external.services.common.data.treemodel.RootNode;
import qnext.external.services.common.data.treemodel.SearchResultsNode;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.common.data.wrapper.DataException;
import qnext.external.services.jukebox.common.media.Category;
import qnext.external.services.jukebox.common.media.Chunk;
import qnext.external.services.jukebox.common.media.ChunkContainer;
import qnext.external.services.jukebox.common.media.MediaNode;
import qnext.external.services.jukebox.configurator.data.KJBZoneConfiguration;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.framework.filter.FilterListener;
import qnext.external.services.lib.framework.filter.FilterState;

/**
 * Builds a filter chain for each node type it is given. It reports a match only when the node type
 * is handled and the driver ends in the STARTED state.
 */
public class ZoneTreeFilter extends ReferenceTrackingFilter implements FilterListener, IDataCommandable, Destroyable {

	/**
	 * Setting a null configuration leaves zoneList at its earlier value.
	 */
	private KJBZoneConfiguration zoneConfiguration;
	
	/**
	 * Maps a parent Duid to the BindingInfo array of its children; it is shared with each
	 * PropertySelectNode and read by buildCategoryMap.
	 */
	private Map propertyArrays = new Hashtable();
	
	/**
	 * The zone's folders, used as tag keys for each AudioChunkSource and as the search list for
	 * each SubTreeLoader.
	 */
	private List zoneList;
	
	/**
	 * Search text payloads waiting for their SearchResultsNode, keyed by the node's Duid; put by
	 * sendCommand and removed by matches.
	 */
	private Map pendingCallbacks = new Hashtable();
	
	public void setZoneConfiguration(KJBZoneConfiguration zoneConfiguration) {
		this.zoneConfiguration = zoneConfiguration;
		if (null != zoneConfiguration) {
			zoneList = zoneConfiguration.getFolders();
		}
	}
	
	public KJBZoneConfiguration getZoneConfiguration() {
		return zoneConfiguration;
	}
	
	
	
	// FilterListener interface
	
	@Override
	public void invoke(Object source, String targetContext, String action) {
		// The match result is discarded; invoke only builds the chain.
		matches(source);
	}
	
	
	@Override
	public boolean matches(Object test) {
		
		// A destroyed filter returns false before it builds or cleans up anything.
		if (true == isDestroyed()) {
			return false;
		}
		
		boolean result = false;
		DataTreeNode node = (DataTreeNode)test;
		FilterDataHandler driver = new FilterDataHandler();
		boolean handled = false;
		
		cleanupReferences();
		
		
		if (node instanceof Category || node instanceof RootNode) {
			
			// These defaults apply to a RootNode: no parent, index -1 and no category map.
			Duid parentDuid = Duid.NONE;
			int childIndex = -1;
			Map categories = null;
		
			if (node instanceof Category) {
				try {
					NodeContainer parent = ((NodeContainer)node.getSingleParent());
					parentDuid = parent.getDuid();
					childIndex = parent.getChildren().indexOf(node.getDuid());
					// Collects the category names and values on the path from this category up to
					// the root.
					categories = buildCategoryMap(parent, childIndex);
				}
				catch (DataException e) {
					e.printStackTrace();
					// If the parent cannot be read, nothing is built and the node does not match.
					return false;
				}
			}
		
			PropertySelectNode selector = new PropertySelectNode(parentDuid, childIndex, zoneList, categories, propertyArrays);
			nodes.add(selector);
			
			driver.handleFilter(selector);
			// attach to the selector
			attachNode(node, new ListSendHandler(), selector, driver);
		
			if (node instanceof Category) {
				// attach to the selector
				attachNode(node, new SendHelper(), selector, driver);
			}
		
			handled = true;
		}
		else if (node instanceof MediaNode) {
			// A media node gets the full five-part chain, and all five are tracked under the node
			// so they can be released with it.
			MediaNode chunk = ((MediaNode)node);
			
			AudioChunkSource chunkSource = new AudioChunkSource();
			chunkSource.setTagKeys(zoneList);
			chunkSource.setTreeModel(node.getDataTree());
			nodes.add(chunkSource);
			driver.handleFilter(chunkSource);
			
			// attach to the chunk source
			ListSendHandler list = new ListSendHandler();
			attachNode(chunk, list, chunkSource, driver);
			
			SendHelper state = new SendHelper();
			attachNode(chunk, state, chunkSource, driver);
			
			SubTreeSender subTree = new SubTreeSender();
			subTree.setTreeModel(node.getDataTree());
			attachNode(chunk, subTree, chunkSource, driver);
			
			SeekExtractorFilter seek = new SeekExtractorFilter();
			attachNode(chunk, seek, chunkSource, driver);
			
			Collection references = new LinkedList();
			references.add(chunkSource);
			references.add(list);
			references.add(state);
			references.add(subTree);
			references.add(seek);
			trackReference(chunk, references);
			
			handled = true;
		}
		else if (node instanceof ChunkContainer) {
			MediaNode chunk = ((ChunkContainer)node).getChunk();
			
			// A set sender means this media node's chain already exists, so its callbacks are
			// reused as they are.
			SendCallback list = chunk.getSender();
			SendCallback sub = chunk.getChunkHandle();
			SendCallback seek = chunk.getStateHandle();
			
			// With no sender, the chain is rebuilt without a SendHelper, and all three callbacks
			// come from the new parts.
			if (null == list) {
				AudioChunkSource chunkSource = new AudioChunkSource();
				chunkSource.setTagKeys(zoneList);
				chunkSource.setTreeModel(node.getDataTree());
				nodes.add(chunkSource);
				driver.handleFilter(chunkSource);
				
				// attach to the chunk source
				ListSendHandler listener = new ListSendHandler();
				attachNode(chunk, listener, chunkSource, driver);
				list = listener.getSendCallback();
			
				SubTreeSender subTree = new SubTreeSender();
				subTree.setTreeModel(chunk.getDataTree());
				attachNode(chunk, subTree, chunkSource, driver);
				sub = subTree.getSendCallback();
			
				SeekExtractorFilter seeker = new SeekExtractorFilter();
				attachNode(chunk, seeker, chunkSource, driver);
				seek = seeker.getSendCallback();
				
				Collection references = new LinkedList();
				references.add(chunkSource);
				references.add(listener);
				references.add(subTree);
				references.add(seeker);
				trackReference(chunk, references);
			}
			
			// notify the container
			node.onExtractionEvent(list);
			node.onExtractionEvent(sub);
			node.onExtractionEvent(seek);
			
			handled = true;
		}
		else if (node instanceof Chunk) {
			MediaNode chunk = ((Chunk)node).getContainer().getChunk();
			
			SendCallback sub = chunk.getChunkHandle();
			SendCallback seek = chunk.getStateHandle();
			
			// A chunk needs only the sub-tree and seek callbacks; a chain without a list sender is
			// built only when there is no chunk handle.
			if (null == sub) {
				AudioChunkSource chunkSource = new AudioChunkSource();
				chunkSource.setTagKeys(zoneList);
				chunkSource.setTreeModel(node.getDataTree());
				nodes.add(chunkSource);
				driver.handleFilter(chunkSource);
				
				SubTreeSender subTree = new SubTreeSender();
				subTree.setTreeModel(chunk.getDataTree());
				attachNode(chunk, subTree, chunkSource, driver);
				sub = subTree.getSendCallback();
			
				SeekExtractorFilter seeker = new SeekExtractorFilter();
				attachNode(chunk, seeker, chunkSource, driver);
				seek = seeker.getSendCallback();
				
				Collection references = new LinkedList();
				references.add(chunkSource);
				references.add(subTree);
				references.add(seeker);
				trackReference(chunk, references);
			}
			
			// notify the container
			node.onExtractionEvent(sub);
			node.onExtractionEvent(seek);
			
			handled = true;
		}
		else if (node instanceof SearchResultsNode) {
			// Removing the payload means a second match for the same Duid passes a null payload to
			// the loader.
			TextPayload payload = (TextPayload)pendingCallbacks.remove(node.getDuid());
			
			SubTreeLoader loader = new SubTreeLoader(zoneList, payload);
			nodes.add(loader);
			driver.handleFilter(loader);
			
			attachNode(node, new ListSendHandler(), loader, driver);
			
			handled = true;
		}
			
		// An unhandled node type returns false without computing a state.
		if (true == handled) {
			FilterState endState = driver.computeForwardStatus();
			result = FilterState.STARTED == endState;
		}
		
		return result;
	}
	
	/**
	 * Builds a CategoryName to Name map, first from the selected child's stored property and then
	 * from each ancestor, starting at parent and stopping before the root. Since ancestors are put
	 * later, an ancestor with the same CategoryName replaces the child's value. For example, a
	 * child with Genre=Rock under a parent with Artist=X gives {Genre=Rock, Artist=X}. Each
	 * ancestor must be a PropertyHolder, and a DataException while walking up is printed and the
	 * partial map is returned.
	 */
	private Map buildCategoryMap(DataTreeNode parent, int childIndex) {
		Map result = new HashMap();
		
		if (null != parent) {
			BindingInfo[] descriptors = (BindingInfo[])propertyArrays.get(parent.getDuid());
			// There must already be a binding array for the parent with an entry at childIndex.
			Property property = descriptors[childIndex].getProperty();
			String key = property.get("CategoryName");
			String value = property.get("Name");
			if (null != key) {
				result.put(key, value);
			}
		}
		
		// trace up the tree and build up the category map
		DataTreeNode node = parent;
		try {
			while (false == node.getDuid().equals(RootNode.ROOT_DUID)) {
				Property property = ((PropertyHolder)node).getProperty();
				String key = property.get("CategoryName");
				String value = property.get("Name");
				if (null != key) {
					result.put(key, value);
				}
				node = node.getSingleParent();
			}
		}
		catch (DataException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	public void sendCommand(TypeDataPair queryContext, Payload payload) {
		// Only text payloads are kept, keyed by the query context's Duid; a later command for the
		// same Duid replaces the earlier one.
		if (payload instanceof TextPayload) {
			Duid nodeSelect = queryContext.getDuid();
			pendingCallbacks.put(nodeSelect, payload);
		}
	}
}
