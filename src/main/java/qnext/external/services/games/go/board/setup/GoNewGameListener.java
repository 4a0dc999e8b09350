/*
 * Callback for a new-game panel to apply its chosen settings, added to the general panel
 * callbacks.
 */
package qnext.external.services.games.go.board.setup;

import qnext.external.services.shared.ui.panel.PanelListener;

public interface GoNewGameListener extends PanelListener {
    public void applyProfile();
}
