/*
 * Callbacks a Go board panel receives from its command buttons and menu, added to the general
 * panel listener callbacks.
 */
package qnext.external.services.games.go.board;

import qnext.external.services.shared.ui.panel.PanelListener;

public interface GoBoardListener extends PanelListener {
    void onRestart();

    void onSave();

    void onToggleSound();

    void onNewGame();

    void onButtonClick();

    void onSkip();

    void onLoad();

    void pass();

    void undo();

    void hint();

    void score();

    void toggleMarks();
}
