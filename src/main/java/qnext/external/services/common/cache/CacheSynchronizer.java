/*
 * Walks a tree of cached nodes, starting from one type/data pair, and clears it from the store.
 * Each pair that is present is loaded as a node. When the node is a container, its children are
 * visited, with container children handled recursively and leaf children removed if present; then
 * the pair's own entry is removed. pushAndRemove moves one asset to a content type, but only when
 * the store is Cacheable.
 */
package qnext.external.services.common.cache;

import java.io.IOException;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.NodeContainer;
import qnext.external.services.common.data.treemodel.NodeFactory;
import qnext.external.services.common.data.treemodel.NodeType;
import qnext.external.services.common.data.treemodel.TreeEntry;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.io.error.ContentException;

public class CacheSynchronizer {

   public CacheSynchronizer(CacheEntry store) {
      this.store = store;
   }

   protected CacheEntry store;

   /**
    * A throwaway NodeContainer built on an all-null entry, used only to get the class against
    * which child tuids are tested.
    */
   private static final Class containerClass = (new NodeContainer(new TreeEntry(null, null, null, null)))
           .getClass();

   /**
    * If storeWithDuid throws, the error is logged and removeAsset is skipped, so the source asset
    * remains.
    */
   public final void pushAndRemove(TypeDataPair pair, ContentType contentType) {
      if (store instanceof Cacheable) {
         Cacheable cacheable = (Cacheable) store;
         try {
            cacheable.storeWithDuid(contentType, pair.getDuid());
            cacheable.removeAsset(pair.getDuid());
         } catch (IOException e) {
            DebugLog.logThrowable(e);
         } catch (ContentException e) {
            DebugLog.logThrowable(e);
         }
      }
   }

   public final void syncPair(TypeDataPair pair) {
      Duid duid = pair.getDuid();
      // A pair that is not in the store is left alone. Children are synced before the parent's
      // entry is removed, so the recursion goes as deep as the tree.
      if (true == store.hasAsset(duid)) {
         DataTreeNode node = buildTree(pair, null);
         if (null != node && node instanceof NodeContainer) {
            NodeContainer container = (NodeContainer) node;
            syncChildren(container);
         }
         store.removeAsset(duid);
      }
   }

   /**
    * A null nodeType loads the node from the store. Otherwise the node is stored under nodeType,
    * provided the store is Cacheable. Failures are logged at DEBUG, and the node is returned even
    * if loading failed.
    */
   public final DataTreeNode buildTree(TypeDataPair pair, ContentType nodeType) {
      Duid duid = pair.getDuid();
      TreeEntry entry = new TreeEntry(duid, NodeType.NOT_NODE, null, null);
      DataTreeNode node = NodeFactory.createNode(pair.getTuid(), entry);
      try {
         if (null != nodeType && store instanceof Cacheable) {
            ((Cacheable) store).storeNode(nodeType, node);
         } else {
            store.loadAsset(node);
         }
      } catch (Exception e) {
         DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.DEBUG);
      }

      return node;
   }

   public void syncChildren(NodeContainer container) {
      NodeContainer.ChildList list = container.getChildren();

      int count = list.size();
      for (int i = 0; i < count; i++) {
         TypeDataPair pair = list.getPairAt(i);
         Tuid tuid = pair.getTuid();

         // Container children are followed recursively, and any other child only has its own entry
         // removed.
         if (true == NodeFactory.isInstanceOf(containerClass, tuid)) {
            syncPair(pair);
         } else {
            removeIfPresent(pair.getDuid());
         }
      }
   }

   public void removeIfPresent(ContentType contentType) {
      if (true == store.hasAsset(contentType)) {
         store.removeAsset(contentType);
      }
   }

}
