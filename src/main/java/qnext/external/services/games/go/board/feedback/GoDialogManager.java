/*
 * Drives the in-game feedback of a Go board: status texts, player names, button states, sounds and
 * modal dialogs, all written into the shared client board panel. Timed status texts go through the
 * static message queue, which a NotificationMessageThread drains onto the notifications field;
 * enqueueMessage starts that thread when none is running. Most show methods first hide open
 * dialogs through dismissDialogs, then switch the pass, resign and play controls through the
 * setBoardEnabled, setStatusVisible and setHintVisible wrappers. setSkinApi must be called before
 * any method that resolves strings or opens dialogs, since both read skinApi.
 */
package qnext.external.services.games.go.board.feedback;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.skin.InstanceTextField;

import java.awt.event.MouseMotionListener;
import java.util.LinkedList;

import javax.swing.SwingConstants;

import qnext.external.services.games.go.game.Player;
import qnext.external.services.games.go.board.GoBoardPanel;
import qnext.external.services.games.go.board.setup.GoNewGamePanel;
import qnext.external.services.games.go.common.SeatRole;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.support.GoStrings;
import qnext.external.services.games.go.common.support.ProfileListener;
import com.zalrelix.skin.SkinRegistry;
import qnext.services.api.SkinAPI;

public class GoDialogManager implements SeatRole {
    /**
     * Display time of each queued status message; the thread spends it in 100 ms steps, so 5000
     * keeps a message up for 50 steps.
     */
    private static final int MESSAGE_DURATION_MS = 5000;

    private GoSoundPlayer soundPlayer;

    private SkinAPI skinApi;

    /**
     * Static, so every manager in the process feeds one queue, and NotificationMessageThread reads
     * it directly.
     */
    static MessageQueue messageQueue = new MessageQueue();
    /**
     * Replaced only when null or finished, so one manager runs at most one thread at a time.
     */
    private NotificationMessageThread messageThread;

    private GoNewGamePanel newGamePanel;

    /**
     * Dialogs shown and not yet dismissed; dismissDialogs hides and clears them.
     */
    private LinkedList openDialogs;

    private qnext.external.services.games.go.client.ui.GoBoardPanel gameModel;

    private InstanceTextField statusField = null;

    public GoDialogManager(qnext.external.services.games.go.client.ui.GoBoardPanel client, int runMode) {
        this.gameModel = client;
        soundPlayer = new GoSoundPlayer();
        openDialogs = new LinkedList();

        // Fetched before configureMode, which styles this field; it may be null, which
        // configureMode checks.
        statusField = gameModel.getNotificationsField();

        configureMode(runMode);
    }

    private void configureMode(int mode) {

        // In simple mode the sound toggle is switched on through setLoading.
        if (mode == GoBoardPanel.MODE_SIMPLE) {
            setLoading(true);
        }

        if (null != statusField) {
            statusField.setFont(SkinRegistry.getBaseFont().deriveFont(18f));
            // Every mouse motion listener is removed and the field is made read-only,
            // left-aligned, borderless and 18 point, so it serves only as a status line.
            MouseMotionListener[] motionListeners = statusField.getMouseMotionListeners();
            for (int i = 0; i < motionListeners.length; i++) {
                statusField.removeMouseMotionListener(motionListeners[i]);
            }
            statusField.setHorizontalAlignment(SwingConstants.LEFT);
            statusField.setEditable(false);
            statusField.setBorder(null);
        }

        // Full mode starts with neither colour marked as on move.
        if (mode == GoBoardPanel.MODE_FULL) {
            clearPlayerOnMove();
        }
    }

    public void playSound(int soundId) {
        soundPlayer.play(soundId);
    }

    public void showGameOverDialog(String result, Profile profile, Player model) {
        // Hides any open dialog first, so only this one stays in openDialogs.
        dismissDialogs();

        // Example: result plus prompt, a blank line, the board size label with 19x19, the rules
        // name, the komi label with 6.5 and the handicap label with 0; rules other than 1 or 2
        // give an empty line.
        String msg =

                result + resolveString(GoStrings.GAME_OVER_PROMPT) + "\n" +
                        "\n" +
                        resolveString(GoStrings.BOARD_SIZE_LABEL) + profile.getBoardSize() + "x" +
                        profile.getBoardSize() + "\n" +

                        (profile.getRules() == 1 ?
                                resolveString(GoStrings.CHINESE_RULES_NAME) :
                                profile.getRules() == 2 ?
                                        resolveString(GoStrings.JAPANESE_RULES_NAME) : "") +
                        "\n" +

                        resolveString(GoStrings.KOMI_LABEL) + profile.getKomi() + "\n" +
                        resolveString(GoStrings.HANDICAP_LABEL) + profile.getHandicap();

        // The pass, resign and play controls are turned off while the dialog is up.
        setBoardEnabled(false);
        setStatusVisible(false);
        setHintVisible(false);

        CommonDialog alert = CommonDialog.createCustomDialogFromResource(
                skinApi, skinApi.getFrame(1), msg, 0, null,
                "Common.Question",
                new String[]{"IDS_DLG_COMMON_OK", "IDS_DLG_COMMON_CANCEL"}, 1,
                null, null);

        alert.show(0, new IHideListener() {
            public void hidden(AbstractShowable sender) {
                // Result 0 reloads the player's profile and result 1 calls answerUndo; any other
                // result does nothing.
                int code = ((CommonDialog) sender).getResult();
                if (0 == code) {
                    model.reloadProfile();
                } else if (1 == code) {
                    model.answerUndo();
                }
            }
        });
        openDialogs.add(alert);
    }


