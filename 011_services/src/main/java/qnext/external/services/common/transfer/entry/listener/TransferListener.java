package qnext.external.services.common.transfer.entry.listener;

// SKELETON
public interface TransferListener {
}
