package qnext.external.services.common.transfer;

// SKELETON
public interface TransferSource {
}
