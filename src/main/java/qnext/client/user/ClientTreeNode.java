/*
 * Models one node of the peer tree: each node wraps a Swing DefaultMutableTreeNode and keeps its
 * own parent, child list, bit flags and type, while the owning PeerTreeModel supplies the shared
 * tree model, the server and a flat list of nodes. addChild attaches a child to a group node: it
 * rejects duplicates, inserts the Swing node into the model, copies events from the owner's first
 * node of the same type and registers the child with the owner. removeChild undoes this depth
 * first. Presence comes from the ThreadList and refreshFromServer, and a timer drives a temporary
 * highlight that repaints the node when it starts and when it ends.
 */
package qnext.client.user;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.skin.GenericTreeModel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;

/**
 * Base class for peer nodes.
 *
 */
public class ClientTreeNode implements Comparable
{
    /**
     * Bits combined in the flags field; each is a distinct power of two so every is... test masks
     * one bit, e.g. FLAG_GROUP | FLAG_EXPANDABLE is 0x42.
     */
    public final static int FLAG_HIDDEN = 0x1;
    public final static int FLAG_GROUP = 0x2;
    public final static int FLAG_PINNED = 0x4;
    public final static int FLAG_LOCKED = 0x8;
    public final static int FLAG_MUTED = 0x10;
    public final static int FLAG_READONLY = 0x20;
    public final static int FLAG_EXPANDABLE = 0x40;
    public final static int FLAG_SUPPRESSED = 0x80;

    /**
     * Sound effect name played when a highlight starts.
     */
    protected final static String ONLINE_HILITE_SOUND = "Online Hilite";

    /**
     * Swing counterpart whose user object is this node; it is what the tree model's insert, remove
     * and nodeChanged calls receive.
     */
    private DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(this);
    private ClientTreeNode parent = null;
    private String name = "";
    private String key = "";
    private int flags = 0;
    private int type = 0;
    protected PeerTreeModel owner;
    /**
     * The list is synchronized and the methods that walk it by index also lock this node, so a
     * walk is not interleaved with addChild or removeChild.
     */
    protected List childNodes = Collections.synchronizedList(new ArrayList());
    private boolean enabled = true;
    private boolean connected = false;
    private boolean expanded = false;
    private boolean selected = false;
    public NodeEventList childList = new NodeEventList(this);
    /**
     * details, zoneLinks and zoneFlags name one SelectedIds object, so a change made through any
     * of these names shows through the others.
     */
    public SelectedIds details = new SelectedIds(this), zoneLinks = details, zoneFlags = details;
    /**
     * presence, connection and link likewise name one ThreadList, which isPresent and the
     * main-pipe accessors read.
     */
    public ThreadList presence = new ThreadList(this), connection = presence, link = presence;
    private long lastUpdate = 0;
    private long createdTime = System.currentTimeMillis();
    /**
     * Non-null exactly while a highlight runs; isHighlighted and startHighlight use it as the
     * running marker.
     */
    private Timer highlightTimer = null;


    /**
     * Stores the values only; the node has no parent and is in no tree model until addChild
     * attaches it.
     */
    public ClientTreeNode(PeerTreeModel owner, String name, int type, int flags)
    {
        this.name = name;
        this.flags = flags;
        this.type = type;
        this.owner = owner;
    }


    public String toString()
    {
        return name;
    }


    public long getLastUpdate()
    {
        return lastUpdate;
    }


    public void setLastUpdate(long val)
    {
        lastUpdate = val;
    }


    /**
     * Orders by toString text, so a subclass that overrides toString changes the sort; equal names
     * compare as 0.
     */
    public int compareTo(Object o)
    {
        return toString().compareTo(o.toString());
    }


    protected QNextServer getServer()
    {
        return owner.getServer();
    }


    /**
     * Visible and displayed test different bits, FLAG_HIDDEN and FLAG_SUPPRESSED; a clear bit
     * means true.
     */
    public boolean isVisible()
    {
        return (flags & FLAG_HIDDEN) == 0;
    }


    public boolean isDisplayed()
    {
        return (flags & FLAG_SUPPRESSED) == 0;
    }


    public boolean isExpandable()
    {
        return (flags & FLAG_EXPANDABLE) != 0;
    }


    public boolean isGroup()
    {
        return (flags & FLAG_GROUP) != 0;
    }


    public boolean isPinned()
    {
        return (flags & FLAG_PINNED) != 0;
    }


    public boolean isLocked()
    {
        return (flags & FLAG_LOCKED) != 0;
    }


    public boolean isMuted()
    {
        return (flags & FLAG_MUTED) != 0;
    }


    /**
     * Present means the presence list reports an active thread; SubscriberNode overrides this.
     */
    public boolean isPresent()
    {
        return presence.hasActiveThreads();
    }


