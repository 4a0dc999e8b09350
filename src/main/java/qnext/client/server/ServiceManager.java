/*
 * Holds the active configurations, clients, services, LiveZone panels and HTTP applications in one
 * list. It also builds a Swing tree of nodes whose root's user object is this manager, so the root
 * is labelled by toString. add and remove keep the tree in step with the list for configurations,
 * clients and services. The other types live in the list only. Lookup by identification is a
 * linear scan over the list. The overridden members synchronize on the manager itself, so a scan
 * and a change cannot overlap.
 */
package qnext.client.server;

import com.zalrelix.skin.GenericTreeModel;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.implement.HTTPApplication;
import qnext.client.implement.LiveZonePanel;
import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.services.util.ConfigurationNode;

/**
 *  ServiceManager is an array list which contains all active
 *   services in your QNext installation.
 */

public class ServiceManager extends ArrayList {
    /**
     * The root is built with this list as its user object, and the tree shows it with the text
     * "Service Manager".
     */
    private DefaultMutableTreeNode m_RootNode = new DefaultMutableTreeNode(this);
    private GenericTreeModel m_TreeModel = new GenericTreeModel(m_RootNode);

    public GenericTreeModel getTreeModel () { return m_TreeModel; }
    public DefaultMutableTreeNode getRootNode () { return m_RootNode; }
    public String toString () { return "Service Manager"; }
    /**
     * These overrides share the manager's lock with add, remove and findByIdentification.
     * Inherited ArrayList methods that are not overridden here take no lock.
     */
    public synchronized int size () { return super.size(); }
    public synchronized Object[] toArray () { return super.toArray(); }
    public synchronized Object get (int I) { return super.get(I); }

    public Object lookup (String Identification) { return findByIdentification(Identification); }
    /**
     * This overloads get(int). A String argument selects lookup by identification, and an int
     * selects lookup by position.
     */
    public Object get (String Identification) { return findByIdentification(Identification); }
    public GenericTreeModel getModel () { return getTreeModel(); }

    /**
     * Entries are checked in list order and the first match is returned. Entries of types not
     * tested below are skipped, and null is returned if nothing matches.
     */
    public synchronized Object findByIdentification (String Identification) {
        Object Obj;

        for (int I=0; I<size(); I++) {
            Obj = get(I);
            if (Obj instanceof PeerConfiguration) {
                // equals is called on the stored entry's identification, so the match is exact and
                // case-sensitive.
                if  (((PeerConfiguration)Obj).getIdentification().equals(
                  Identification)) {
                    return Obj;
                }
            } else if (Obj instanceof PeerClient) {
                if  (((PeerClient)Obj).getIdentification().equals(
                  Identification)) {
                    return Obj;
                }
            } else if (Obj instanceof PeerService) {
                if  (((PeerService)Obj).getIdentification().equals(
                  Identification)) {
                    return Obj;
                }
            } else if (Obj instanceof LiveZonePanel) {
                if  (((LiveZonePanel)Obj).getIdentification().equals(
                  Identification)) {
                    return Obj;
                }
            } else if (Obj instanceof HTTPApplication) {
                if  (((HTTPApplication)Obj).getIdentification().equals(
                  Identification)) {
                    return Obj;
                }
            }
        }

        return null;
    }

    /**
     * The tree node is inserted before the entry joins the list. LiveZonePanel and HTTPApplication
     * entries get no node.
     */
    public synchronized boolean add (Object Obj) {
        if (Obj instanceof PeerConfiguration) {
            PeerConfiguration Peer = (PeerConfiguration)Obj;
            // The node is appended after the root's existing children; the list may also hold
            // entries without a node, so the list size is not a valid tree index.
            getTreeModel().insertNodeInto(ConfigurationNode.getNode(Peer),
              getRootNode(), getRootNode().getChildCount());
        } else if (Obj instanceof PeerClient) {
            PeerClient Peer = (PeerClient)Obj;
            getTreeModel().insertNodeInto(qnext.services.support.ClientNode.getNode(Peer),
              getRootNode(), getRootNode().getChildCount());
        } else if (Obj instanceof PeerService) {
            PeerService Service = (PeerService)Obj;
            getTreeModel().insertNodeInto(qnext.services.util.ServiceNames.getNode(Service),
              getRootNode(), getRootNode().getChildCount());
        }

        return super.add(Obj);
    }

    /**
     * The node to remove comes from the same getNode call used in add. The tree stays in step only
     * if that call yields the node inserted earlier.
     */
    public synchronized boolean remove (Object Obj) {
        if (Obj instanceof PeerConfiguration) {
            PeerConfiguration Peer = (PeerConfiguration)Obj;
            getTreeModel().removeNodeFromParent(ConfigurationNode.getNode(Peer));
        } else if (Obj instanceof PeerClient) {
            PeerClient Peer = (PeerClient)Obj;
            getTreeModel().removeNodeFromParent(qnext.services.support.ClientNode.getNode(Peer));
        } else if (Obj instanceof PeerService) {
            PeerService Service = (PeerService)Obj;
            getTreeModel().removeNodeFromParent(qnext.services.util.ServiceNames.getNode(Service));
        }

        // This reports whether the list held the object. ArrayList removes only the first equal
        // occurrence.
        return super.remove(Obj);
    }
}
