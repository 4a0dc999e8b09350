package qnext.external.services.games.go.common.callback;

import qnext.external.services.games.go.common.support.ProfileListener;

/**
 * A game that the board's dialogs answer to: the new-game settings come back through it.
 */
public interface GameCallback extends ProfileListener {
}
