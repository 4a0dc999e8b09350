package qnext.external.services.common.transfer;

/**
 * A peer of the zone that objects are exchanged with.
 */
public interface ConnectedPeer {
}
