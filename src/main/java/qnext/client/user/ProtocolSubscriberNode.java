/*
 * Tree node for one protocol subscriber, labelled with its display name and created as a group
 * node of the given type. It is marked selected so that compareNodes sorts it ahead of unselected
 * siblings.
 */
package qnext.client.user;

import qnext.services.peernode.ProtocolSubscriber;

public class ProtocolSubscriberNode extends ClientTreeNode
{

    private ProtocolSubscriber subscriber;

    public ProtocolSubscriberNode(PeerTreeModel treeModel, ProtocolSubscriber subscriber, int parentType)
    {
        super(treeModel, subscriber.getDisplayName(), parentType, FLAG_GROUP);
        this.subscriber = subscriber;
        setSelected(true);
    }

    public ProtocolSubscriber getSubscriber()
    {
        return subscriber;
    }
}
