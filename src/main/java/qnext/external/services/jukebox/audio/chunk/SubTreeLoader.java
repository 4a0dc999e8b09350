/*
 * Answers a search request by listing the matching audio items as a single batch of bindings.
 * handleSend reads the search text from the payload given at construction, has the shared
 * BackgroundMediaScanner collect matching keys from the node list into a sorted set, and keeps the
 * entries whose loaded item is an AudioFileItem. It wraps each kept key in a BindingInfo and sends
 * them all to the node handler as one ListItemsEvent under the sub-tree root. handleReceive does
 * nothing.
 */
package qnext.external.services.jukebox.audio.chunk;

import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.ListItemsEvent;
import qnext.external.services.common.data.Property;
import qnext.external.services.common.data.payload.TextPayload;
import qnext.external.services.common.data.presenter.BindingInfo;
import qnext.external.services.common.data.send.SubTreeSender;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.jukebox.common.media.MediaNode;
import qnext.external.services.jukebox.common.medialibrary.BackgroundMediaScanner;
import qnext.external.services.lib.core.SortableValue;
import qnext.external.services.lib.audio.config.AudioFileItem;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public class SubTreeLoader extends SubTreeSender {

	/**
	 * Holds the search text; it is read on each handleSend, not at construction.
	 */
	private TextPayload sourceCallback;
	
	/**
	 * The folder or tag list that is searched; it is passed to the scanner for both the export and
	 * each item load.
	 */
	private List nodeList;
	
	public SubTreeLoader(List nodeList, TextPayload source) {
		this.nodeList = nodeList;
		this.sourceCallback = source;
	}
	
	@Override
	protected void handleReceive(FilterMessage message) {
	}
	
	@Override
	protected void handleSend(FilterMessage message) {
		
		BackgroundMediaScanner provider = BackgroundMediaScanner.getInstance();
		
		// get the search text
		String searchTerm = sourceCallback.getText();
		
		// get the keys, which equal the duids
		TreeSet nodeTable = new TreeSet();
		// Fills nodeTable with the matching keys; the TreeSet keeps them sorted and without
		// duplicates, so bindings come out in key order.
		provider.exportToPath(nodeList, searchTerm, nodeTable);
		
		// now scan through the treeset and build the list
		int size = BackgroundMediaScanner.countMatches(nodeList, nodeTable, true);
		int index = 0;
		BindingInfo[] infoArray = new BindingInfo[size];
		Iterator iter = nodeTable.iterator();
		while (iter.hasNext()) {
			SortableValue value = (SortableValue)iter.next();
			Duid mediaNode = (Duid)value;
			// Entries whose loaded item is not an AudioFileItem are skipped and use no slot or
			// index.
			if (false == provider.loadItems(nodeList, value) instanceof AudioFileItem) {
				continue;
			}
			// create the new type data pair for this
			TypeDataPair id = new TypeDataPair(MediaNode.tuid, mediaNode, DataVersion.getZero());
			Property property = new Property();
			infoArray[index] = new BindingInfo(property, id, index, size);
			index++;
		}
		ListItemsEvent event = new ListItemsEvent(super.getSubTreeRootDuid(),infoArray);
		FilterMessage msg = new FilterMessage(event);
		getNodeHandler().onListItems(msg);
	}
}
