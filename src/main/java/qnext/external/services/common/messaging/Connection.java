package qnext.external.services.common.messaging;

import qnext.external.services.common.transfer.TransferSource;

/**
 * The connection to a peer that objects arrive through.
 */
public interface Connection extends TransferSource {
}
