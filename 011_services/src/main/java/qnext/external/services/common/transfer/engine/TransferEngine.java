package qnext.external.services.common.transfer.engine;

// SKELETON
public class TransferEngine {
}