    /**
     * A node counts as its own descendant; otherwise the parent chain is walked to the root, so
     * for root R, group G, node N, N.isDescendantOf(R) is true and R.isDescendantOf(N) is false.
     */
    public boolean isDescendantOf(ClientTreeNode ancestor)
    {
        if (this == ancestor) return true;

        ClientTreeNode p = getParent();
        while (p != null)
        {
            if (p == ancestor) return true;
            p = p.getParent();
        }

        return false;
    }


    // Group nodes carry the type -103
    public boolean isGroupNode()
    {
        return getType() == -103;
    }


    public int getFlags()
    {
        return flags;
    }


    public void setFlags(int val)
    {
        flags = val;
    }


    public boolean isSelected()
    {
        return selected;
    }


    public void setSelected(boolean val)
    {
        selected = val;
    }


    /**
     * False here, which makes refreshFromServer return 0 for plain nodes; isPeer reports the same
     * value.
     */
    public boolean canHaveChildren()
    {
        return false;
    }


    public boolean isEnabled()
    {
        return enabled;
    }


    public void setEnabled(boolean val)
    {
        enabled = val;
    }


    public long getCreatedTime()
    {
        return createdTime;
    }


    protected void setCreatedTime(long createdTime)
    {
        this.createdTime = createdTime;
    }


    /**
     * Determines whether the node is currently highlighted.
     *
     */
    public boolean isHighlighted()
    {
        // All three are needed: a running highlight timer, a present node and the current
        // account's hilite setting; a node that goes offline mid-highlight stops showing it while
        // the timer keeps running.
        if ((highlightTimer != null) && isPresent())
            return getServer().getAccounts().getCurrentAccount().isHilite();
        else
            return false;
    }


