package qnext.external.services.common.gui.dnd;

// SKELETON
public class SourceTransferHandler {
}
