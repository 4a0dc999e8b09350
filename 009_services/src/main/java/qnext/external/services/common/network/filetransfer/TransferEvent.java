package qnext.external.services.common.network.filetransfer;

// SKELETON
public class TransferEvent {
}
