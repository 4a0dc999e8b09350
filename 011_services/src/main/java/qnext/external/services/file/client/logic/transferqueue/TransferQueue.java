package qnext.external.services.file.client.logic.transferqueue;

// SKELETON
public class TransferQueue {
}
