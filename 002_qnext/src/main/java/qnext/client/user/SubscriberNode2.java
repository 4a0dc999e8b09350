package qnext.client.user;

import qnext.services.peernode.ProtocolSubscriber;

/**
 * The label is the subscriber's display name, so the subscriber must not be null. New nodes start
 * selected.
 */
public class SubscriberNode2 extends ClientTreeNode
{

    private ProtocolSubscriber subscriber;

    public SubscriberNode2(PeerTreeModel treeModel, ProtocolSubscriber subscriber, int parentType)
    {
        super(treeModel, subscriber.getDisplayName(), parentType, 2);
        this.subscriber = subscriber;
        setSelected(true);
    }

    public ProtocolSubscriber getSubscriber()
    {
        return subscriber;
    }
}
