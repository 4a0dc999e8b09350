/*
 * Keeps a pool of disabled "Proxy" peer nodes, looked up by type, and installs or uninstalls them
 * in the current user's peer tree according to how many nodes of that type the tree holds.
 * ensureLocalProxy adds a node to the pool only when none of that type is pooled, then always
 * calls updateLocalProxy. removeLocalProxy takes the node out of the tree when it has a parent,
 * then drops it from the pool.
 */
package qnext.client.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerTreeModel;

public class LocalProxyManager {
  private List proxies = Collections.synchronizedList(new ArrayList());

  private QNextServer context = null;

  protected LocalProxyManager(QNextServer context) {
    this.context = context;
  }

  /**
   * Returns the first pooled node whose type equals the argument, or null. The list's own lock is
   * held during the index scan so concurrent adds or removes cannot shift it.
   */
  public PeerNodeClient getPeerNode(int type) {
    synchronized (proxies) {
      for (int index = 0; index < proxies.size(); index++) {
        PeerNodeClient node = (PeerNodeClient) proxies.get(index);

        if (node.getType() == type) return node;
      }
    }

    return null;
  }

  public void updateLocalProxy(int id) {
    PeerTreeModel tree = context.getAccounts().getCurrentUser().getPeerTree();
    PeerNodeClient peerNode = getPeerNode(id);

    if (peerNode != null) {
      if (peerNode.getParent() != null) {
        // A proxy that is already in the tree is taken out only when the tree holds more than one
        // node of its type.
        if (tree.getNodesOfType(id).size() > 1) {
          PeerNodeClient local = getPeerNode(id);

          if (local != null) {
            if (context.isDebugToken("config")) System.out.println("Uninstalling local proxy: " + id);

            tree.insertNode(local.getParent(), local);
          }
        }
      }
      else {
        // A proxy that is not in the tree is placed under the proxies node only when the tree has
        // no node of this type at all.
        if (tree.getNodesOfType(id).size() == 0) {
          if (context.isDebugToken("config")) System.out.println("Installing local proxy: " + id);

          tree.addNodeChild(tree.getProxiesNode(), peerNode);
        }
      }
    }
  }

  public void ensureLocalProxy(int id) {
    // Ids of zero or below are ignored entirely.
    if (id > 0) {
      if (getPeerNode(id) == null) {
        if (context.isDebugToken("config")) System.out.println("Creating local proxy: " + id);

        PeerNodeClient client = new PeerNodeClient(context.getAccounts().getCurrentUser().getPeerTree(), "Proxy", id, 66);

        client.setEnabled(false);
        proxies.add(client);
      }

      // update local proxies based on current peer node type counts
      updateLocalProxy(id);
    }
  }

  public void removeLocalProxy(int id) {
    PeerNodeClient client = getPeerNode(id);

    if (client != null) {
      if (client.getParent() != null) {
        if (context.isDebugToken("config")) System.out.println("Uninstalling local proxy: " + id);

        context.getAccounts().getCurrentUser().getPeerTree().insertNode(client.getParent(), client);
      }

      if (context.isDebugToken("config")) System.out.println("Destroying local proxy: " + id);

      proxies.remove(client);
    }
  }
}