    protected void startHighlight(long numSec)
    {
        // A call during a running highlight returns at once, so the sound plays and the timer
        // starts once per highlight.
        if (highlightTimer != null) return;

        AbstractAction action = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Stopping on the first firing makes the repeating Swing timer act once, so the
                // highlight lasts 60000 ms; clearing the field lets isHighlighted turn false and a
                // later startHighlight begin anew, and nodeChanged redraws the node.
                highlightTimer.stop();
                highlightTimer = null;
                getTreeModel().nodeChanged(treeNode);
            }
        };

        highlightTimer = new Timer(60000, action);
        highlightTimer.start();

        SoundEffects.play(ONLINE_HILITE_SOUND);

        // Redraw now so the highlight shows at once, not only when it ends.
        getTreeModel().nodeChanged(treeNode);
    }


    /**
     * Asks the server for this node's state; 0 unless the node can have
     * children and has an address.
     *
     */
    public int refreshFromServer()
    {
        // With a server and a node that can have children, the node is treated as a
        // PeerNodeClient; a present one lacking an address first gets one via applyRedirect, and
        // classifyPeer's result is returned only if an address is then set, else 0.
        QNextServer server = getServer();

        if ((server != null) && canHaveChildren())
        {
            PeerNodeClient client = (PeerNodeClient)this;
            if (client.presence.hasActiveThreads() && !client.isAddressSet())
                client.applyRedirect(server);
            if (client.isAddressSet())
                return server.classifyPeer(client);
            else
                return 0;
        }
        else
            return 0;
    }


    public boolean isConnected()
    {
        return connected;
    }


    public boolean isConnectedOrActive()
    {
        // A classification of 1 overrides the stored flag; any other result, including the 0 for
        // nodes without a server or address, falls back to connected.
        if (refreshFromServer() == 1)
            return true;
        else
            return connected;
    }


    public void setConnected(boolean val)
    {
        connected = val;
    }


    public boolean isExpanded()
    {
        return expanded;
    }


    public boolean isExpandedOrActive()
    {
        // Same rule as isConnectedOrActive, falling back to the expanded flag.
        if (refreshFromServer() == 1)
            return true;
        else
            return expanded;
    }


    public void setExpanded(boolean val)
    {
        expanded = val;
    }


    public String getName()
    {
        return name;
    }


    public void setName(String name)
    {
        this.name = name;
        // Tell the model so the renderer redraws the new name; this dereferences owner, so owner
        // must be set.
        getTreeModel().nodeChanged(treeNode);
    }


    public String getKey()
    {
        return key;
    }


    public void setKey(String key)
    {
        this.key = key;
    }


    public ClientTreeNode getParent()
    {
        return parent;
    }


    public void setParent(ClientTreeNode parent)
    {
        this.parent = parent;
    }


    public int getType()
    {
        return type;
    }

    /**
     * Short aliases that forward to the fields and methods of this class, e.g. getUid and
     * getNodeData return type, isOnline returns isPresent.
     */
    public int getUid() { return type; }
    /** The uid that dialed the node's main pipe: this client's own uid when it opened the pipe. */
    public int getOwnerUid() { PeerThread main = presence.getMainPipe(); return main != null && main.isInitiator() ? main.getAppContext().getActiveUid() : type; }
    public int getNodeData() { return type; }
    public String getDisplayName() { return name; }
    public PeerThread getActiveConnection() { return presence.getMainPipe(); }
    public int childCount() { return getChildCount(); }
    public ClientTreeNode findPeerNode(int type) { return findChildByType(type); }
    public boolean isClient() { return isGroupNode(); }
    public boolean isPeer() { return canHaveChildren(); }
    public boolean isOnline() { return isPresent(); }
    public boolean hasProxyPermission() { return isConnectedOrActive(); }


    public void setType(int type)
    {
        this.type = type;
    }


    /**
     * @return the JTree node.
     */
    public DefaultMutableTreeNode getTreeNode()
    {
        return treeNode;
    }


    public GenericTreeModel getTreeModel()
    {
        return owner.getTreeModel();
    }


    /**
     * Linear scan over group children only, matching the name case-insensitively, so "Friends"
     * finds "friends"; a null name throws NullPointerException.
     */
    public synchronized ClientTreeNode findGroupByName(String name)
    {
        for (int i = 0; i < childNodes.size(); i ++)
        {
            ClientTreeNode node = (ClientTreeNode)childNodes.get(i);
            if (node.isGroupNode() && name.equalsIgnoreCase(node.getName()))
                return node;
        }

        return null;
    }


    /**
     * Returns the first child whose type matches, or null; addChild keeps non-group types unique
     * among children.
     */
    public synchronized ClientTreeNode findChildByType(int type)
    {
        for (int i = 0; i < childNodes.size(); i ++)
        {
            ClientTreeNode node = (ClientTreeNode)childNodes.get(i);
            if (node.getType() == type) return node;
        }

        return null;
    }


    /**
     * Group nodes are told apart by name and every other node by type, so the group type routes to
     * the name lookup.
     */
    public synchronized ClientTreeNode findChild(int type, String name)
    {
        if (type == -103)
            return findGroupByName(name);
        else
            return findChildByType(type);
    }


    /**
     * Non-group nodes report 0 and getChild returns null for them; removeChild's loop relies on
     * this count reaching 0.
     */
    public synchronized int getChildCount()
    {
        if (!isGroup())
            return 0;
        else
            return childNodes.size();
    }


    public synchronized ClientTreeNode getChild(int i)
    {
        if (!isGroup())
            return null;
        else
            return (ClientTreeNode)childNodes.get(i);
    }


    /**
     * Ignores the group flag and returns a snapshot array, so callers can iterate without holding
     * the lock.
     */
    public synchronized Object[] getChildren()
    {
        if (childNodes == null)
            return new Object[0];
        else
            return childNodes.toArray();
    }


    /**
     * Only group nodes accept children. A group child is refused when a group of the same name,
     * ignoring case, exists; any other child when one of the same type exists. Each refusal logs
     * and returns false.
     */
    protected synchronized boolean addChild(ClientTreeNode child)
    {
        if (!isGroup()) return false;

        if (child.isGroupNode())
        {
            if (findGroupByName(child.getName()) != null)
            {
                System.out.println("Blocked attempt to add duplicate group node: " + child + " to " + this);
                return false;
            }
        }
        else
        {
            if (findChildByType(child.type) != null)
            {
                System.out.println("Blocked attempt to add duplicate node: " + child + " to " + this);
                return false;
            }
        }

        // Parent link and Swing insertion come first, at the end of the existing children; then
        // events are copied, the child joins the owner's node list, and childNodes.add's result is
        // returned.
        child.setParent(this);
        getTreeModel().insertNodeInto(child.getTreeNode(), getTreeNode(), childNodes.size());

        // Copy the events of the owner's node of the same type
        ClientTreeNode link = owner.findFirstNode(child.type);
        // With no node of that type the child keeps only its own events; otherwise events are
        // added in the source list's order.
        if (link != null)
        {
            for (int i = 0; i < link.childList.size(); i++)
                child.childList.addEvent(link.childList.getEvent(i));
        }

        owner.getNodes().add(child);

        return childNodes.add(child);
    }


    protected synchronized boolean removeChild(ClientTreeNode child)
    {
        // Descendants are removed first, recursively, taking this node's lock before the child's;
        // getChild(0) works each pass because every call shrinks the child's list by one.
        while (child.getChildCount() > 0)
            child.removeChild(child.getChild(0));

        // Disconnect this node from the tree
        getTreeModel().removeNodeFromParent(child.treeNode);

        // Free up events and threads
        child.childList.flushProcessed();
        // Pending events are flushed before the event list's thread is stopped.
        child.childList.stopThread();

        child.setParent(null);

        owner.getNodes().remove(child);

        // Remove from its parent
        childNodes.remove(child);

        child.presence.updateThreads(false,false);
        // Returns true even when the child was not in childNodes.
        return true;
    }


    /**
     * Snapshot of the presence list as an array.
     */
    protected Object[] getPresenceNode()
    {
        return presence.toArray();
    }
}