    /**
     * The caption goes into the white player's name slot, and the notice below into the black
     * player's.
     */
    public void showCaption(String text) {
        gameModel.setWhitePlayerName(text);
    }

    public void showNotice(String text) {
        gameModel.setBlackPlayerName(text);
    }

    public void showMessage(String text) {
        gameModel.setStatus(text);
    }

    /**
     * The text is shown at once through setStatus and also queued, so the thread later shows it on
     * the notifications field for its duration, after any messages already waiting.
     */
    public void enqueueMessage(String text, boolean finalMessage, int duration) {
        // immediate feedback
        showMessage(text);

        messageQueue.enqueue(new QueuedMessage(text, duration, finalMessage));
        // The thread starts itself in its constructor, so creating it is enough; a live thread
        // picks up the new entry from the shared queue.
        if (null == messageThread || !messageThread.isAlive()) {
            messageThread = new NotificationMessageThread(statusField);
        }
    }


    /**
     * Each of these wrappers drives a client control with a different name: board to pass, status
     * to resign, hint to play, navigation to finish game, loading to the sound toggle.
     */
    public void setBoardEnabled(boolean value) {
        gameModel.setPassEnabled(value);
    }

    public void setStatusVisible(boolean value) {
        gameModel.setResignEnabled(value);
    }

    public void setHintVisible(boolean value) {
        gameModel.setPlayEnabled(value);
    }

    public void setNavigationEnabled(boolean value) {
        gameModel.setFinishGameEnabled(value);
    }

    public void setLoading(boolean value) {
        gameModel.setSoundToggleEnabled(value);
    }

    /**
     * Reads the client's PlayerOnMove property and swaps Black and White; any other value, such as
     * None, stays as it is.
     */
    public void togglePlayerOnMove() {
        String playerOnMove = gameModel.getProperty("PlayerOnMove");
        if (true == playerOnMove.equals("Black")) {
            gameModel.setPlayerOnMove("White");
        } else if (true == playerOnMove.equals("White")) {
            gameModel.setPlayerOnMove("Black");
        }
    }

    public void setBlackToMove() {
        gameModel.setPlayerOnMove("Black");
    }

    public void clearPlayerOnMove() {
        gameModel.setPlayerOnMove("None");
    }

    /**
     * The name only goes into the status text; the indicator is flipped, not set to that player.
     */
    public void setPlayerOnMove(String player) {
        showMessage(player + resolveString(GoStrings.ON_MOVE_SUFFIX));
        togglePlayerOnMove();
        setHintVisible(false);
    }

    /**
     * A non-null argument is read as the winner's name and plays the win sound; null queues the
     * no-winner text silently. Play, resign and finish game are switched off first, while pass is
     * left as it was.
     */
    public void showMoveError(String error) {
        dismissDialogs();
        setHintVisible(false);
        setStatusVisible(false);
        setNavigationEnabled(false);
        clearPlayerOnMove();

        if (null != error) {
            enqueueMessage(error + resolveString(GoStrings.WINNER_SUFFIX), false, MESSAGE_DURATION_MS);
            playSound(GoSoundPlayer.SOUND_WIN);
        } else {
            enqueueMessage(resolveString(GoStrings.NO_WINNER_MESSAGE), false, MESSAGE_DURATION_MS);
        }
    }

    /**
     * Queued in this order, the result text shows first and the winner line after it, each for
     * 5000 ms.
     */
    public void showCombinedMessage(String error, String message) {
        setHintVisible(false);
        setStatusVisible(false);

        enqueueMessage(message + resolveString(GoStrings.RESULT_SUFFIX), false, MESSAGE_DURATION_MS);
        enqueueMessage(error + resolveString(GoStrings.WINNER_SUFFIX), false, MESSAGE_DURATION_MS);
        clearPlayerOnMove();
    }

    public void setSkinApi(SkinAPI skinApi) {
        this.skinApi = skinApi;
    }

    /**
     * Pass is re-enabled after the error text is queued.
     */
    public void showErrorMessage(String error) {
        enqueueMessage(error + resolveString(GoStrings.ERROR_SUFFIX), false, MESSAGE_DURATION_MS);
        setBoardEnabled(true);
    }

    public void showGameStart(int message, boolean toggled) {
        // A blank 10 ms entry is queued first; since the thread consumes 100 ms per step, it is
        // shown for one step and leaves the field empty.
        enqueueMessage("", true, 10);

        // seat 3 only watches the game
        if (message != 3) {
            enqueueMessage(resolveString(GoStrings.GAME_STARTED_MESSAGE), false, MESSAGE_DURATION_MS);
            setBoardEnabled(true);
            setStatusVisible(true);
        } else {
            enqueueMessage(resolveString(GoStrings.STANDBY_START_MESSAGE), false, MESSAGE_DURATION_MS);
        }
        // Black is set on move first, and toggled then flips it to White.
        setBlackToMove();

        if (toggled) {
            togglePlayerOnMove();
        }
    }

