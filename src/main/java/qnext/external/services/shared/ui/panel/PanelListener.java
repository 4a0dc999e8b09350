package qnext.external.services.shared.ui.panel;

/**
 * The target that a panel's skin listeners hand their commands to.
 */
public interface PanelListener {
}
