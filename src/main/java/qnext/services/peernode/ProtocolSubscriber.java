package qnext.services.peernode;

/**
 * An outside messaging protocol shown as a node of the contact tree; see
 * PeerMenuAPI.createNode(ProtocolSubscriber).
 */
public interface ProtocolSubscriber
{
    /**
     * @return The label of the protocol's tree node.
     */
    public String getDisplayName();
}