    /**
     * Type 1 sets the white name, type 2 the black name, and any other type sets neither; play is
     * hidden in every case.
     */
    public void showStatusByType(String info, int type) {
        if (1 == type) {
            showCaption(info);
        } else if (2 == type) {
            showNotice(info);
        }
        setHintVisible(false);
    }

    public void showGameEnd(String result, int socket) {
        // Queued as a final message for 5000 ms; seat 3 gets no help text, and controls are
        // switched off and dialogs hidden only after the texts are queued.
        enqueueMessage(result + resolveString(GoStrings.GAME_ENDED_SUFFIX), true, MESSAGE_DURATION_MS);

        if (socket != 3) {
            showHelpMessage();
        }

        clearPlayerOnMove();
        setBoardEnabled(false);
        setHintVisible(false);
        setStatusVisible(false);
        dismissDialogs();
    }

    public void showHelpMessage() {
        enqueueMessage(resolveString(GoStrings.HELP_MESSAGE), false, MESSAGE_DURATION_MS);
    }

    public void showWarningLine(String hint) {
        showMessage(hint + resolveString(GoStrings.WARNING_SUFFIX));
    }

    public void toggleSound() {
        soundPlayer.toggleEnabled();
    }

    /**
     * Unlike queued messages, this text is set at once and is not timed.
     */
    public void showIllegalMoveAlert() {
        playSound(GoSoundPlayer.SOUND_ILLEGAL_MOVE);
        showMessage(resolveString(GoStrings.ILLEGAL_MOVE_MESSAGE));
    }


    public void showInfoDialog() {
        dismissDialogs();
        CommonDialog dialog = CommonDialog.createMessageDialog(
                skinApi, skinApi.getFrame(1), null,
                resolveString(GoStrings.INFO_MESSAGE));

        // The hide listener does nothing; the dialog is tracked only so dismissDialogs can hide
        // it.
        dialog.show(0, new IHideListener() {
            public void hidden(AbstractShowable sender) { /* empty */ }
        });
        openDialogs.add(dialog);
    }

    public void showConfirmDialog(final Player model) {
        dismissDialogs();
        String confirmMessage = resolveString(GoStrings.CONFIRM_MESSAGE);
        IHideListener callback = new IHideListener() {
            public void hidden(AbstractShowable sender) {
                // Result -2 ends the game; every other result, whatever closed the dialog,
                // requests an undo.
                if (-2 == ((CommonDialog) sender).getResult()) {
                    model.endGame();
                } else {
                    model.requestUndo();
                }
            }
        };

        CommonDialog dialog = CommonDialog.createConfirmationDialog(
                skinApi, skinApi.getFrame(1),
                null,
                confirmMessage);

        dialog.show(0, callback);
        openDialogs.add(dialog);
    }

    public void showWaitMessage(String msg) {
        dismissDialogs();
        enqueueMessage(msg + resolveString(GoStrings.WAIT_SUFFIX), false, MESSAGE_DURATION_MS);
        setNavigationEnabled(true);
    }

    /**
     * Rules 1 and 2 set the rules label; any other value leaves it unchanged.
     */
    public void setColorScheme(int profile) {
        switch (profile) {
            case 1:
                gameModel.setRules(resolveString(GoStrings.CHINESE_RULES_NAME));
                break;
            case 2:
                gameModel.setRules(resolveString(GoStrings.JAPANESE_RULES_NAME));
                break;
            default:
                break;
        }
    }

    /**
     * Example: 6.5 shows as the komi label followed by 6.5.
     */
    public void showScore(double value) {
        gameModel.setKomi(
                resolveString(GoStrings.KOMI_LABEL) + value);
    }

    /**
     * Resetting only hides dialogs; messages already queued keep playing.
     */
    public void reset() {
        dismissDialogs();
    }

    /** Shows the form's current states. */
    public void update() {
        gameModel.refresh();
    }

    /**
     * Each tracked dialog is hidden, then the list is emptied; the setup panel is only hidden, and
     * its reference is kept.
     */
    public void dismissDialogs() {
        for (int i = 0; i < openDialogs.size(); i++) {
            ((CommonDialog) openDialogs.get(i)).hide();
        }
        openDialogs.clear();
        if (null != newGamePanel && newGamePanel.isShowing()) {
            newGamePanel.setVisible(false);
        }
    }

    /**
     * Each call builds a new setup panel, replacing the one dismissDialogs would hide.
     */
    public void openNewGame(ProfileListener completionCallback, Profile config) {
        newGamePanel = new GoNewGamePanel(skinApi.getFrame(1), skinApi, completionCallback);
        newGamePanel.loadProfile(config);
    }

    public String resolveString(Integer id) {
        return GoStrings.get(skinApi, id);
    }

    public boolean isSoundEnabled() {
        return this.soundPlayer.isEnabled();
    }
}
