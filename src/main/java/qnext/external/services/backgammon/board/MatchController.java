/*
 * Runs one backgammon match on a client. It keeps the turn, dice handling, doubling cube, scores
 * and player roles, and mirrors them onto the host panel's labels, icons and board view. Network
 * messages enter through dispatchMessage, which routes each one by its eight-character tag to a
 * handler. The handler updates this state and often answers by broadcasting another tagged message
 * through the host's broadcaster. When black is the computer, the local client produces the
 * computer's replies: MoveSearch supplies its moves and Position its double and resign decisions.
 * Delayed steps use a countdown: showMessage or setCountdown stores a tick count and a command
 * number, and tickCountdown runs handleCommand with that number once the count reaches zero.
 */
package qnext.external.services.backgammon.board;

import java.awt.Point;
import java.lang.ref.WeakReference;
import java.util.StringTokenizer;
import qnext.external.services.backgammon.BackgammonPanel;
import qnext.external.services.backgammon.MatchSettings;
import qnext.external.services.backgammon.SoundPlayer;
import qnext.external.services.backgammon.dialogs.NarrowChoiceDialog;
import qnext.external.services.backgammon.dialogs.TripleChoiceDialog;
import qnext.external.services.backgammon.dialogs.WideChoiceDialog;
import qnext.external.services.backgammon.moves.MoveSearch;
import qnext.external.services.backgammon.moves.Position;
import qnext.external.services.checkers.board.RatingCalculator;

public class MatchController {
    /**
     * Values of gameState: idle between games and matches, playing while a game is in progress;
     * the win checks in refreshDisplay and most message handlers test against these.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_PLAYING = 2;

    /**
     * Fallback computer name, used when the skin has no IDS_BACKGAMMON_PC_PLAYER entry; it is also
     * the winner name sent in PlResOk_ and PlResNo_ replies.
     */
    static public String pcPlayerName = "PC_PLAYER";
    /**
     * updateOdds uses these three as the computer's fixed rating: 1800 for skill 1, 1400 for skill
     * 2 and 1200 for any other skill.
     */
    static public int timeoutFast = 1800;
    static public int timeoutMedium = 1400;
    static public int timeoutSlow = 1200;
    /**
     * These name and label fields are static, so every controller instance shares them; player ids
     * in messages are compared against the names, and the labels are what the panel displays.
     */
    static public String whitePlayerName = "";
    static public String blackPlayerName = "";
    static public String whiteLabel = "";
    static public String blackLabel = "";
    /**
     * handleAddPlayer fills the first pair with the first player added and the second pair with
     * the next one; clearPlayState empties all four.
     */
    static public String firstOpponentName = "";
    static public String secondOpponentName = "";
    static public String firstOpponentId = "";
    static public String secondOpponentId = "";
    /**
     * Set by the MyUID___ message; it identifies the local user and is compared with incoming
     * sender and player ids throughout.
     */
    static public String currentPlayerName;
    static public String pendingId;

    /**
     * Set by PlNewAg_ agreements; a game starts once both are true, or at once against the
     * computer; both are cleared when a game ends or a proposal is cancelled.
     */
    public boolean whiteReady;
    public boolean blackReady;
    /**
     * whiteTurn is the side to move; isMyTurnFlag is set by startNewTurn to whether the local user
     * is the white player, so it does not change within a game.
     */
    public boolean whiteTurn;
    public boolean isMyTurnFlag;

    /**
     * Shares its name with the canDouble(boolean) method but is separate: startNewTurn sets it
     * false when the local user is neither white nor observing, and true otherwise.
     */
    public boolean canDouble = true;
    public int gameState;
    public SoundPlayer soundPlayer;
    MoveSearch moveEncoder;
    public String statusText = "";
    public boolean awaitingRoll = true;
    public boolean canRoll = true;
    /**
     * Holds the computer skill that resetMatch reads from matchInfo.getComputerSkill(), not a game
     * type; updateOdds uses it to pick the computer's rating.
     */
    public int gameTypeIndex = 1;
    /**
     * Passed to board.setStage; it is sent as one character in ObserUp_ messages, so the parse in
     * handleObserverUpdate only reads single-digit values.
     */
    public int matchType = 1;
    public int blackScore = 0;
    public int whiteScore = 0;
    /**
     * Starts at 1 for each game and doubles on every accepted double, so three accepted doubles
     * make it 8.
     */
    public int stakeMultiplier = 1;
    /**
     * Begins each game at -1, meaning no double yet, and acceptDouble increments it once per
     * accepted double. canDouble refuses at 5, which is reached after six accepted doubles, when
     * the stake is 64.
     */
    public byte cubeOwner = -1;
    public int matchTarget = 3;
    /**
     * acceptDouble sets this false when white accepts and true when black accepts; canDouble reads
     * it to decide which side may double next.
     */
    public boolean blackOwnsCube = false;
    public boolean isPcOpponent = true;
    public Board board = null;
    public Position moveLogic = null;
    byte dieValueA;
    byte dieValueB;
    /**
     * Cleared once a roll has been replayed onto the board, and set again at the start of a game
     * and after a tied roll.
     */
    public boolean rollPending = true;
    /**
     * When true, a turn that passes to the local user triggers the roll click automatically
     * instead of enabling the roll button; setButtonStates also picks the auto-roll icon from it.
     */
    public boolean opponentRolls = true;
    public boolean ackReceived = false;
    public boolean doublePending = false;
    BackgammonPanel gameHost;
    public TripleChoiceDialog messageDialog = null;
    /**
     * The open flags are cleared together with the dialogs by closeDialogs.
     */
    public boolean messageDialogOpen = false;
    public WideChoiceDialog doubleDialog = null;
    public boolean doubleDialogOpen = false;
    public NarrowChoiceDialog resignOfferDialog = null;
    public boolean resignOfferOpen = false;
    /**
     * A count above zero is decremented by each tickCountdown call; at zero, countdownAction is
     * run through handleCommand, and action 0 does nothing there.
     */
    public int countdownTicks = 0;
    public int countdownAction = 0;
    public MessageLog incomingMessages = null;
    public MessageLog parkedMessages = null;
    /**
     * Holds an opponent move that arrived while it was not the local turn, so it can be applied
     * after its animation; handleCommand 9 applies it, and new games and game ends clear it.
     */
    public String pendingMove = "";
    /**
     * Hold the players' ratings; updateOdds rewrites them after a game and updateTooltip shows
     * them beside the player labels.
     */
    public PlayerStats whiteProfile = null;
    public PlayerStats blackProfile = null;
    public RatingCalculator ratingCalculator = null;
    /**
     * Cleared when the matching WhitePr_ or BlackPr_ profile has been applied to the tooltip.
     */
    public boolean tooltipWhiteDirty = false;
    public boolean tooltipBlackDirty = false;
    /** Game type 5: whether each side has brought all its checkers in from slot 24 (white) or 26 (black). */
    public boolean moverEntered = false;
    public boolean opponentEntered = false;

    /**
     * Builds each collaborator once and stores it in its field. The board is staged with the
     * default matchType of 1 until a game starts.
     */
    public MatchController(BackgammonPanel gameHost) {
        this.gameHost = gameHost;
        new WeakReference<>(soundPlayer = new SoundPlayer(true));
        new WeakReference<>(board = new Board());
        board.setStage(matchType);
        new WeakReference<>(moveLogic = new Position(board, gameHost));
        new WeakReference<>(moveEncoder = new MoveSearch(gameHost));
        canRoll = true;
        gameTypeIndex = 1;
        new WeakReference<>(incomingMessages = new MessageLog());
        new WeakReference<>(parkedMessages = new MessageLog());
        new WeakReference<>(whiteProfile = new PlayerStats(null));
        new WeakReference<>(blackProfile = new PlayerStats(null));
        new WeakReference<>(ratingCalculator = new RatingCalculator());
    }

