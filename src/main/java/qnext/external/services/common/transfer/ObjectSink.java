package qnext.external.services.common.transfer;

/**
 * Takes objects to send to a peer: receive sends through the first entry, receiveAt through the
 * entry with that key.
 */
public interface ObjectSink extends TransferSource {

	boolean receive(Object object);

	boolean receiveAt(int index, Object object);
}
