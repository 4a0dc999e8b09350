/*
 * A node container type for search results, with its own label and Tuid, excluded from caching,
 * whose state is loaded from a stream only once.
 */
package qnext.external.services.common.data.treemodel;

import java.io.IOException;

import qnext.external.services.common.NodeServiceBase;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.lib.io.serial.DataReader;

public class SearchResultsNode extends NodeContainer {
	
	private static final String LABEL = "SearchResults";
	
	//creates an object instance that is used for Tuid creation
	private static final SearchResultsNode root = new SearchResultsNode( new TreeEntry( null, null, null, null ) );
	
	/**
	 * Built at class load from the root instance above, which is declared first so that it exists
	 * when createTuid registers this class.
	 */
	public static final Tuid tuid = NodeFactory.createTuid( root, new Tuid.Serial(0L), NodeServiceBase.getInstance() );
	
	public SearchResultsNode(TreeEntry treeEntry ) {
		super(treeEntry);
	}

	public Object getTypeName() {
		return LABEL;
	}

	public Tuid getTuid() {
		return tuid;
	}

	/**
	 * @see qnext.external.services.common.data.treemodel.DataTreeNode#isCacheable()
	 */
	public boolean isCacheable() {
		return false;
	}

	// once initialized, the stream is read into a throwaway node instead of this one
	protected void readNodeFields(DataReader stream)
			throws IOException {
		// The fields are still read, so the stream moves past this node and the data after it
		// stays aligned.
		if (true == isInitialized())
		{
			TreeEntry entry = new TreeEntry( getDuid(), NodeType.NOT_NODE, null, getDataTree() );
			DataTreeNode node = NodeFactory.createNode( tuid, entry );
			node.readNodeFields( stream );
		}
		else 
			super.readNodeFields( stream );
	}
	
	public void setInitialized( boolean initialized ) {
		// Once the node is initialized, later calls, including ones passing false, are ignored, so
		// the flag cannot be cleared.
		if (true == isInitialized())
			return;
		super.setInitialized( initialized );
	}
}
