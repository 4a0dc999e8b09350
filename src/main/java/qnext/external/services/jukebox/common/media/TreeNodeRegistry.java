/*
 * A static initializer builds one throwaway instance of each jukebox node type and the dump panel,
 * which loads those classes and runs their static setup, such as creating the TUIDs. It then
 * registers MediaNode with the child-list and receive-notification services. Finally it marks
 * MediaNode and ChunkContainer as collectable.
 */
package qnext.external.services.jukebox.common.media;

import qnext.external.services.common.data.presenter.ChildListRepresenter;
import qnext.external.services.common.data.presenter.ReceiveNotificatorManager;
import qnext.external.services.common.data.treemodel.NodeFactory;
import qnext.external.services.common.data.treemodel.NodeRegistry;
import qnext.external.services.common.data.treemodel.TreeEntry;
import qnext.external.services.jukebox.common.info.MediaInfoNode;
import qnext.external.services.jukebox.common.media.viewer.ChunkDumpPanel;

public class TreeNodeRegistry extends NodeFactory {

	static {
		new MediaInfoNode();
		// Null-key entries keep the Chunk and ChunkContainer constructors from looking for a tree
		// parent.
		new Category (new TreeEntry (null, null, null, null));
		new MediaNode (new TreeEntry (null, null, null, null));
		new Chunk (new TreeEntry (null, null, null, null));
		new ChunkContainer (new TreeEntry (null, null, null, null));
		new ChunkDumpPanel ();
	
		//  static registration
		ChildListRepresenter.subscribe (MediaNode.tuid);
		ReceiveNotificatorManager.addListener (MediaNode.tuid);

		NodeRegistry.markCollectable(MediaNode.tuid);
		NodeRegistry.markCollectable(ChunkContainer.TUID);
	}

}
