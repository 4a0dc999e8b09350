/*
 * Shows a PeerNodeSubscriber as a group node in the peer tree, reading name, presence, enabled
 * state and icon from the subscriber at each call instead of from the fields kept by the base
 * class.
 */
package qnext.client.user;

import javax.swing.ImageIcon;

import qnext.services.peernode.PeerNodeSubscriber;

public final class SubscriberNode extends ClientTreeNode
{
    private PeerNodeSubscriber subscriber;


    public SubscriberNode(PeerTreeModel owner, PeerNodeSubscriber subscriber, int type)
    {
        // The name passed up is only a snapshot, since getName reads the subscriber each time; the
        // node starts selected.
        super(owner, subscriber.getDisplayName(), type, FLAG_GROUP);
        this.subscriber = subscriber;
        setSelected(true);
    }


    public int getUserId() { return getType(); }

    public PeerNodeSubscriber getSubscriber()
    {
        return subscriber;
    }


    public String toString()
    {
        return getName();
    }


    public String getName()
    {
        return subscriber.getDisplayName();
    }


    public boolean isPresent()
    {
        return subscriber.isOnline();
    }


    public boolean isEnabled()
    {
        return subscriber.isKnown();
    }


    public ImageIcon getStateIcon()
    {
        return subscriber.getStateIcon();
    }
}
