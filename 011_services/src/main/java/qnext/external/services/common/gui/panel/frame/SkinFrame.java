package qnext.external.services.common.gui.panel.frame;

// SKELETON
public class SkinFrame {
}
