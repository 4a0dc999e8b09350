/*
 * Builds the Go board screen around a client board panel and routes its commands to the player
 * object and the feedback manager. The constructor creates the client panel and adds the given
 * content panel and a command listener to its builder. It then creates the board view, dialog
 * manager, label table and move list, all sharing that client panel. Menu and button callbacks go
 * to the player set through setController, or to the dialog manager for sound. Until setController
 * is called, player commands do nothing, and several callbacks simply reuse others.
 */
package qnext.external.services.games.go.board;

import javax.swing.JPanel;

import qnext.external.services.games.go.game.Player;
import qnext.external.services.games.go.board.feedback.GoDialogManager;
import qnext.external.services.games.go.board.feedback.GoSoundPlayer;
import qnext.external.services.games.go.labels.LabelTable;
import qnext.external.services.games.go.ui.table.MoveListView;
import qnext.external.services.games.go.client.ui.GoCommandListener;
import qnext.external.services.games.go.board2.BoardView;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.support.GoStrings;
import qnext.external.services.shared.ui.panel.BasePanel;
import qnext.external.services.shared.ui.panel.ContentWrapper;
import qnext.services.api.SkinAPI;

public class GoBoardPanel extends BasePanel implements GoBoardListener {
    /**
     * Any mode other than MODE_FULL takes the simple path when the panel is built; the dialog
     * manager also reads the mode.
     */
    public static final int MODE_SIMPLE = 10;
    public static final int MODE_FULL = 11;

    /**
     * Client-side panel shared with every helper created in the constructor; its builder receives
     * the content panel and the command listener.
     */
    private qnext.external.services.games.go.client.ui.GoBoardPanel gameSession;

    private GoCommandListener eventHandler;
    /**
     * Stays null until setController; each player command checks it first.
     */
    private Player gameController;

    private GoDialogManager dialogManager;
    private BoardView boardController;
    private LabelTable moveHistory;
    private MoveListView boardView;
    private SkinAPI skinApi;

    /**
     * Any exception during setup is printed and swallowed, so fields created after the failing
     * step stay null and their getters return null.
     */
    public GoBoardPanel(JPanel panel, SkinAPI skin, int mode, Profile profile) {
        super();
        try {
            this.skinApi = skin;

            gameSession = new qnext.external.services.games.go.client.ui.GoBoardPanel();
            gameSession.setPanelType(2);

            // builder is not declared in this class, so this points the BasePanel field at the
            // client's builder and both work on one component tree.
            builder = gameSession.getBuilder();
            builder.setSkinApi(skin);

            // the full mode wraps the given panel into the skinned content
            if (mode == MODE_FULL) {
                ContentWrapper wrapper = ContentWrapper.create(panel, skin, gameSession.getSkinHost());
                builder.add(wrapper);
            } else {
                builder.add(panel);
            }

            eventHandler = new GoCommandListener();
            builder.add(eventHandler);
            // Registering this panel as the listener sends the client's command events to the
            // GoBoardListener methods below.
            eventHandler.setListener(this);

            // Refreshed only after both the content and the command listener are in the builder.
            getContentPanel().refresh();

            gameSession.getSkinHost().getSkinContentPane().addLoader(gameSession.getLoaderKey(), gameSession.getLoader());

            boardController = new BoardView(gameSession, this, profile);
            dialogManager = new GoDialogManager(gameSession, mode);
            dialogManager.setSkinApi(skin);

            // Shows the profile's rules and komi on the board from the start; rules values other
            // than 1 and 2 leave the rules label unchanged.
            dialogManager.setColorScheme(profile.getRules());
            dialogManager.showScore(profile.getKomi());

            moveHistory = new LabelTable(gameSession);
            boardView = new MoveListView(gameSession);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MoveListView getBoardView() {
        return this.boardView;
    }

    public BoardView getBoardController() {
        return this.boardController;
    }

    public GoDialogManager getDialogManager() {
        return this.dialogManager;
    }

    public LabelTable getMoveHistory() {
        return this.moveHistory;
    }

    @Override
    public String resolveString(Integer id) {
        return GoStrings.get(skinApi, id);
    }

    public void setController(Player parent) {
        this.gameController = parent;
    }

    public void onShown() {

    }

    public void onRestart() {
        if (null != gameController) {
            gameController.startTurn();
        }
    }

    /**
     * Passes the player's own name to sendMove.
     */
    public void onSave() {
        if (null != gameController) {
            // The player gives up the game.
            gameController.sendMove(gameController.getName());
        }
    }

    /**
     * The toggle's selected state is the opposite of the sound state: turning sound from on to off
     * leaves the toggle selected.
     */
    public void onToggleSound() {
        if (null != dialogManager) {
            dialogManager.toggleSound();
            gameSession.setSoundToggleSelected(!dialogManager.isSoundEnabled());
        }

    }

    public void onNewGame() {
        if (null != gameController) {
            gameController.applyProfile((Profile) null);
        }
    }

    public void onButtonClick() {
        if (null != dialogManager) {
            dialogManager.playSound(GoSoundPlayer.SOUND_BUTTON_CLICK);
        }
    }

    public void onSkip() {
        if (null != gameController) {
            gameController.stop();
        }
    }

    public void onLoad() {
        if (null != gameController) {
            gameController.validateProfile(null);
        }
    }

    /**
     * Passing runs the same path as restart, which starts the player's turn.
     */
    public void pass() {
        onRestart();
    }

    /** The game keeps no moves to take back, so the menu offers none (canUndo). */
    public void undo() {
    }

    /** The game has no hints (canHint). */
    public void hint() {
    }

    /**
     * Scoring runs the same path as skip, which stops the player.
     */
    public void score() {
        onSkip();
    }

    /** Marked stones are always shown (isMarksHidden). */
    public void toggleMarks() {
    }

    /**
     * The base reset runs first, then the board view is updated, open dialogs are hidden, the move
     * list is cleared and the label table disposed; the command listener reference is dropped
     * last.
     */
    @Override
    public void reset() {
        super.reset();
        boardController.onUpdate();
        dialogManager.reset();
        boardView.clear();
        moveHistory.dispose();
        eventHandler = null;
    }

}
