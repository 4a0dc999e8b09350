package qnext.external.services.common.gui.panels.tree;

// SKELETON
public class PanelTreeNode {
}