    /**
     * Starts a fresh match. It zeroes both scores, recentres the cube at stake 1 and gives white
     * the move. It then reads the target points, computer skill and game type from matchInfo and
     * shows them.
     */
    public void resetMatch() {
        whiteTurn = true;
        isMyTurnFlag = true;
        gameState = STATE_IDLE;
        statusText = "";
        blackScore = 0;
        whiteScore = 0;
        stakeMultiplier = 1;
        cubeOwner = -1;
        blackOwnsCube = false;
        matchTarget = gameHost.matchInfo.getMatchPoints();
        gameTypeIndex = gameHost.matchInfo.getComputerSkill();
        matchType = gameHost.matchInfo.getGameType();
        gameHost.matchPointsNumLabel.setText(Integer.toString(matchTarget));
        gameHost.gameTypeLabel.setText(gameHost.gameTypeName(matchType));
        gameHost.computerSkillNameLabel.setText(gameHost.skillName(gameTypeIndex));
        gameHost.turnIcons[0].setVisible(false);
        gameHost.turnIcons[1].setVisible(false);
        gameHost.boardView.setRollEnabled(false);
        // In replay mode the bar images, move marks and click-to-play prompt are left untouched.
        if(gameHost.replayMode)
            return;

        gameHost.boardView.barImages[0].setVisible(false);
        gameHost.boardView.barImages[1].setVisible(false);
        moveLogic.clearMovable();
        moveLogic.clearMarks();
        gameHost.pipsLabel.setVisible(true);
        gameHost.gameStatusLabel.setText(gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_CLICK_PLAY"));
    }

    public void markIdle() {
        gameState = STATE_IDLE;
    }

    public int getGameState() {
        return gameState;
    }

    public int getStateValue() {
        return gameState;
    }

    public boolean isWhiteTurn() {
        return whiteTurn;
    }

    /**
     * Callers pass whiteTurn, so true shows white's turn icon (index 0) and false shows black's
     * (index 1); the other icon is always hidden.
     */
    public void showTurnPanel(boolean fromRoll) {
        if(fromRoll) {
            gameHost.turnIcons[0].setVisible(true);
            gameHost.turnIcons[1].setVisible(false);
        } else {
            gameHost.turnIcons[1].setVisible(true);
            gameHost.turnIcons[0].setVisible(false);
        }
    }

    /**
     * Counts each side with countAllMoves; a zero for either side means that side has borne
     * everything off, which refreshDisplay treats as a win. For example, counts 0 and 37 give
     * true.
     */
    public boolean isBearingOffDone() {
        int whitePips = gameHost.gameController.moveLogic.countAllMoves(true);
        int blackPips = gameHost.gameController.moveLogic.countAllMoves(false);
        if(whitePips == 0 || blackPips == 0)
            return true;
        return false;
    }

    /**
     * After flipping the turn, a local user who is not observing gets a cleared move list. The
     * roll button is enabled when auto-roll is off and no side has finished; otherwise the roll is
     * clicked at once. The double button is then refreshed for the new situation.
     */
    public void switchTurn() {
        whiteTurn = !whiteTurn;
        showTurnPanel(whiteTurn);
        if(isLocalTurn() && !gameHost.readOnly) {
            gameHost.gameController.board.moveList.clear();
            if(!opponentRolls && !isBearingOffDone())
                gameHost.boardView.setRollEnabled(true);
            else
                gameHost.boardView.onRollClick();
        }
        updateDoubleButton();
    }

    /**
     * The message is "ObserUp_", one match-type digit, then serializeState; handleObserverUpdate
     * reads the digit at index 8 and restoreState skips the first nine characters.
     */
    public void broadcastObserverUpdate() {
        String string = new StringBuffer().append("ObserUp_").append(Integer.toString(matchType)).append(serializeState()).toString();
        gameHost.broadcaster.broadcast(string);
    }

    /**
     * Observers cannot double, and nobody can once cubeOwner reaches 5. Doubling is also refused
     * when both sides would reach the target with the current stake: target 3, scores 2 and 2,
     * stake 1 gives 3 >= 3 for both, so false. A side one point short of the target cannot double
     * either.
     */
    public boolean canDouble(boolean amBlack) {
        if (gameHost.readOnly)
            return false;
        
        if (cubeOwner == 5)
            return false;
        
        if (blackScore + stakeMultiplier >= matchTarget && whiteScore + stakeMultiplier >= matchTarget)
            return false;

        // With true (updateDoubleButton passes isMyTurn()), doubling is allowed while the cube is
        // centred or not owned by black. With false it is allowed while centred or owned by black.
        if (amBlack) {
            if (matchTarget - blackScore == 1)
                return false;

            if (cubeOwner == -1)
                return true;

            if (blackOwnsCube)
                return false;

            return true;
        }

        if (matchTarget - whiteScore == 1)
            return false;

        if (cubeOwner == -1)
            return true;

        if (blackOwnsCube)
            return true;

        return false;
    }

    /**
     * Uses icon index 0 for the enabled cube button and index 2 for the disabled one, as
     * setButtonStates does.
     */
    public void updateDoubleButton() {
        if(canDouble(isMyTurn())) {
            gameHost.doubleCubeIcon.setEnabled(true);
            gameHost.doubleCubeIcon.setIcon(gameHost.hoverIcons[2][0]);
        } else {
            gameHost.doubleCubeIcon.setEnabled(false);
            gameHost.doubleCubeIcon.setIcon(gameHost.hoverIcons[2][2]);
        }
    }

    public String getCurrentPlayer() {
        return currentPlayerName;
    }

    public String getCurrentPlayerLabel() {
        if(currentPlayerName.compareTo(whitePlayerName) == 0)
            return blackLabel;
        return whiteLabel;
    }

    public void setCurrentPlayer(String string) {
        currentPlayerName = string;
    }

    public void setPendingId(String string) {
        pendingId = string;
    }

    public void setWhiteLabel(String string) {
        whiteLabel = string;
    }

    public void setWhitePlayerName(String string) {
        whitePlayerName = string;
    }

    public void setBlackPlayerName(String string) {
        blackPlayerName = string;
    }

    public void setBlackLabel(String string) {
        blackLabel = string;
    }

    public String getWhitePlayerName() {
        return whitePlayerName;
    }

    public String getWhiteLabel() {
        return whiteLabel;
    }

    public String getBlackLabel() {
        return blackLabel;
    }

    public String getBlackPlayerName() {
        return blackPlayerName;
    }

    /**
     * True when isMyTurnFlag equals whiteTurn: a local white player with white to move, or a local
     * black player with black to move.
     */
    public boolean isLocalTurn() {
        if((isMyTurnFlag && whiteTurn) || (!isMyTurnFlag && !whiteTurn))
            return true;
        return false;
    }

    public boolean isMyTurn() {
        return isMyTurnFlag;
    }

    /** True while the side to move has rolled and has dice left to play. */
    public boolean isDiceRolled() {
        return !board.moveList.allMovesUsed();
    }

    /**
     * Replays the stored roll onto the board for side 0 (white) or side 1 (black) and refreshes
     * the labels; observers use these after the opening roll is decided.
     */
    void rollForWhite() {
        rollPending = false;
        board.replayMove((byte)0);
        gameHost.gameController.refreshDisplay(false);
    }

    void rollForBlack() {
        rollPending = false;
        board.replayMove((byte)1);
        gameHost.gameController.refreshDisplay(false);
    }

    /**
     * Runs a delayed step chosen by showMessage or setCountdown. Observers and command 0 do
     * nothing.
     */
    public void handleCommand(int command) {
        if (gameHost.readOnly || command == 0)
            return;

        // Command 9 finishes an automatic move if one is stored on the host; otherwise it applies
        // the parked opponent move and hands input back to the user.
        if (command == 9) {
            if (gameHost.autoMove.compareTo("") != 0) {
                gameHost.finishPendingMove();
            } else {
                gameHost.applyRemoteMove(pendingMove, true);
                gameHost.boardView.updateDiceDisplay();
                gameHost.gameController.refreshDisplay(false);
                gameHost.awaitingInput = true;
            }
        } else if (command == 8) {
            whiteReady = false;
            blackReady = false;
            gameHost.boardView.setRollEnabled(false);
            setButtonStates(true, false, false, true);
            broadcastPlayerName();
            messageDialogOpen = false;
        } else if (command == 7) {
            startNewTurn();
        } else if (command == 10) {
            soundPlayer.playMove();
        } else if (command == 11) {
            soundPlayer.playOutMove();
        } else if (command == 2) {
            broadcastRollDice(false);
        } else if (command == 1) {
            broadcastRollDice(isMyTurn());
        } else if (command == 4) {
            rollPending = false;
            board.replayMove((byte)0);
            gameHost.boardView.updateDiceDisplay();
            gameHost.gameController.refreshDisplay(false);
        } else if (command == 5) {
            rollPending = false;
            board.replayMove((byte)1);
            gameHost.boardView.updateDiceDisplay();
            gameHost.gameController.refreshDisplay(false);
            // When black is the computer and won the opening roll, it plays its best move at once
            // if it has a legal move; otherwise the turn passes to white with a no-moves message.
            if(isPcOpponent) {
                if (moveLogic.canMoveWith(false)) {
                    String move = getMoveString();
                    gameHost.broadcastMove(false, move);
                } else {
                    switchTurn();
                    showMessage(gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_NO_MOVES_BLACK"), 25, 0);
                    moveLogic.clearMovable();
                }
            }
        } else if (command == 6 && !opponentRolls) {
            String text = gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_CLICK_ROLL_TURN");
            gameHost.gameStatusLabel.setText(text);
            showMessage(text, 20, 0);
        }
    }

    /**
     * Meant to be called once per tick. Example: showMessage(text, 25, 5) makes the 25th call hide
     * the hint and run command 5.
     */
    public void tickCountdown() {
        if(countdownTicks > 0) {
            countdownTicks--;
            if(countdownTicks == 0) {
                gameHost.boardView.hintImage.setVisible(false);
                handleCommand(countdownAction);
            }
        }
    }

    /**
     * The id passed is the losing side. awardPoints passes the opponent of its winner, and
     * handleResignRequest passes the resigner, so a match with the white name announces a black
     * win. prefix is put before the win text, such as the final score "3-1 ".
     */
    public void endGame(boolean fromResign, String winnerId, String prefix) {
        gameHost.turnIcons[0].setVisible(false);
        gameHost.turnIcons[1].setVisible(false);
        gameHost.boardView.spareImages[0].setVisible(false);
        gameHost.boardView.spareImages[1].setVisible(false);
        gameHost.pipsLabel.setVisible(false);
        // This local shadows the field and ends up true for a white win; it is given to updateOdds
        // and refreshBoard as the winning side.
        boolean whiteTurn = true;
        String text;
        if(getWhitePlayerName().compareTo(winnerId) == 0) {
            text = new StringBuffer().append(prefix).append(gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_BLACK_WIN")).toString();
            whiteTurn = false;
        } else {
            text = new StringBuffer().append(prefix).append(gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_WHITE_WIN")).toString();
        }
        gameHost.gameStatusLabel.setText(text);
        updateOdds(false, whiteTurn);
        gameState = STATE_IDLE;
        gameHost.needsRedraw = true;
        gameHost.boardView.refreshBoard(false, true, whiteTurn, true);
        // After 30 ticks, command 8 resets readiness and re-enables the new game button.
        showMessage(text, 30, 8);
        whiteReady = false;
        blackReady = false;
        if(!gameHost.readOnly)
            setButtonStates(true, false, false, true);
        // The field is reset so that the next game begins with white to move.
        this.whiteTurn = true;
        messageDialogOpen = false;
        pendingMove = "";
    }

    /**
     * Enables the four buttons and picks each icon: index 0 when enabled and index 2 when
     * disabled. The auto-roll toggle uses index 0 with auto-roll on, 2 with it off and 4 when the
     * button is disabled.
     */
    public void setButtonStates(boolean newGame, boolean doubleCube, boolean resign, boolean autoRoll) {
        gameHost.newGameIcon.setEnabled(newGame);
        gameHost.resignIcon.setEnabled(resign);
        gameHost.doubleCubeIcon.setEnabled(doubleCube);
        gameHost.autoRollIcon.setEnabled(autoRoll);
        if (autoRoll) {
            if (opponentRolls)
                gameHost.autoRollIcon.setIcon(gameHost.toggleIcons[1][0]);
            else
                gameHost.autoRollIcon.setIcon(gameHost.toggleIcons[1][2]);
        } else {
            gameHost.autoRollIcon.setIcon(gameHost.toggleIcons[1][4]);
        }
        if(doubleCube)
            gameHost.doubleCubeIcon.setIcon(gameHost.hoverIcons[2][0]);
        else
            gameHost.doubleCubeIcon.setIcon(gameHost.hoverIcons[2][2]);
        if(newGame)
            gameHost.newGameIcon.setIcon(gameHost.hoverIcons[0][0]);
        else
            gameHost.newGameIcon.setIcon(gameHost.hoverIcons[0][2]);
        if(resign)
            gameHost.resignIcon.setIcon(gameHost.hoverIcons[1][0]);
        else
            gameHost.resignIcon.setIcon(gameHost.hoverIcons[1][2]);
    }

    public void showCancelNewGame() {
        gameHost.gameStatusLabel.setText(gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_CANCEL_NEW_GAME"));
        if (!gameHost.readOnly)
            setButtonStates(true, false, false, true);
    }

    /**
     * Handles a DoublCl_ request. If the local user sent it and black is the computer, the
     * computer answers at once. If it came from the other player, the host is flagged to ask the
     * local user. Every path returns true.
     */
    public boolean handleDoubleClick(String senderId) {
        if (gameHost.readOnly) 
            return true;

        String currentPlayerId = getCurrentPlayer();
        if (currentPlayerId.compareTo(senderId) == 0) {
            if (isPcOpponent) {
                // A refusal is sent as PlResCu_ with black's name, which handleResignConfirmed
                // treats as black resigning, so white scores the current stake.
                if (moveLogic.decide()) {
                    gameHost.broadcaster.broadcast(new StringBuffer().append("DoublOK_").append(getBlackPlayerName()).toString());
                } else {
                    gameHost.broadcaster.broadcast(new StringBuffer().append("PlResCu_").append(getBlackPlayerName()).toString());
                }
            }
            return true;
        }
        gameHost.doublePending = true;
        return true;
    }

    /**
     * The name is the player who accepted. White may take the cube while it is centred or held by
     * black; black may take it while it is centred or held by white. A repeat acceptance by the
     * current holder returns early without changing anything. Example: stake 1 and cubeOwner -1;
     * white accepts, making blackOwnsCube false, stake 2 and cubeOwner 0.
     */
    public boolean acceptDouble(String whiteName) {
        if(getWhitePlayerName().compareTo(whiteName) == 0) {
            if ((blackOwnsCube) || (cubeOwner == -1)) {
                blackOwnsCube = false;
                stakeMultiplier *= 2;
            } else {
                return true;
            }
        } else if(getBlackPlayerName().compareTo(whiteName) == 0) {
            if ((blackOwnsCube) && (cubeOwner != -1)) {
                return true;
            } else {
                blackOwnsCube = true;
                stakeMultiplier *= 2;
            }
        }
        cubeOwner++;
        updateDoubleButton();
        gameHost.boardView.updateCube();
        showMessage(gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_DOUBLE_ACCEPTED"), 20, 0);
        return true;
    }

    /**
     * Ends the game with the resigner as the loser; no points are added here.
     */
    public boolean handleResignRequest(String resignerId) {
        endGame(true, resignerId, "");
        return true;
    }

    public boolean handleResignDeclined(String resignerId) {
        showMessage(gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_RESIGN_CANCEL"), 20, 0);
        return true;
    }

    /**
     * The opponent of the named resigner receives the current stake as a forfeit.
     */
    public boolean handleResignConfirmed(String resignerId) {
        if(getWhitePlayerName().compareTo(resignerId) == 0)
            awardPoints(true, getBlackPlayerName(), stakeMultiplier, false);
        else
            awardPoints(true, getWhitePlayerName(), stakeMultiplier, false);
        return true;
    }

    /**
     * The payload after the tag is three digits of points followed by the winner's name. For
     * example, a payload of "002" followed by the name gives that player 2 points as a forfeit.
     */
    public boolean handleResignOk(String resignerId) {
        String string = resignerId.substring(8, resignerId.length());
        int points = Integer.parseInt(string.substring(0, 3));
        String player = string.substring(3, string.length());
        awardPoints(true, player, points, false);
        return true;
    }

    /**
     * The payload holds three digits of offered points, then the name of the player whose resign
     * offer it is. If that player is not the local user, the host is flagged to show the offer. If
     * it is the local user against the computer, the computer decides at once.
     */
    public boolean handleResignAsk(String resignerId) {
        if (gameHost.readOnly) 
            return true;

        String string = resignerId.substring(8, resignerId.length());
        int points = Integer.parseInt(string.substring(0, 3));
        String player = string.substring(3, string.length());
        // handleResignOk reads exactly three characters of points, so the padded count must be
        // that wide.
        String string2 = gameHost.zeroPad(points);
        String string3 = "";
        String displayLabel;
        if(player.compareTo(getWhitePlayerName()) == 0)
            displayLabel = getWhiteLabel();
        else
            displayLabel = getBlackLabel();
        String currentPlayerId = getCurrentPlayer();
        if(currentPlayerId.compareTo(player) != 0) {
            gameHost.pendingResignName = displayLabel;
            gameHost.pendingResignPoints = points;
            gameHost.resignPending = true;
            return true;
        }
        if(isPcOpponent) {
            if(moveLogic.canPlay(points))
                gameHost.broadcaster.broadcast(new StringBuffer().append("PlResOk_").append(string2).append(pcPlayerName).toString());
            else
                gameHost.broadcaster.broadcast(new StringBuffer().append("PlResNo_").append(pcPlayerName).toString());
        }
        return true;
    }

    /**
     * Only the client whose user is white sends this, and only after a second player has joined;
     * the message is "BlaName_" followed by name,id.
     */
    public void broadcastPlayerName() {
        if(getWhitePlayerName().compareTo(getCurrentPlayer()) != 0)
            return;
        if(secondOpponentName == "")
            return;
        String string = new StringBuffer().append("BlaName_").append(secondOpponentName).append(",").append(secondOpponentId).toString();
        gameHost.broadcaster.broadcast(string);
    }

    /**
     * Refreshes the pip, score and match labels. When a game is in progress, it also checks for a
     * finished side. The labels are written before the idle check, so they update between games
     * too.
     */
    public void refreshDisplay(boolean fromRoll) {
        // Recounts the movable checkers for the side to move, except for observers and between
        // games.
        if(!gameHost.readOnly && getGameState() != STATE_IDLE)
            moveLogic.countMovable(isWhiteTurn());
        int whitePips = gameHost.gameController.moveLogic.countAllMoves(true);
        int blackPips = gameHost.gameController.moveLogic.countAllMoves(false);
        String pipsText = gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_PIPS");
        String scoreText = gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_SCORE");
        gameHost.whitePipsLabel.setText(new StringBuffer().append(pipsText).append(Integer.toString(whitePips)).toString());
        gameHost.blackPipsLabel.setText(new StringBuffer().append(pipsText).append(Integer.toString(blackPips)).toString());
        gameHost.whiteScoreLabel.setText(new StringBuffer().append(scoreText).append(Integer.toString(whiteScore)).toString());
        gameHost.blackScoreLabel.setText(new StringBuffer().append(scoreText).append(Integer.toString(blackScore)).toString());
        gameHost.matchPointsNumLabel.setText(Integer.toString(matchTarget));
        gameHost.gameTypeLabel.setText(gameHost.gameTypeName(matchType));
        gameHost.computerSkillNameLabel.setText(gameHost.skillName(gameTypeIndex));
        gameHost.pipsLabel.setText(new StringBuffer().append(pipsText).append(Integer.toString(whitePips)).append("/").append(Integer.toString(blackPips)).toString());
        if(getGameState() == STATE_IDLE) 
            return;

        // A side with no pips left has borne off: awardPoints is called with forfeit false, so
        // computeStakes fixes the points.
        if(whitePips == 0) 
            awardPoints(false, getWhitePlayerName(), 0, fromRoll);
        else if(blackPips == 0) {
            awardPoints(false, getBlackPlayerName(), 0, fromRoll);
        } else if(isWhiteTurn()) {
            gameHost.gameStatusLabel.setText(gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_WHITE_TO_MOVE"));
        } else {
            gameHost.gameStatusLabel.setText(gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_BLACK_TO_MOVE"));
        }
    }

    /**
     * Rolls locally and sends "RollDic_", the side flag ("0" white, "1" black) and both dice. For
     * example, white rolling 6 and 3 sends "RollDic_063"; handleRollDice reads one character per
     * die.
     */
    public void broadcastRollDice(boolean whiteRoll) {
        Point dice = board.rollDice();
        String flag = "1";
        if (whiteRoll) 
            flag = "0";

        String message = new StringBuffer().append("RollDic_").append(flag).append(Integer.toString(dice.x)).append(Integer.toString(dice.y)).toString();
        gameHost.broadcaster.broadcast(message);
    }

    /**
     * Starts a new game within the match: the cube is centred, selection and pending state are
     * cleared, the board is reset for matchType, and white is set to move before the opening roll.
     */
    public void startNewTurn() {
        int displayFlag = 0;
        if (!gameHost.readOnly) {
            setButtonStates(false, false, true, true);
            awaitingRoll = false;
        } else {
            setButtonStates(false, false, false, false);
        }
        if (currentPlayerName.compareTo(getWhitePlayerName()) == 0)
            isMyTurnFlag = true;
        else
            isMyTurnFlag = false;

        // displayFlag ends up 1 exactly when the canDouble field is about to change value below.
        // The old false changes to true for white or an observer, and the old true changes to
        // false for a non-observing black player. Only then is the redraw and overlay update
        // forced.
        if (isMyTurn() || gameHost.readOnly) 
            if (!canDouble)
                displayFlag = 1;

        if (!gameHost.readOnly && !isMyTurn() && canDouble)
            displayFlag = 1;

        cubeOwner = -1;
        stakeMultiplier = 1;
        blackOwnsCube = false;
        gameHost.pieceSelected = false;
        gameHost.selectedPoint = -1;
        gameHost.selectedSlotType = -1;
        pendingMove = "";
        ackReceived = false;
        doublePending = false;
        gameHost.boardView.barImages[0].setVisible(false);
        gameHost.boardView.barImages[1].setVisible(false);
        gameHost.statusText = "";
        statusText = "";
        gameState = STATE_PLAYING;
        whiteTurn = true;
        rollPending = true;
        // Dialogs are closed before the board view is reset, so no dialog from the last game stays
        // open over the new one.
        closeDialogs();
        gameHost.boardView.reset();
        board.setStage(matchType);
        moverEntered = opponentEntered = false;
        messageDialogOpen = false;
        // The same choice is passed to layoutData.layout and stored in canDouble; the next call
        // compares against it.
        if (!isMyTurn() && !gameHost.readOnly) {
            canDouble = false;
            gameHost.boardView.layoutData.layout(false);
        } else {
            gameHost.boardView.layoutData.layout(true);
            canDouble = true;
        }
        gameHost.boardView.resetSlotNames();
        if (displayFlag != 0) {
            gameHost.needsRedraw = true;
            gameHost.repaintCountdown = 20;
        }
        gameHost.boardView.refreshBoard(false, false, false, true);
        if (displayFlag != 0)
            gameHost.overlayPanel.updateUI();
        soundPlayer.playGameStart();
        gameHost.boardView.hideDiceSlots();
        // Players, but not observers, get the roll button with the drop-dice icon and a prompt to
        // roll.
        if (!gameHost.readOnly) {
            gameHost.boardView.rollButton[0].setIcon(gameHost.boardView.dropDiceIcons[0]);
            gameHost.boardView.setRollEnabled(true);
            gameHost.gameController.refreshDisplay(false);
            String text = gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_CLICK_ROLL_TURN");
            gameHost.gameStatusLabel.setText(text);
            showMessage(text, 20, 0);
        }
        // Only the white player's client sends observer updates, and only when someone is
        // watching.
        if (!gameHost.readOnly && isMyTurn()) 
            if (gameHost.observers.size() > 0)
                broadcastObserverUpdate();
    }

    /**
     * Replaces any pending countdown with this one and shows the text in the hint. An action of 0
     * just hides the hint when the count runs out.
     */
    public void showMessage(String text, int delayTicks, int action) {
        countdownAction = action;
        countdownTicks = delayTicks;
        gameHost.boardView.hintImage.setVisible(false);
        gameHost.boardView.hintLabel.setText(text);
        gameHost.boardView.hintImage.setVisible(true);
    }

    public void setCountdown(int delayTicks, int action) {
        countdownAction = action;
        countdownTicks = delayTicks;
    }

    /**
     * True only during a game that white has agreed to. Against a human, black must have agreed
     * too and it must be the local user's turn; against the computer those two checks are skipped.
     */
    public boolean isGameEndable() {
        if(getGameState() != STATE_PLAYING)
            return false;
        if (!whiteReady)
            return false;
        if(!blackReady && !isPcOpponent)
            return false;
        if(!isLocalTurn() && !isPcOpponent) 
            return false;
        return true;
    }

    /**
     * Handles PlayCLR_: empties both player slots and the observer list and makes the local user a
     * player again.
     */
    boolean clearPlayState() {
        secondOpponentName = "";
        firstOpponentName = "";
        firstOpponentId = "";
        secondOpponentId = "";
        gameHost.readOnly = false;
        gameHost.observers.clear();
        return true;
    }

    /**
     * Only observers act on this. If no game is running locally, one is started so that a board
     * exists, and the white name is taken from the first player slot.
     */
    boolean handleObserverUpdate(String string) {
        if (!gameHost.readOnly)
            return true;

        String string2 = string.substring(8, 9);
        matchType = Integer.parseInt(string2);
        if (getGameState() != STATE_PLAYING) {
            resetMatch();
            // resetMatch overwrites matchType from matchInfo, so the value from the message is
            // applied again before startNewTurn stages the board.
            matchType = Integer.parseInt(string2);
            startNewTurn();
            setWhiteLabel(firstOpponentId);
            setWhitePlayerName(firstOpponentName);
        }
        restoreState(string);
        gameHost.boardView.updateDiceDisplay();
        gameHost.boardView.updateCube();
        return true;
    }

    /**
     * MyUID___ sets the local user's id, which is compared with the ids in later messages.
     */
    boolean handleMyUid(String string) {
        if (!gameHost.readOnly)
            gameHost.newGameIcon.setEnabled(true);

        setCurrentPlayer(string);
        return true;
    }

    /**
     * MyName__ stores the text as pendingId and otherwise only enables the new game button.
     */
    boolean handleMyName(String string) {
        if (!gameHost.readOnly)
            gameHost.newGameIcon.setEnabled(true);
        setPendingId(string);
        return true;
    }

    boolean handleNewGameCancel() {
        whiteReady = false;
        blackReady = false;
        showCancelNewGame();
        return true;
    }

    boolean handleRollDice(String string) {
        // Payload: side flag digit followed by the two dice digits.
        String string2 = string.substring(8, string.length());
        byte side = (byte) Integer.parseInt(string2.substring(0, 1), 10);
        dieValueA = (byte) Integer.parseInt(string2.substring(1, 2), 10);
        dieValueB = (byte) Integer.parseInt(string2.substring(2, 3), 10);
        // Read before the new dice are stored, so it reports whether this is the roll that decides
        // who starts.
        boolean wasOpeningRoll = board.isOutOfDice();
        board.setDiceValues(side, dieValueA, dieValueB);
        gameHost.boardView.updateDiceDisplay();
        // When the board reports doubles, the dice are cleared. If that leaves the board out of
        // dice, the roll counts as a tie and is rolled again, either automatically or by enabling
        // the button, and command 6 follows.
        if (board.isDoubles()) {
            board.clearDice();
            if (board.isOutOfDice()) {
                rollPending = true;
                if (!opponentRolls && !isBearingOffDone())
                    gameHost.boardView.setRollEnabled(true);
                else
                    gameHost.boardView.onRollClick();
                String text = gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_TIE_ROLL");
                gameHost.gameStatusLabel.setText(text);
                showMessage(text, 20, 6);
            }
        } else if (board.pipCounts[1][0] != 0 && board.pipCounts[0][0] != 0) {
            if (wasOpeningRoll) {
                // On the opening roll, a larger pipCounts[0][0] than pipCounts[1][0] gives white
                // the first move; any other case gives black the first move.
                if (board.pipCounts[0][0] > board.pipCounts[1][0])
                    whiteTurn = true;
                else
                    whiteTurn = false;
                String whiteText = gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_WHITE_WON_ROLL");
                String blackText = gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_BLACK_WON_ROLL");
                // Observers replay the opening roll at once. Players wait 25 ticks, after which
                // command 4 or 5 replays it.
                if (gameHost.readOnly) {
                    if (whiteTurn) {
                        rollForWhite();
                        showMessage(whiteText, 25, 0);
                    } else {
                        rollForBlack();
                        showMessage(blackText, 25, 0);
                    }
                } else if (whiteTurn) {
                    showMessage(whiteText, 25, 4);
                } else {
                    showMessage(blackText, 25, 5);
                }
            } else if (whiteTurn) {
                board.setDiceValues((byte)0, dieValueA, dieValueB);
                whiteTurn = true;
                if (!moveLogic.canMoveWith(true)) {
                    whiteTurn = false;
                    // Here whiteTurn is already false, so !isMyTurn() selects a local black
                    // player, who rolls next.
                    if (!isMyTurn() && !gameHost.readOnly) {
                        if (!opponentRolls && !isBearingOffDone())
                            gameHost.boardView.setRollEnabled(true);
                        else
                            gameHost.boardView.onRollClick();
                    }
                    String text = gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_NO_MOVES_WHITE");
                    moveLogic.clearMovable();
                    moveLogic.markOwnChecks(false);
                    showMessage(text, 25, 0);
                    // With black now to move, !isLocalTurn() holds for a local white player;
                    // against the computer, two host countdowns of 15 ticks are scheduled.
                    if (!isLocalTurn() && isPcOpponent && !gameHost.readOnly) {
                        gameHost.setCountdown((byte)0, 15, (byte)0);
                        gameHost.setCountdown((byte)1, 15, (byte)2);
                    }
                }
            } else {
                board.setDiceValues((byte)1, dieValueA, dieValueB);
                whiteTurn = false;
                if (moveLogic.canMoveWith(false)) {
                    if (!isLocalTurn() && isPcOpponent && !gameHost.readOnly) {
                        String move = getMoveString();
                        gameHost.broadcastMove(false, move);
                    }
                } else {
                    whiteTurn = true;
                    if (isMyTurn()) {
                        if (!opponentRolls && !isBearingOffDone())
                            gameHost.boardView.setRollEnabled(true);
                        else
                            gameHost.boardView.onRollClick();
                    }
                    showMessage(gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_NO_MOVES_BLACK"), 25, 0);
                    moveLogic.clearMovable();
                    moveLogic.markOwnChecks(true);
                }
            }
            showTurnPanel(whiteTurn);
            gameHost.boardView.updateDiceDisplay();
            gameHost.gameController.refreshDisplay(false);
        }
        return true;
    }

    boolean handleObserverOut() {
        if (gameHost.readOnly)
            soundPlayer.playOutMove();
        return true;
    }

    boolean handleObserverMove() {
        if (gameHost.readOnly)
            soundPlayer.playMove();
        return true;
    }

    /**
     * Handles PlNewAg_ and is ignored during a game. The sender's readiness is recorded: a sender
     * matching the white name counts as white, and any other sender as black.
     */
    boolean handleNewGameAgree(String string) {
        if (getGameState() != STATE_IDLE) 
            return true;

        if (getWhitePlayerName().compareTo(string) == 0) {
            whiteReady = true;
        } else {
            blackReady = true;
        }
        // This local shadows the static blackPlayerName, so the stored name is read through
        // this.getBlackPlayerName().
        String blackPlayerName = gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_PC_PLAYER");
        if (blackPlayerName == null) 
            blackPlayerName = pcPlayerName;
        // Black counts as the computer when its name equals the skin's computer name, or PC_PLAYER
        // when the skin has none.
        if (this.getBlackPlayerName().compareTo(blackPlayerName) == 0) {
            isPcOpponent = true;
            gameHost.blackPlayerLabel.setText(blackPlayerName);
        } else {
            isPcOpponent = false;
        }
        if (this.getCurrentPlayer().compareTo(string) == 0) {
            gameHost.newGameIcon.setEnabled(false);
            gameHost.gameStatusLabel.setText(gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_WAITING_FOR_OPPONENT"));
        }
        // Against the computer a single agreement is enough to start the match.
        if ((whiteReady && blackReady) || isPcOpponent) {
            resetMatch();
            startNewTurn();
            awaitingRoll = false;
        }
        return true;
    }

    /**
     * The first player added becomes the first slot (later used as white). Every later arrival is
     * added to the observers, and the first of them also fills the second slot. A local user added
     * after the first becomes an observer.
     */
    boolean handleAddPlayer(String string, String string2) {
        if(firstOpponentName == "") {
            firstOpponentName = string;
            firstOpponentId = string2;
        } else {
            if(secondOpponentName == "") {
                secondOpponentName = string;
                secondOpponentId = string2;
            }
            gameHost.observers.put(string, string2);
            if(getCurrentPlayer().compareTo(string) == 0)
                gameHost.readOnly = true;
        }
        return true;
    }

    /**
     * Handles PlayDon_ by realigning white with the first slot and black with the second. Only the
     * client whose user is white announces the black player.
     */
    boolean handlePlayDone() {
        String string = "";
        if(getGameState() == STATE_PLAYING) {
            // During a game, a white player who is no longer the first slot resigns, as does a
            // human black player who is no longer the second slot.
            if(getWhitePlayerName().compareTo(firstOpponentName) != 0)
                handleResignRequest(getWhitePlayerName());
            if(!isPcOpponent && getBlackPlayerName().compareTo(secondOpponentName) != 0)
                handleResignRequest(getBlackPlayerName());
            setWhiteLabel(firstOpponentId);
            setWhitePlayerName(firstOpponentName);
            if(getGameState() == STATE_PLAYING && getWhitePlayerName().compareTo(getCurrentPlayer()) == 0) {
                if(isPcOpponent) {
                    String string2 = gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_PC_PLAYER");
                    if(string2 == null)
                        string2 = pcPlayerName;
                    string = new StringBuffer().append("BlaName_").append(string2).append(",").append(string2).toString();
                } else {
                    // The second player is announced as black only if it was still listed as an
                    // observer; otherwise black resigns, which ends the game.
                    int observerCount = gameHost.observers.size();
                    gameHost.observers.remove(secondOpponentName);
                    if(observerCount != gameHost.observers.size())
                        string = new StringBuffer().append("BlaName_").append(getBlackPlayerName()).append(",").append(getBlackLabel()).toString();
                    else
                        handleResignRequest(getBlackPlayerName());
                }
                // Rechecked because a resignation above calls endGame, which sets the state to
                // idle; in that case the announcement below is sent instead.
                if(getGameState() == STATE_PLAYING) {
                    gameHost.broadcaster.broadcast(string);
                    return true;
                }
            }
        }
        if(getGameState() != STATE_PLAYING) {
            if(getWhitePlayerName().compareTo(firstOpponentName) != 0)
                closeDialogs();
            setWhiteLabel(firstOpponentId);
            setWhitePlayerName(firstOpponentName);
            if(getWhitePlayerName().compareTo(getCurrentPlayer()) != 0)
                return true;
            String blackName = gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_PC_PLAYER");
            if(blackName == null)
                blackName = pcPlayerName;
            // With no second player, black is announced as the computer, using its name as both
            // name and id.
            String blackId = blackName;
            if(secondOpponentName != "") {
                blackName = secondOpponentName;
                blackId = secondOpponentId;
            }
            if(getBlackPlayerName().compareTo(secondOpponentName) != 0)
                closeDialogs();
            String message = new StringBuffer().append("BlaName_").append(blackName).append(",").append(blackId).toString();
            gameHost.broadcaster.broadcast(message);
        }
        return true;
    }

    /**
     * Clears the three open flags and hides every dialog that exists, including the host's resign
     * and new game dialogs.
     */
    public void closeDialogs() {
        messageDialogOpen = false;
        doubleDialogOpen = false;
        resignOfferOpen = false;
        if(resignOfferDialog != null) 
            resignOfferDialog.hideDialog();
        if(messageDialog != null) 
            messageDialog.hideDialog();
        if(doubleDialog != null) 
            doubleDialog.hideDialog();
        if(gameHost.resignDialog != null) 
            gameHost.resignDialog.hideDialog();
        if(gameHost.newGameDialog != null) 
            gameHost.newGameDialog.closeDialog();
    }

    /**
     * Handles BlaName_ with the name first and the id or label second. It makes that player black,
     * detects the computer by name, and promotes a local observer who becomes black to player.
     */
    boolean handleBlackName(String label, String address) {
        setBlackLabel(address);
        setBlackPlayerName(label);
        String pcName = gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_PC_PLAYER");
        if(pcName == null)
            pcName = pcPlayerName;
        if(getBlackPlayerName().compareTo(pcName) == 0) {
            gameHost.blackPlayerLabel.setText(pcName);
            isPcOpponent = true;
        } else {
            isPcOpponent = false;
            setBlackLabel(address);
            setBlackPlayerName(label);
            gameHost.blackPlayerLabel.setText(address);
        }
        if(label.compareTo(getCurrentPlayer()) == 0)
            gameHost.readOnly = false;
        gameHost.observers.remove(label);
        // Players see new game and auto-roll enabled between games; observers get every button
        // disabled after the observer list refresh.
        if(getGameState() != STATE_PLAYING && !gameHost.readOnly)
            setButtonStates(true, false, false, true);
        gameHost.refreshObservers();
        if(gameHost.readOnly)
            setButtonStates(false, false, false, false);
        if(!gameHost.readOnly && isMyTurn()) 
            if(gameHost.observers.size() > 0)
                broadcastObserverUpdate();
        // The local player then sends its own profile, tagged BlackPr_ or WhitePr_ by its side,
        // which the other clients read into their tooltips.
        if(getBlackPlayerName().compareTo(getCurrentPlayer()) == 0) {
            String profileMessage = new StringBuffer().append("BlackPr_").append(gameHost.accountStore.snapshot.toString()).toString();
            gameHost.broadcaster.broadcast(profileMessage);
        } else if(getWhitePlayerName().compareTo(getCurrentPlayer()) == 0) {
            String profileMessage = new StringBuffer().append("WhitePr_").append(gameHost.accountStore.snapshot.toString()).toString();
            gameHost.broadcaster.broadcast(profileMessage);
        }
        return true;
    }

    /**
     * Mode "s" applies the move with false as the second argument; any other mode uses true.
     */
    public void applyPlayedMove(String mode, String move) {
        if(mode.compareTo("s") == 0)
            gameHost.applyRemoteMove(move, false);
        else
            gameHost.applyRemoteMove(move, true);
    }

    /**
     * The payload is "move,mode", and both tokens are read before the observer check, so both must
     * be present. On the local turn the move is applied at once. Otherwise it is parked in
     * pendingMove and the result of the host's animation start is returned.
     */
    public boolean handlePlayMove(String string) {
        String payload = string.substring(8, string.length());
        StringTokenizer stringTokenizer = new StringTokenizer(payload, ",");
        String move = stringTokenizer.nextToken().toString();
        String mode = stringTokenizer.nextToken().toString();
        if(gameHost.readOnly)
            return true;
        if(isLocalTurn()) {
            applyPlayedMove(mode, move);
            return true;
        }
        pendingMove = move;
        return gameHost.startMoveAnimation(move);
    }

    /**
     * Returns the text after the tag up to the first comma, or the whole payload when there is no
     * comma; the payload must not be empty.
     */
    public String extractPlayerId(String string) {
        String string2 = string.substring(8, string.length());
        return new StringTokenizer(string2, ",").nextToken().toString();
    }

    public String extractSecondField(String string) {
        String string2 = string.substring(8, string.length());
        StringTokenizer stringTokenizer = new StringTokenizer(string2, ",");
        stringTokenizer.nextToken();
        return stringTokenizer.nextToken().toString();
    }

    /**
     * The payload is a five-character settings code followed by the proposer's id. A proposal from
     * the local user is agreed to at once with PlNewAg_. Observers just load the settings, and the
     * other player gets a dialog text and a flag for the host to show it.
     */
    public boolean handleNewGameProposal(String string) {
        String settingsCode = string.substring(8, 13);
        String playerId = string.substring(13, string.length());
        if(playerId.compareTo(getCurrentPlayer()) == 0) {
            gameHost.broadcaster.broadcast(new StringBuffer().append("PlNewAg_").append(playerId).toString());
            gameHost.matchInfo.load(settingsCode);
            gameHost.matchPointsNumLabel.setText(Integer.toString(gameHost.matchInfo.getMatchPoints()));
            gameHost.computerSkillNameLabel.setText(gameHost.skillName(gameHost.matchInfo.getComputerSkill()));
            gameHost.gameTypeLabel.setText(gameHost.gameTypeName(gameHost.matchInfo.getGameType()));
            return true;
        }
        MatchSettings matchSettings = new MatchSettings(settingsCode);
        new WeakReference<>(matchSettings);
        if(gameHost.readOnly) {
            gameHost.matchInfo.load(settingsCode);
            return true;
        }
        String string4 = new StringBuffer().append(gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_MATCH_POINTS")).append(": ").append(Integer.toString(matchSettings.getMatchPoints())).toString();
        String string5 = gameHost.gameTypeName(matchSettings.getGameType());
        String string6 = new StringBuffer().append(gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_GAME_TYPE")).append(": ").append(string5).toString();
        String string7;
        if(playerId.compareTo(getWhitePlayerName()) == 0)
            string7 = getWhiteLabel();
        else
            string7 = getBlackLabel();
        String string8 = new StringBuffer().append("\n").append(string7).append(gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_NEW_GAME_PROPOSE")).append("\n\n").append(string4).append("\n").append(string6).toString();
        gameHost.pendingMessage = string8;
        gameHost.pendingDialog = true;
        gameHost.matchInfo.load(settingsCode);
        return true;
    }

    public String getMoveString() {
        return moveEncoder.findBestMove();
    }

    /**
     * Appends a non-negative rating in brackets, turning label "Ann" with 1500 into "Ann (1500)";
     * a negative rating leaves the label as it is.
     */
    public void updateTooltip(boolean isWhite) {
        if(isWhite) {
            int n = whiteProfile.getSkill();
            if (n >= 0)
                gameHost.whitePlayerLabel.setText(new StringBuffer().append(whiteLabel).append(" (").append(Integer.toString(n)).append(")").toString());
        } else {
            int n = this.blackProfile.getSkill();
            if (n >= 0)
                gameHost.blackPlayerLabel.setText(new StringBuffer().append(blackLabel).append(" (").append(Integer.toString(n)).append(")").toString());
        }
    }

    /**
     * Recomputes both ratings after a game; observers skip it. With isLocalPlayer true, it runs
     * only during a game and records a loss for the local side. For example, a local white player
     * gives fromBlack false, so white's score is 0.
     */
    public void updateOdds(boolean isLocalPlayer, boolean fromBlack) {
        if(gameHost.readOnly)
            return;
        if(isLocalPlayer) 
            if (getGameState() != STATE_PLAYING)
                return;

        int whiteSkill = whiteProfile.getSkill();
        int blackSkill = this.blackProfile.getSkill();
        // The computer opponent has a fixed rating per skill level.
        if(isPcOpponent) {
            // With skill 2, the computer's rating is 1400 whatever its profile holds.
            if(gameTypeIndex == 1) blackSkill = timeoutFast; else if(gameTypeIndex == 2) blackSkill = timeoutMedium; else blackSkill = timeoutSlow;
        }
        if(isLocalPlayer) if(isMyTurn()) fromBlack = false; else fromBlack = true;
        boolean whiteWon = fromBlack;
        int n2;
        int n3;
        if(whiteWon) {
            n2 = ratingCalculator.newRating(whiteSkill, blackSkill, 100);
            n3 = ratingCalculator.newRating(blackSkill, whiteSkill, 0);
        } else {
            n2 = ratingCalculator.newRating(whiteSkill, blackSkill, 0);
            n3 = ratingCalculator.newRating(blackSkill, whiteSkill, 100);
        }
        // White's profile is always updated, but a computer black keeps its profile; the account
        // snapshot takes the local side's new rating.
        whiteProfile.setSkill(n2);
        if(!isPcOpponent) this.blackProfile.setSkill(n3);
        if(isMyTurn()) gameHost.accountStore.snapshot.setSkill(n2); else if(!isPcOpponent) gameHost.accountStore.snapshot.setSkill(n3);
        updateTooltip(true);
        if(!isPcOpponent)
            updateTooltip(false);
    }

    /**
     * Advances the two zone timers in the account snapshot by one tick.
     */
    public void refreshGraphs() {
        gameHost.accountStore.snapshot.gameZoneTime.tick();
        gameHost.accountStore.snapshot.backgammonZoneTime.tick();
    }

    /**
     * Decides the points for a game whose winner has no pips left. The loser is checked:
     * hasAnyMove true gives three times the stake, canBearOff false gives twice, and otherwise one
     * stake. With stake 2 and hasAnyMove true, that is 6.
     */
    public int computeStakes() {
        int n = gameHost.gameController.moveLogic.countAllMoves(true);
        gameHost.gameController.moveLogic.countAllMoves(false);
        if(n == 0) {
            if(moveLogic.hasAnyMove(false))
                return 3*stakeMultiplier;
            if(!moveLogic.canBearOff(false))
                return 2*stakeMultiplier;
        } else {
            if(moveLogic.hasAnyMove(true))
                return 3*stakeMultiplier;
            if(!moveLogic.canBearOff(true))
                return 2*stakeMultiplier;
        }
        return stakeMultiplier;
    }

    /**
     * Ends the current game with points for winnerId. A forfeit uses the given points, a player's
     * client computes them with computeStakes, and an observer adds 0. If the match target is
     * reached, the match ends; otherwise the next game is scheduled.
     */
    public void awardPoints(boolean forfeit, String winnerId, int points, boolean resignFlag) {
        closeDialogs();
        gameHost.turnIcons[0].setVisible(false);
        gameHost.turnIcons[1].setVisible(false);
        gameHost.boardView.spareImages[0].setVisible(false);
        gameHost.boardView.spareImages[1].setVisible(false);
        gameState = STATE_IDLE;
        gameHost.needsRedraw = true;
        int n2 = 0;
        String player;
        // player is the loser, which is what endGame expects.
        if(getWhitePlayerName().compareTo(winnerId) == 0) {
            player = getBlackPlayerName();
        } else {
            player = getWhitePlayerName();
        }
        if(forfeit)
            n2 = points;
        else if(!gameHost.readOnly)
            n2 = computeStakes();
        boolean whiteWon;
        if(getWhitePlayerName().compareTo(winnerId) == 0) {
            whiteScore += n2;
            whiteWon = true;
        } else {
            blackScore += n2;
            whiteWon = false;
        }
        String string2;
        // Example: target 3, white on 2 wins 2 points, so white has 4 >= 3 and the match ends with
        // the prefix "4-0 " when black has 0.
        if(whiteScore >= matchTarget || blackScore >= matchTarget) {
            string2 = new StringBuffer().append(Integer.toString(whiteScore)).append("-").append(Integer.toString(blackScore)).append(" ").toString();
            refreshScoreLabels();
            if(isMyTurn() && !gameHost.readOnly)
                if(gameHost.observers.size() > 0)
                    broadcastObserverUpdate();
            endGame(false, player, string2);
            return;
        } else {
            if(getWhitePlayerName().compareTo(winnerId) == 0)
                string2 = new StringBuffer().append(n2).append(gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_WHITE_POINTS")).toString();
            else
                string2 = new StringBuffer().append(n2).append(gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_BLACK_POINTS")).toString();

            gameHost.gameStatusLabel.setText(string2);
            refreshScoreLabels();
            gameHost.boardView.refreshBoard(true, false, whiteWon, true);
            pendingMove = "";
            // After 30 ticks, command 7 starts the next game.
            showMessage(string2, 30, 7);
            if(isMyTurn() && !gameHost.readOnly)
                if(gameHost.observers.size() > 0)
                    broadcastObserverUpdate();
            if(gameHost.readOnly)
                gameHost.boardView.hideDiceSlots();
            return;
        }
    }

    /**
     * Updates only the pip, score and target labels, without the win checks in refreshDisplay, so
     * calling it from awardPoints does not award points again.
     */
    public void refreshScoreLabels() {
        int n = moveLogic.countAllMoves(true);
        int n2 = moveLogic.countAllMoves(false);
        String string2 = gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_PIPS");
        String string3 = gameHost.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_SCORE");
        gameHost.whitePipsLabel.setText(new StringBuffer().append(string2).append(Integer.toString(n)).toString());
        gameHost.blackPipsLabel.setText(new StringBuffer().append(string2).append(Integer.toString(n2)).toString());
        gameHost.whiteScoreLabel.setText(new StringBuffer().append(string3).append(Integer.toString(whiteScore)).toString());
        gameHost.blackScoreLabel.setText(new StringBuffer().append(string3).append(Integer.toString(blackScore)).toString());
        gameHost.matchPointsNumLabel.setText(Integer.toString(matchTarget));
    }

    /**
     * Skips the eight-character tag and the match-type digit, then reads the '#' fields in the
     * order serializeState writes them. The board text is the eighth field, so it cannot contain
     * '#'.
     */
    public void restoreState(String string2) {
        String string3 = string2.substring(9, string2.length());
        StringTokenizer stringTokenizer = new StringTokenizer(string3, "#");
        whiteTurn = Boolean.valueOf(stringTokenizer.nextToken());
        blackScore = Integer.valueOf(stringTokenizer.nextToken());
        whiteScore = Integer.valueOf(stringTokenizer.nextToken());
        stakeMultiplier = Integer.valueOf(stringTokenizer.nextToken());
        matchTarget = Integer.valueOf(stringTokenizer.nextToken());
        cubeOwner = Byte.valueOf(stringTokenizer.nextToken());
        blackOwnsCube = Boolean.valueOf(stringTokenizer.nextToken());
        String string4 = stringTokenizer.nextToken().toString();
        board.parseState(string4);
        showTurnPanel(whiteTurn);
        gameHost.needsRedraw = true;
        gameHost.boardView.refreshBoard(false, false, false, true);
        refreshDisplay(true);
        gameHost.boardPanel.updateUI();
        // The state is set to playing after the display refresh, so an observer joining mid-game
        // follows the game from here on.
        gameState = STATE_PLAYING;
    }

    /**
     * WhitePr_ and BlackPr_ carry a profile after the tag; it is parsed into the profile, shown as
     * the rating beside the label, and summarised in the tooltip.
     */
    boolean handleWhiteTooltip(String string) {
        String string2 = string.substring(8, string.length());
        whiteProfile.parse(string2);
        updateTooltip(true);
        gameHost.whitePlayerLabel.setToolTipText(whiteProfile.getSummary());
        tooltipWhiteDirty = false;
        return true;
    }

    boolean handleBlackTooltip(String string) {
        String string2 = string.substring(8, string.length());
        blackProfile.parse(string2);
        updateTooltip(false);
        gameHost.blackPlayerLabel.setToolTipText(blackProfile.getSummary());
        tooltipBlackDirty = false;
        return true;
    }

    // Fields are joined by '#' in the order restoreState reads them.
    public String serializeState() {
        // Example: white to move, black 1, white 2, stake 2, target 5, cubeOwner 0, cube held by
        // white gives "true#1#2#2#5#0#false#", then the board text and a last '#'.
        String string = new StringBuffer().append(Boolean.toString(isWhiteTurn())).append("#").toString();
        string = new StringBuffer().append(string).append(Integer.toString(blackScore)).append("#").toString();
        string = new StringBuffer().append(string).append(Integer.toString(whiteScore)).append("#").toString();
        string = new StringBuffer().append(string).append(Integer.toString(stakeMultiplier)).append("#").toString();
        string = new StringBuffer().append(string).append(Integer.toString(matchTarget)).append("#").toString();
        string = new StringBuffer().append(string).append(Byte.toString(cubeOwner)).append("#").toString();
        string = new StringBuffer().append(string).append(Boolean.toString(blackOwnsCube)).append("#").toString();
        string = new StringBuffer().append(string).append(board.toString()).append("#").toString();
        return string;
    }

    // Every message starts with an 8-character command tag.
    public boolean dispatchMessage(String msg) {
        // Shorter messages are ignored. Tags are tested in order; the handlers up to PlayMov_ get
        // the whole message.
        if(msg.length() < 8)
            return true;
        if (msg.startsWith("ObsSMov_"))
            return handleObserverMove();
        if (msg.startsWith("ObsSOut_"))
            return handleObserverOut();
        if (msg.startsWith("PlayCLR_"))
            return clearPlayState();
        if(msg.startsWith("RollDic_"))
            return handleRollDice(msg);
        if(msg.startsWith("ObserUp_"))
            return handleObserverUpdate(msg);
        if(msg.startsWith("PlResAs_"))
            return handleResignAsk(msg);
        if(msg.startsWith("PlResOk_"))
            return handleResignOk(msg);
        if(msg.startsWith("PlayDon_"))
            return handlePlayDone();
        if(msg.startsWith("PlNewAp_"))
            return handleNewGameProposal(msg);
        if(msg.startsWith("PlayMov_"))
            return handlePlayMove(msg);
        // Every later tag uses the first comma field of its payload, even when its handler ignores
        // it; a message with an unknown tag returns true.
        String string2 = extractPlayerId(msg);
        if(msg.startsWith("PlResCu_"))
            return handleResignConfirmed(string2);
        if(msg.startsWith("PlMResg_"))
            return handleResignRequest(string2);
        if(msg.startsWith("PlResNo_"))
            return handleResignDeclined(string2);
        if(msg.startsWith("MyUID___"))
            return handleMyUid(string2);
        if(msg.startsWith("MyName__"))
            return handleMyName(string2);
        if(msg.startsWith("PlayAdd_"))
            return handleAddPlayer(string2, extractSecondField(msg));
        if(msg.startsWith("BlaName_"))
            return handleBlackName(string2, extractSecondField(msg));
        if(msg.startsWith("DoublCl_"))
            return handleDoubleClick(string2);
        if(msg.startsWith("DoublOK_"))
            return acceptDouble(string2);
        if(msg.startsWith("PlNewCa_"))
            return handleNewGameCancel();
        if(msg.startsWith("PlNewAg_"))
            return handleNewGameAgree(string2);
        if(msg.startsWith("WhitePr_"))
            return handleWhiteTooltip(msg);
        if(msg.startsWith("BlackPr_"))
            return handleBlackTooltip(msg);
        return true;
    }
}
