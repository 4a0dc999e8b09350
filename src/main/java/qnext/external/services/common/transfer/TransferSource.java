package qnext.external.services.common.transfer;

/**
 * What a received object came through, and where an answer goes.
 */
public interface TransferSource {
}
