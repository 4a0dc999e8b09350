/*
 * Runs the match flow of one chess table on each client. It keeps both game clocks and the
 * per-move countdown, and moves the table between waiting (1) and playing (2). It also turns
 * results into ratings, sounds and status text, and reacts to messages from peers. Incoming
 * messages enter through dispatchMessage, which routes on an 8-character prefix such as "PlayMov_"
 * or "TimerUp_" to a handler; the handler updates this controller's fields and the shared
 * ChessGame window. Many handlers answer by broadcasting further prefixed messages, so the client
 * whose id equals the white id (blankName) sends out clocks, move logs and player announcements,
 * while a client marked locked follows as an observer. Each tick call counts as one second on the
 * running side's clock.
 */
package qnext.external.services.chess.render;

import java.awt.Color;
import java.awt.Point;
import java.lang.ref.WeakReference;
import java.util.StringTokenizer;

import qnext.external.services.chess.ChessGame;
import qnext.external.services.chess.GameSettings;
import qnext.external.services.chess.SoundPlayer;
import qnext.external.services.chess.board.game.MoveListController;
import qnext.external.services.chess.board.game.Piece;
import qnext.external.services.chess.board.game.PieceKind;
import qnext.external.services.chess.board.game.Square;
import qnext.external.services.chess.dialogs.CheckersChoiceDialog;
import qnext.external.services.chess.dialogs.ChoiceDialog;
import qnext.external.services.chess.engine.MoveAnalyzer;
import qnext.external.services.checkers.board.RatingCalculator;

/**
 * The player ids, labels and pending-player queue are static, so every GameController in the same
 * JVM shares them even though most code reaches them through this; per-table state such as clocks
 * and ready flags lives in instance fields.
 */
public class GameController
{
   /**
    * Values held in gameState; the methods below write and compare the literals 1 and 2 directly,
    * so changing these constants alone changes no behaviour.
    */
   public static final int STATE_WAITING = 1;
   public static final int STATE_PLAYING = 2;

   //
   // Default PC player name, used when the string table has no entry
   //
   public static String pcPlayerName = "PC_PLAYER";

   //
   // Rating assumed for the PC opponent
   //
   public static int defaultRating = 1000;

   //
   // White and black player ids and labels, and the players queued for the next game
   //
   public static String blankName = "";
   /**
    * secondaryName is the black id and blankName above is the white id; comparing blankName with
    * playerName is how each method decides whether this client plays white.
    */
   public static String secondaryName = "";
   public static String whiteLabel = "";
   public static String blackLabel = "";
   /**
    * Filled by addPlayer: pendingName and pendingExtra hold the first joiner's id and label,
    * pendingOpponent and pendingOpponentExtra the second's. handlePlayDone promotes them to the
    * seats, and clearState empties all four.
    */
   public static String pendingName = "";
   public static String pendingOpponent = "";
   public static String pendingExtra = "";
   public static String pendingOpponentExtra = "";

   //
   // User id and name of the local player
   //
   public static String playerName = "";
   public static String opponentName;

   /**
    * ready is set when an agreement arrives from the white id, opponentReady for any other sender;
    * both are cleared whenever a game ends or a new game is refused, and canSubmitMove needs both
    * unless playing the computer.
    */
   public boolean ready;
   public boolean opponentReady;
   public RatingCalculator ratingCalculator = null;

   public boolean pendingFlag;
   public boolean hasPending;
   /**
    * True while white's clock is counting: tick charges the running side, toggleClock flips it,
    * and endGame resets it to true so the next game starts with white.
    */
   public boolean clockRunning;

   /**
    * Set from whether playerName equals the white id, so it tells which side this client plays,
    * not whose move it is; isTurnConsistent combines it with clockRunning for that.
    */
   public boolean isMyTurn;
   /**
    * Records which way the board was last laid out: resetGame sets it true for a white or observer
    * view and false for a black view, then compares it with the new side to decide whether to
    * redraw.
    */
   public boolean boardDirty = true;
   /**
    * 1 while waiting between games, 2 while a game is in progress; tick only counts clocks in
    * state 2.
    */
   public int gameState;
   public SoundPlayer soundPlayer;
   public boolean canResign = true;
   /**
    * While opponentNameSet is true, tick lowers pendingDelay on each second of black's clock and
    * clears the flag once the delay is zero or below.
    */
   public boolean opponentNameSet = false;
   MoveAnalyzer moveAnalyzer;
   public int pendingDelay = 0;
   public int whiteRemaining; /* In seconds */
   public int blackRemaining; /* In seconds */
   /**
    * Seconds left for the current move; reloaded from the per-move setting by initClocks and
    * toggleClock, and only counted down when timed game and timed moves are both on.
    */
   public int moveCountdown;
   public boolean isComputerOpponent = true;
   /**
    * Set by a "PlDrawE_" message; while set, markBoardDirty stops raising the window's draw offer
    * flag. resetGame clears it.
    */
   public boolean awaitingReply = false;
   public String lastMove = "";
   ChessGame gameWindow;
   public ChoiceDialog drawDialog = null;
   public boolean awaitingNewGame = false;
   public ChoiceDialog messageDialog = null;
   public boolean pendingTakeBack = false;
   /**
    * Counted down by tick; when it drops from 1 to 0 the content panel is refreshed. resetGame
    * sets it to 2 after turning the board.
    */
   public int animationTicks = 0;
   public MessageList incomingMessages = null;
   public MessageList parkedMessages = null;
   public PlayerProfile whiteProfile = null;
   public PlayerProfile blackProfile = null;
   public boolean whiteTipShown = false;
   public boolean blackTipShown = false;

   /**
    * Builds the sound player, move analyzer, message lists, rating calculator and two empty
    * profiles from the window's settings. A negative variant is copied into the analyzer and turns
    * canResign off, which makes resign against the computer pick the loser from the running clock
    * instead of the sender's id.
    */
   public GameController(ChessGame gameWindow) {
      this.gameWindow = gameWindow;
      new WeakReference<>(this.soundPlayer = new SoundPlayer(this.gameWindow.settings.isSoundOn()));
      new WeakReference<>(this.moveAnalyzer = new MoveAnalyzer(this.gameWindow));
      this.moveAnalyzer.state = this.gameWindow.settings.getVariant();
      if (this.moveAnalyzer.state < 0) {
         this.canResign = false;
      }

      new WeakReference<>(this.incomingMessages = new MessageList());
      new WeakReference<>(this.parkedMessages = new MessageList());
      new WeakReference<>(this.ratingCalculator = new RatingCalculator());
      new WeakReference<>(this.whiteProfile = new PlayerProfile(null));
      new WeakReference<>(this.blackProfile = new PlayerProfile(null));
   }

   /**
    * Prepares the waiting state: a timed game gets the configured minutes as seconds on both
    * clocks (5 minutes gives 300), an untimed one gets zero. gameState stays 1, so tick does not
    * count down until startGame or startMyTurn switches to 2.
    */
   public void initClocks() {
      if (this.gameWindow.settings.isTimedGame()) {
         this.whiteRemaining = this.gameWindow.settings.getGameTime() * 60;
         this.blackRemaining = this.gameWindow.settings.getGameTime() * 60;
      } else {
         this.whiteRemaining = 0;
         this.blackRemaining = 0;
      }

      this.moveCountdown = this.gameWindow.settings.getTimeMoves();
      this.clockRunning = true;
      this.isMyTurn = true;
      this.gameState = 1;
   }

   /**
    * Unlike initClocks, takes the clock value already in seconds and enters the playing state;
    * resetGame passes minutes times 60.
    */
   public void startGame(int seconds) {
      if (this.gameWindow.settings.isTimedGame()) {
         this.whiteRemaining = seconds;
         this.blackRemaining = seconds;
      } else {
         this.whiteRemaining = 0;
         this.blackRemaining = 0;
      }

      // The local player is white exactly when its id matches the white id; observers and black
      // get false.
      if (this.playerName.compareTo(this.blankName) == 0) {
         this.isMyTurn = true;
      } else {
         this.isMyTurn = false;
      }

      this.clockRunning = true;
      this.gameState = 2;
   }

   public void setWaiting() {
      this.gameState = 1;
   }

   public int getGameState() {
      return this.gameState;
   }

   public int getStatus() {
      return this.gameState;
   }

   public boolean isClockRunning() {
      return this.clockRunning;
   }

   /**
    * Hands the move to the other side: flips which clock runs, shows turnImages[0] for white's
    * turn or turnImages[1] for black's, and gives the new mover a fresh per-move countdown.
    */
   public void toggleClock() {
      this.clockRunning = !this.clockRunning;
      if (this.isClockRunning()) {
         this.gameWindow.turnImages[0].setVisible(true);
         this.gameWindow.turnImages[1].setVisible(false);
      } else {
         this.gameWindow.turnImages[1].setVisible(true);
         this.gameWindow.turnImages[0].setVisible(false);
      }

      this.moveCountdown = this.gameWindow.settings.getTimeMoves();
   }

   public String getPlayerName() {
      return playerName;
   }

   public String getOpponentName() {
      return opponentName;
   }

   /**
    * Returns blackLabel when this client is white and whiteLabel otherwise, so a white client gets
    * the other side's label.
    */
   public String getPlayerLabel() {
      return this.playerName.compareTo(this.blankName) == 0?blackLabel:whiteLabel;
   }

   public void setPlayerName(String name) {
      playerName = name;
   }

   public void setOpponentName(String name) {
      opponentName = name;
   }

   /**
    * Sets the white player's id (blankName); handlePlayDone and handleObserverUpdate feed it from
    * pendingName.
    */
   public void setNoName(String name) {
      this.blankName = name;
   }

   public void setWhiteLabel(String label) {
      whiteLabel = label;
   }

   public String getWhiteLabel() {
      return whiteLabel;
   }

   public void setSecondaryName(String name) {
      this.secondaryName = name;
   }

   public void setBlackLabel(String label) {
      blackLabel = label;
   }

   public String getBlackLabel() {
      return blackLabel;
   }

   public String getBlankName() {
      return this.blankName;
   }

   public String getSecondaryName() {
      return this.secondaryName;
   }

   /**
    * True when the running clock belongs to this client's side: a white client while white's clock
    * runs, or any other client while black's clock runs.
    */
   public boolean isTurnConsistent() {
      return this.isMyTurn && this.clockRunning || !this.isMyTurn && !this.clockRunning;
   }

   public boolean isMyTurnNow() {
      return this.isMyTurn;
   }

   /**
    * Advances the game by one second: ticks the zone times in the profile snapshot, resets both
    * time labels to black text and runs the animation countdown. While playing it also charges the
    * running side, handles the per-move countdown and ends the game when a timed clock reaches
    * zero. The labels are rewritten from the clocks on every call, even while waiting.
    */
   public void tick() {
      this.gameWindow.profiles.snapshot.gameZoneTime.tick();
      this.gameWindow.profiles.snapshot.chessZoneTime.tick();
      this.gameWindow.whiteTimeLabel.setForeground(Color.black);
      this.gameWindow.blackTimeLabel.setForeground(Color.black);
      if (this.animationTicks > 0) {
         --this.animationTicks;
         if (this.animationTicks == 0) {
            this.gameWindow.contentPanel.updateUI();
         }
      }

      if (this.gameState == 2) {
         if (this.isClockRunning()) {
            if (this.gameWindow.settings.isTimedGame()) {
               --this.whiteRemaining;
            }
         } else {
            if (this.gameWindow.settings.isTimedGame()) {
               --this.blackRemaining;
            }

            // The delay only runs while black's clock is running.
            if (this.opponentNameSet) {
               --this.pendingDelay;
            }

            if (this.pendingDelay <= 0) {
               this.opponentNameSet = false;
            }
         }

         // Per-move counting needs both the timed game and timed moves settings switched on.
         if (this.gameWindow.settings.isTimedGame() && this.gameWindow.settings.isTimedMoves()) {
            --this.moveCountdown;
            if (this.moveCountdown < 0) {
               if (this.isClockRunning()) {
                  ++this.blackRemaining;
               } else {
                  ++this.whiteRemaining;
               }
            }
         }

         // Both checks run on every tick, so if both clocks are at zero the 0-1 result is recorded
         // last.
         if (this.gameWindow.settings.isTimedGame()) {
            if (this.blackRemaining <= 0) {
               this.endGame("1-0 (White wins on time)");
            }

            if (this.whiteRemaining <= 0) {
               this.endGame("0-1 (Black wins on time)");
            }
         }
      }

      this.gameWindow.whiteTimeLabel.setText(this.formatTime(true));
      this.gameWindow.blackTimeLabel.setText(this.formatTime(false));
   }

   /** Formats the remaining time of one side as hh:mm:ss. */
   public String formatTime(boolean white) {
      int seconds;
      if (white) {
         seconds = this.whiteRemaining;
      } else {
         seconds = this.blackRemaining;
      }

      // Splits seconds into parts: 3725 gives 1 hour, 62 - 60 = 2 minutes and 3725 - 120 - 3600 =
      // 5 seconds, printed as "01:02:05". The text is eight characters wide only while hours stay
      // below 100, and parseClocks relies on that fixed width.
      int hours = seconds / 3600;
      int minutes = seconds / 60 - hours * 60;
      String hourText = Integer.toString(hours, 10);
      String minuteText = Integer.toString(minutes, 10);
      String secondText = Integer.toString(seconds - minutes * 60 - hours * 3600);
      if (hourText.length() < 2) {
         hourText = (new StringBuffer()).append("0").append(hourText).toString();
      }

      if (minuteText.length() < 2) {
         minuteText = (new StringBuffer()).append("0").append(minuteText).toString();
      }

      if (secondText.length() < 2) {
         secondText = (new StringBuffer()).append("0").append(secondText).toString();
      }

      return (new StringBuffer()).append(hourText).append(":").append(minuteText).append(":").append(secondText).toString();
   }

   /** Reads both clocks from two concatenated hh:mm:ss values. */
   public void parseClocks(String clocks) {
      // Fixed layout: white's hh:mm:ss in characters 0 to 7 and black's in 8 to 15, with the
      // separators at 2, 5, 10 and 13 skipped, matching two formatTime results joined.
      // "00:05:0000:04:30" sets white to 300 and black to 270 seconds. Shorter input is ignored; a
      // non-digit field makes Integer.parseInt throw NumberFormatException.
      if (clocks.length() < 16) {
         return;
      }

      String whiteHours = clocks.substring(0, 2);
      String whiteMinutes = clocks.substring(3, 5);
      String whiteSeconds = clocks.substring(6, 8);
      String blackHours = clocks.substring(8, 10);
      String blackMinutes = clocks.substring(11, 13);
      String blackSeconds = clocks.substring(14, 16);
      this.whiteRemaining = Integer.parseInt(whiteHours) * 3600 + Integer.parseInt(whiteMinutes) * 60 + Integer.parseInt(whiteSeconds);
      this.blackRemaining = Integer.parseInt(blackHours) * 3600 + Integer.parseInt(blackMinutes) * 60 + Integer.parseInt(blackSeconds);
   }

   /**
    * True only for the five exact draw strings; the comparison is exact, so any other spelling
    * counts as no draw.
    */
   public boolean isDrawResult(String result) {
      return result.compareTo("Draw (50 moves)") != 0 && result.compareTo("Draw (By agreement)") != 0 && result.compareTo("Draw (Material)") != 0 && result.compareTo("Draw (Repetition)") != 0 && result.compareTo("Draw (Stalemate)") != 0?false:true;
   }

   /**
    * True only for the three white-win strings; black wins and draws both give false, so callers
    * check isDrawResult first.
    */
   public boolean isWinResult(String result) {
      return result.compareTo("1-0 (Checkmate)") != 0 && result.compareTo("1-0 (White wins on time)") != 0 && result.compareTo("1-0 (Black Resigned)") != 0?false:true;
   }

   /**
    * Settles ratings after a game: reads both profile ratings (black fixed at defaultRating
    * against the computer), scores white 100, 50 or 0 against black and black the reverse, and
    * writes the new values back. Observers (window locked) change nothing. With playerLeft set it
    * acts only during play and scores this client's side as the loser unless the recorded result
    * is a draw.
    */
   public void updateMoveScores(boolean playerLeft) {
      if (!this.gameWindow.locked) {
         if (!playerLeft || this.gameState == 2) {
            int whiteRating = this.whiteProfile.getChessRating();
            int blackRating = this.blackProfile.getChessRating();
            if (this.isComputerOpponent) {
               blackRating = defaultRating;
            }

            String result = this.gameWindow.moveList.getModel().getResult();
            boolean whiteWins = this.isWinResult(result);
            boolean draw = this.isDrawResult(result);
            if (playerLeft) {
               if (this.isMyTurnNow()) {
                  whiteWins = false;
               } else {
                  whiteWins = true;
               }
            }

            int newWhiteRating;
            int newBlackRating;
            if (draw) {
               newWhiteRating = this.ratingCalculator.newRating(whiteRating, blackRating, 50);
               newBlackRating = this.ratingCalculator.newRating(blackRating, whiteRating, 50);
            } else if (whiteWins) {
               newWhiteRating = this.ratingCalculator.newRating(whiteRating, blackRating, 100);
               newBlackRating = this.ratingCalculator.newRating(blackRating, whiteRating, 0);
            } else {
               newWhiteRating = this.ratingCalculator.newRating(whiteRating, blackRating, 0);
               newBlackRating = this.ratingCalculator.newRating(blackRating, whiteRating, 100);
            }

            this.whiteProfile.setChessRating(newWhiteRating);
            if (!this.isComputerOpponent) {
               this.blackProfile.setChessRating(newBlackRating);
            }

            // The profile snapshot keeps this client's own rating: white's new value on the white
            // client, black's on a black client facing a human.
            if (this.isMyTurnNow()) {
               this.gameWindow.profiles.snapshot.setChessRating(newWhiteRating);
            } else if (!this.isComputerOpponent) {
               this.gameWindow.profiles.snapshot.setChessRating(newBlackRating);
            }

            // updateTimeLabel rewrites the name labels with the new ratings; black's label keeps
            // the computer name when facing the computer.
            this.updateTimeLabel(true);
            if (!this.isComputerOpponent) {
               this.updateTimeLabel(false);
            }
         }
      }
   }

   /**
    * Stops the game and records the result. onTimeUp first sends the final clocks and move log
    * from the white client, then both turn markers are hidden and the table returns to waiting
    * with both ready flags cleared. The result is written to the move list before
    * updateResultStatus and updateMoveScores read it back.
    */
   public void endGame(String result) {
      this.onTimeUp();
      this.gameWindow.turnImages[0].setVisible(false);
      this.gameWindow.turnImages[1].setVisible(false);
      this.gameState = 1;
      this.ready = false;
      this.opponentReady = false;
      this.gameWindow.moveList.getModel().setResult(result, "");
      if (!this.gameWindow.locked) {
         this.setButtonStates(true, false, false);
      }

      this.updateResultStatus();
      this.updateMoveScores(false);
      this.broadcastPlayerInfo();
      this.clockRunning = true;
      this.pendingTakeBack = false;
      this.awaitingNewGame = false;
   }

   /**
    * Column 0 of each buttonIcons row is the enabled look and column 2 the disabled one; rows 0, 1
    * and 2 belong to the new game, draw and exit labels.
    */
   public void setButtonStates(boolean newGameEnabled, boolean drawEnabled, boolean resignEnabled) {
      this.gameWindow.newGameLabel.setEnabled(newGameEnabled);
      this.gameWindow.drawnLabel.setEnabled(drawEnabled);
      this.gameWindow.exitLabel.setEnabled(resignEnabled);
      if (newGameEnabled) {
         this.gameWindow.newGameLabel.setIcon(this.gameWindow.buttonIcons[0][0]);
      } else {
         this.gameWindow.newGameLabel.setIcon(this.gameWindow.buttonIcons[0][2]);
      }

      if (drawEnabled) {
         this.gameWindow.drawnLabel.setIcon(this.gameWindow.buttonIcons[1][0]);
      } else {
         this.gameWindow.drawnLabel.setIcon(this.gameWindow.buttonIcons[1][2]);
      }

      if (resignEnabled) {
         this.gameWindow.exitLabel.setIcon(this.gameWindow.buttonIcons[2][0]);
      } else {
         this.gameWindow.exitLabel.setIcon(this.gameWindow.buttonIcons[2][2]);
      }

   }

   /**
    * Shows who declined the new game; only a non-observer gets its new game button back.
    */
   public void showCancelNewGame(String playerLabel) {
      this.gameWindow.statusLabel.setText((new StringBuffer()).append(playerLabel).append(" ").append(this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_CANCEL_NEW_GAME")).toString());
      if (!this.gameWindow.locked) {
         this.setButtonStates(true, false, false);
      }

   }

   /**
    * Ends a running game with a loss for the resigning side, which is normally found by comparing
    * playerId with the white id. Against the computer with canResign off, the loser is the side
    * whose clock is running. Returns the table to waiting in every case, so callers can test
    * getGameState afterwards.
    */
   public boolean resign(String playerId) {
      if (this.gameState == 2) {
         if (this.isComputerOpponent && !this.canResign) {
            if (this.isClockRunning()) {
               this.endGame("0-1 (White Resigned)");
            } else {
               this.endGame("1-0 (Black Resigned)");
            }
         } else if (this.getBlankName().compareTo(playerId) == 0) {
            this.endGame("0-1 (White Resigned)");
         } else {
            this.endGame("1-0 (Black Resigned)");
         }
      }

      // Repeats endGame's reset, so a resign while waiting still clears the ready flags and
      // buttons.
      this.gameState = 1;
      this.ready = false;
      this.opponentReady = false;
      if (!this.gameWindow.locked) {
         this.setButtonStates(true, false, false);
      }

      this.broadcastPlayerInfo();
      return true;
   }

   /**
    * Only the white client announces the queued opponent, as "BlaName_" followed by id, comma and
    * label; other clients send nothing, and so does the white client when the queue has no
    * opponent.
    */
   public void broadcastPlayerInfo() {
      if (this.getBlankName().compareTo(this.getPlayerName()) != 0) {
         return;
      }

      if (pendingOpponent != "") {
         String message = (new StringBuffer()).append("BlaName_").append(pendingOpponent).append(",").append(pendingOpponentExtra).toString();
         this.gameWindow.broadcaster.broadcast(message);
      }

   }

   /**
    * Shows the status for the current move; any result other than the two side-to-move strings is
    * final and ends the game. A null move text leaves everything unchanged.
    */
   public void showMoveStatus(MoveListController moveList, boolean silent) {
      String moveText = moveList.getMoveText();
      if (moveText != null) {
         String status = this.describeResult(moveText);
         this.gameWindow.statusLabel.setText(status);
         if (moveList.getModel().getResult().compareTo("White to move") != 0 && moveList.getModel().getResult().compareTo("Black to move") != 0) {
            this.endGame(moveList.getModel().getResult());
         }
      }
   }

   /**
    * Marks kings on the 3D board only, checking all 64 squares. Colour 1 maps to row 0 of
    * resultIcons and any other colour to row 1. With both flags set both kings get column 0; with
    * one flag only that side's king gets column 1; with neither nothing changes.
    */
   public void highlightSquares(boolean highlightWhite, boolean highlightBlack) {
      for(int file = 0; file < 8; ++file) {
         for(int rank = 0; rank < 8; ++rank) {
            Piece piece = this.gameWindow.boardState.getGame().getTurn().typeAt(Square.squareAt(file, rank));
            int side;
            if (piece.getColor() == 1) {
               side = 0;
            } else {
               side = 1;
            }

            if (piece.getKind() == PieceKind.king) {
               if (highlightWhite && highlightBlack) {
                  if (!this.gameWindow.is2D) {
                     this.gameWindow.boardView.squareImages[file][rank].setIcon(this.gameWindow.boardView.resultIcons[side][0]);
                  }
               } else if (highlightWhite && side == 0) {
                  if (!this.gameWindow.is2D) {
                     this.gameWindow.boardView.squareImages[file][rank].setIcon(this.gameWindow.boardView.resultIcons[side][1]);
                  }
               } else if (highlightBlack && side == 1 && !this.gameWindow.is2D) {
                  this.gameWindow.boardView.squareImages[file][rank].setIcon(this.gameWindow.boardView.resultIcons[side][1]);
               }
            }
         }
      }

   }

   /**
    * Enters play. A participant (observing false) gets draw and resign enabled and new game
    * disabled, cut to resign only against the computer; observers keep their buttons. isMyTurn is
    * reset from the white id, and the status starts at white to move.
    */
   public void startMyTurn(boolean observing) {
      if (!observing) {
         this.setButtonStates(false, true, true);
         this.gameWindow.skipAllowed = false;
      }

      if (this.playerName.compareTo(this.getBlankName()) == 0) {
         this.isMyTurn = true;
      } else {
         this.isMyTurn = false;
      }

      if (this.isComputerOpponent && !observing) {
         this.setButtonStates(false, false, true);
      }

      this.gameState = 2;
      this.gameWindow.statusLabel.setText(this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_WHITE_TO_MOVE"));
   }

   /**
    * Starts a fresh game on this client: sets buttons and turn markers, restarts the clocks from
    * the settings, and turns the board to this client's side, which is black only for a
    * participating black player. The board is redrawn only when that side differs from the one
    * recorded in boardDirty. Example: boardDirty true (white view) and this client now black gives
    * sideChanged, blackSide true and boardDirty false.
    */
   public void resetGame() {
      boolean sideChanged = false;
      this.startMyTurn(this.gameWindow.locked);
      this.gameWindow.turnImages[0].setVisible(true);
      this.gameWindow.turnImages[1].setVisible(false);
      this.gameWindow.playerAvatar.setVisible(false);
      this.gameWindow.selecting = false;
      this.awaitingReply = false;
      this.startGame(this.gameWindow.settings.getGameTime() * 60);
      if ((this.isMyTurnNow() || this.gameWindow.locked) && !this.boardDirty) {
         sideChanged = true;
      }

      if (!this.gameWindow.locked && !this.isMyTurnNow() && this.boardDirty) {
         sideChanged = true;
      }

      if (!this.isMyTurnNow() && !this.gameWindow.locked) {
         this.gameWindow.blackSide = true;
         this.boardDirty = false;
      } else {
         this.gameWindow.blackSide = false;
         this.boardDirty = true;
      }

      this.gameWindow.refreshState();
      if (sideChanged) {
         this.gameWindow.boardDirty = true;
         this.gameWindow.redrawBoard();
      }

      this.gameWindow.markMoves();
      if (sideChanged) {
         // Two ticks later, tick refreshes the content panel after the redraw.
         this.animationTicks = 2;
      }

      this.gameWindow.lastSentMove = "";
      this.gameWindow.refreshObservers();
      if (!this.gameWindow.is2D) {
         this.gameWindow.boardView.markerImages[0].setVisible(false);
      } else {
         this.gameWindow.boardView2D.sideIndicators[0].setVisible(false);
      }

      // startMyTurn has just cleared skipAllowed for participants, so only an observer whose
      // skipAllowed is still set misses the start sound.
      if (!this.gameWindow.skipAllowed) {
         this.soundPlayer.playGameStart();
      }

      this.pendingTakeBack = false;
      this.awaitingNewGame = false;
      this.gameWindow.needsMoveRefresh = true;
   }

   /**
    * Maps each fixed result string to its string-table text by exact match; an unknown string
    * yields an empty status.
    */
   public String describeResult(String result) {
      String noMatch = "";
      return result.compareTo("No Result") == 0?this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_NO_RESULT"):(result.compareTo("Suspended") == 0?this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_SUSPENDED"):(result.compareTo("Aborted") == 0?this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_ABORTED"):(result.compareTo("White to move") == 0?this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_WHITE_TO_MOVE"):(result.compareTo("Black to move") == 0?this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_BLACK_TO_MOVE"):(result.compareTo("1-0 (Checkmate)") == 0?this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_10_CHECKMATE"):(result.compareTo("1-0 (White wins on time)") == 0?this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_WHITE_WIN_ON_TIME"):(result.compareTo("0-1 (Black wins on time)") == 0?this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_BLACK_WIN_ON_TIME"):(result.compareTo("1-0 (Black Resigned)") == 0?this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_BLACK_RESIGNED"):(result.compareTo("0-1 (Checkmate)") == 0?this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_01_CHECKMATE"):(result.compareTo("0-1 (White Resigned)") == 0?this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_WHITE_RESIGNED"):(result.compareTo("0-1 (White Resigned)") == 0?this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_WHITE_RESIGNED"):(result.compareTo("0-1 (Black wins on time)") == 0?this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_BLACK_WIN_ON_TIME"):(result.compareTo("Draw (Repetition)") == 0?this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_DRAW_REPETITION"):(result.compareTo("Draw (50 moves)") == 0?this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_DRAW_50_MOVES"):(result.compareTo("Draw (Stalemate)") == 0?this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_DRAW_STALEMATE"):(result.compareTo("Draw (By agreement)") == 0?this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_DRAW_BY_AGREEMENT"):(result.compareTo("Draw (Material)") == 0?this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_DRAW_MATERIAL"):noMatch)))))))))))))))));
   }

   /**
    * Shows the result text and plays a sound: the draw sound for the five draw results, otherwise
    * win or lose by whether the result favours this client's side. The white client wins on a 1-0
    * result and every other client on 0-1, so a non-draw such as "No Result" plays the lose sound.
    */
   public void updateResultStatus() {
      String result = this.gameWindow.moveList.getModel().getResult();
      String status = this.describeResult(this.gameWindow.moveList.getModel().getResult());
      this.gameWindow.statusLabel.setText(status);
      this.gameWindow.markMoves();
      if (result.compareTo("Draw (50 moves)") == 0 || result.compareTo("Draw (By agreement)") == 0 || result.compareTo("Draw (Material)") == 0 || result.compareTo("Draw (Repetition)") == 0 || result.compareTo("Draw (Stalemate)") == 0) {
         this.soundPlayer.playDraw();
         return;
      }

      if (this.isMyTurnNow()) {
         if (result.compareTo("1-0 (Checkmate)") != 0 && result.compareTo("1-0 (White wins on time)") != 0 && result.compareTo("1-0 (Black Resigned)") != 0) {
            this.soundPlayer.playLose();
         } else {
            this.soundPlayer.playWin();
         }
      } else if (result.compareTo("0-1 (Checkmate)") != 0 && result.compareTo("0-1 (Black wins on time)") != 0 && result.compareTo("0-1 (White Resigned)") != 0) {
         this.soundPlayer.playLose();
      } else {
         this.soundPlayer.playWin();
      }

   }

   /**
    * Hides any open draw, message or properties dialog and clears the new game and take back
    * flags; handlePlayDone calls it when a seat changes hands.
    */
   public void clearPendingOffers() {
      if (this.drawDialog != null) {
         this.drawDialog.hideDialog();
      }

      if (this.messageDialog != null) {
         this.messageDialog.hideDialog();
      }

      if (this.gameWindow.propertiesDialog != null) {
         this.gameWindow.propertiesDialog.hideDialog();
      }

      this.awaitingNewGame = false;
      this.pendingTakeBack = false;
   }

   /** Starts the animation of a move given as four digits: from file, from rank, to file, to rank. */
   public boolean movePiece(String move) {
      // Returns true when no animation starts (not playing, move too short or off the board) and
      // false once startAnimation runs; handlePlayMove passes this back to dispatchMessage.
      if (this.getGameState() != 2) {
         return true;
      } else if (move.length() < 4) {
         return true;
      } else {
         // Only the first four characters count, one digit each: "1214" moves from file 1, rank 2
         // to file 1, rank 4. A non-digit makes parseInt throw; digits 8 and 9 are refused by
         // isOnBoard.
         byte fromFile = (byte)Integer.parseInt(move.substring(0, 1), 10);
         byte fromRank = (byte)Integer.parseInt(move.substring(1, 2), 10);
         byte toFile = (byte)Integer.parseInt(move.substring(2, 3), 10);
         byte toRank = (byte)Integer.parseInt(move.substring(3, 4), 10);
         if (!isOnBoard(fromFile) || !isOnBoard(fromRank) || !isOnBoard(toFile) || !isOnBoard(toRank)) {
            return true;
         }

         Point start;
         Point end;
         // The 3D view uses the square images' positions. The 2D view starts from the piece label
         // and adds the distance between the two highlight cells, so the end point keeps the
         // piece's offset within its cell.
         if (!this.gameWindow.is2D) {
            start = this.gameWindow.boardView.squareImages[fromFile][fromRank].getLocation();
            end = this.gameWindow.boardView.squareImages[toFile][toRank].getLocation();
         } else {
            start = this.gameWindow.boardView2D.squares[fromFile][fromRank].getLocation();
            Point fromSquare = this.gameWindow.boardView2D.highlights[fromFile][fromRank].getLocation();
            Point toSquare = this.gameWindow.boardView2D.highlights[toFile][toRank].getLocation();
            end = new Point();
            end.x = start.x + toSquare.x - fromSquare.x;
            end.y = start.y + toSquare.y - fromSquare.y;
         }

         // The path is split into six equal steps by integer division: from x 100 to x 160 gives
         // deltaX -60, stepX -10 and points 100, 110 up to 160. stepPoints must hold at least
         // seven entries.
         int deltaX = start.x - end.x;
         int deltaY = start.y - end.y;
         int stepX = deltaX / 6;
         int stepY = deltaY / 6;
         this.gameWindow.stepPoints[0] = start;

         for(byte step = 1; step <= 6; ++step) {
            this.gameWindow.stepPoints[step].x = this.gameWindow.stepPoints[step - 1].x - stepX;
            this.gameWindow.stepPoints[step].y = this.gameWindow.stepPoints[step - 1].y - stepY;
         }

         this.gameWindow.stepPoints[5].x = end.x;
         this.gameWindow.stepPoints[5].y = end.y;
         // The piece on the source square is hidden, and a marker label takes its icon and size at
         // the start point so the animation can move it along stepPoints.
         if (!this.gameWindow.is2D) {
            this.gameWindow.boardView.squareImages[fromFile][fromRank].setVisible(false);
            this.gameWindow.boardView.markerImages[0].setLocation(start);
            this.gameWindow.boardView.markerImages[0].setSize(this.gameWindow.boardView.squareImages[fromFile][fromRank].getSize());
            this.gameWindow.boardView.markerImages[0].setIcon(this.gameWindow.boardView.squareImages[fromFile][fromRank].getIcon());
            this.gameWindow.boardView.markerImages[0].setVisible(true);
         } else {
            this.gameWindow.boardView2D.squares[fromFile][fromRank].setVisible(false);
            this.gameWindow.boardView2D.sideIndicators[0].setLocation(start);
            this.gameWindow.boardView2D.sideIndicators[0].setSize(this.gameWindow.boardView2D.squares[fromFile][fromRank].getSize());
            this.gameWindow.boardView2D.sideIndicators[0].setIcon(this.gameWindow.boardView2D.squares[fromFile][fromRank].getIcon());
            this.gameWindow.boardView2D.sideIndicators[0].setVisible(true);
         }

         this.gameWindow.startAnimation();
         return false;
      }
   }

   /**
    * Board files and ranks run from 0 to 7.
    */
   private static boolean isOnBoard(int index) {
      return index >= 0 && index < 8;
   }

   /** Applies each move of a list whose entries are terminated by "_". */
   public void applyMoveList(String moves) {
      String move = "_";
      int start = 0;

      // Takes the text up to each next "_" and applies it with false as second argument:
      // "1214_5254_" applies "1214" then "5254". Text after the last "_" is not applied, and a
      // string with no "_" applies nothing.
      while (move != "") {
         int end = moves.indexOf("_", start);
         if (end < 0) {
            break;
         }

         move = moves.substring(start, end);
         this.gameWindow.applyMove(move, false);
         start = end + 1;
      }

   }

   /**
    * Rebuilds a game from an 8-character prefix and a payload holding the settings code length,
    * "_", the code, 16 clock characters and a "_"-terminated move list. For example
    * "10_ABCDEFGHIJ00:05:0000:04:301214_" loads the ten-character code, sets the clocks to 300 and
    * 270 seconds, applies 1214 and marks the game playing.
    */
   public void restoreGame(String message) {
      String payload = message.substring(8, message.length());
      if (payload.length() < 6) {
         return;
      }

      int separator = payload.indexOf("_", 0);
      if (separator < 0) {
         return;
      }

      // The code must fit with the 16 clock characters still after it, or nothing is restored; a
      // non-numeric length makes parseInt throw.
      int codeLength = Integer.parseInt(payload.substring(0, separator), 10);
      if (codeLength < 0 || codeLength > payload.length() - separator - 1 - 16) {
         return;
      }
      String code = payload.substring(separator + 1, separator + codeLength + 1);
      this.gameWindow.settings.loadCode(code);
      this.parseClocks(payload.substring(separator + codeLength + 1, separator + codeLength + 1 + 16));
      this.applyMoveList(payload.substring(separator + codeLength + 1 + 16, payload.length()));
      this.gameState = 2;
   }

   /**
    * A move may go out only while playing, after this side agreed, after the opponent agreed
    * unless it is the computer, and while the running clock is this client's side or the opponent
    * is the computer.
    */
   public boolean canSubmitMove() {
      if (this.getGameState() != 2) {
         return false;
      } else if (!this.ready) {
         return false;
      } else if (!this.opponentReady && !this.isComputerOpponent) {
         return false;
      } else {
         return this.isTurnConsistent() || this.isComputerOpponent;
      }
   }

   /**
    * On the white client, broadcasts "TimerUp_" with both hh:mm:ss clocks and the move countdown,
    * then the whole move log as "AllMove_"; other clients send nothing. Returns true either way.
    * Reached from endGame and from a "TimerSH_" request.
    */
   public boolean onTimeUp() {
      if (this.getBlankName().compareTo(this.getPlayerName()) != 0) {
         return true;
      } else {
         String countdown = Integer.toString(this.moveCountdown, 10);
         String timerMessage = (new StringBuffer()).append("TimerUp_").append(this.formatTime(true)).append(this.formatTime(false)).append(countdown).toString();
         this.gameWindow.broadcaster.broadcast(timerMessage);
         String movesMessage = (new StringBuffer()).append("AllMove_").append(this.gameWindow.moveLog).toString();
         this.gameWindow.broadcaster.broadcast(movesMessage);
         return true;
      }
   }

   /**
    * Reads a "TimerUp_" message as onTimeUp writes it: the first 16 payload characters are the two
    * clocks and the rest is the per-move countdown.
    */
   boolean applyTimeSync(String message) {
      String payload = message.substring(8, message.length());
      if (payload.length() < 16) {
         return true;
      }
      this.moveCountdown = Integer.parseInt(payload.substring(16, payload.length()));
      this.parseClocks(payload.substring(0, 16));
      return true;
   }

   /**
    * Empties the pending player queue, leaves observer mode and forgets all observers.
    */
   boolean clearState() {
      pendingOpponent = "";
      pendingName = "";
      pendingExtra = "";
      pendingOpponentExtra = "";
      this.gameWindow.locked = false;
      this.gameWindow.observerMap.clear();
      return true;
   }

   /**
    * Runs for an observer that has not yet synced (skipAllowed and locked both set). If no game
    * runs here it first starts one with the pending white player. It then restores the shared
    * state from the message, marks itself synced and asks the white client with "TimerSH_" for
    * fresh clocks and moves.
    */
   boolean handleObserverUpdate(String message) {
      if (!this.gameWindow.skipAllowed) {
         return true;
      } else if (!this.gameWindow.locked) {
         return true;
      } else {
         if (this.getGameState() != 2) {
            this.gameWindow.initState();
            this.resetGame();
            this.setWhiteLabel(pendingExtra);
            this.setNoName(pendingName);
         }

         this.restoreGame(message);
         this.gameWindow.skipAllowed = false;
         this.gameWindow.broadcaster.broadcast("TimerSH_");
         return true;
      }
   }

   /**
    * Stores the local player's id from a "MyUID___" message and, unless observing, enables the new
    * game button.
    */
   boolean setMyUid(String uid) {
      if (!this.gameWindow.locked) {
         this.gameWindow.newGameLabel.setEnabled(true);
      }

      this.setPlayerName(uid);
      return true;
   }

   /**
    * From a "MyName__" message the name goes into opponentName; the new game button is enabled
    * unless observing.
    */
   boolean setMyName(String name) {
      if (!this.gameWindow.locked) {
         this.gameWindow.newGameLabel.setEnabled(true);
      }

      this.setOpponentName(name);
      return true;
   }

   /**
    * A "PlDrawC_" from another player raises the window's draw offer flag through markBoardDirty
    * on a non-observer client; the client's own message is ignored.
    */
   boolean handleDrawCancel(String playerId) {
      if (!this.gameWindow.locked && this.getPlayerName().compareTo(playerId) != 0) {
         this.markBoardDirty();
      }

      return true;
   }

   /**
    * Records a draw by agreement and ends the game, which also scores it and plays the draw sound.
    */
   boolean acceptDraw() {
      this.gameWindow.moveList.getModel().setResult("Draw (By agreement)", "");
      this.endGame("Draw (By agreement)");
      return true;
   }

   /**
    * Names the refusing player by label (black's if the id is black's, white's otherwise) and
    * drops both ready flags.
    */
   boolean handleNewGameCancel(String playerId) {
      String label = "";
      if (playerId.compareTo(this.getSecondaryName()) == 0) {
         label = this.getBlackLabel();
      } else {
         label = this.getWhiteLabel();
      }

      this.ready = false;
      this.opponentReady = false;
      this.showCancelNewGame(label);
      return true;
   }

   /**
    * Takes white's profile from a "WhitePr_" message: parses it, shows the rating in the name
    * label, puts the summary in the tooltip and resets whiteTipShown.
    */
   boolean handleWhiteTimeUpdate(String message) {
      String payload = message.substring(8, message.length());
      this.whiteProfile.parse(payload);
      this.updateTimeLabel(true);
      this.gameWindow.whiteNameLabel.setToolTipText(this.whiteProfile.getSummary());
      this.whiteTipShown = false;
      return true;
   }

   /**
    * Same steps for a "BlackPr_" message, using black's profile, label and tooltip.
    */
   boolean handleBlackTimeUpdate(String message) {
      String payload = message.substring(8, message.length());
      this.blackProfile.parse(payload);
      this.updateTimeLabel(false);
      this.gameWindow.blackNameLabel.setToolTipText(this.blackProfile.getSummary());
      this.blackTipShown = false;
      return true;
   }

   /**
    * Counts a new game agreement only while waiting: one from the white id sets ready, any other
    * sets opponentReady. The opponent is the computer when the black id equals the string-table PC
    * name, or pcPlayerName when the table has none. The game starts once both agreed, or at once
    * against the computer.
    */
   boolean handleNewGameAgree(String playerId) {
      if (this.gameState != 1) {
         return true;
      } else {
         if (this.getBlankName().compareTo(playerId) == 0) {
            this.ready = true;
         } else {
            this.opponentReady = true;
         }

         String pcName = this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_PC_PLAYER");
         if (pcName == null) {
            pcName = pcPlayerName;
         }

         if (this.getSecondaryName().compareTo(pcName) == 0) {
            this.isComputerOpponent = true;
            this.gameWindow.blackNameLabel.setText(pcName);
         } else {
            this.isComputerOpponent = false;
         }

         if (this.getPlayerName().compareTo(playerId) == 0) {
            this.gameWindow.newGameLabel.setEnabled(false);
            this.gameWindow.statusLabel.setText(this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_WAITING_FOR_OPPONENT"));
         }

         if (this.ready && this.opponentReady || this.isComputerOpponent) {
            this.gameWindow.initState();
            this.resetGame();
            this.gameWindow.skipAllowed = false;
         }

         return true;
      }
   }

   /**
    * Queues joiners: the first becomes pendingName with its label; the second fills
    * pendingOpponent and, like every later joiner, enters observerMap. Joins A, B, C give A as
    * pending white, B as pending opponent, and B and C as observers. A local id entering
    * observerMap puts this client in observer mode.
    */
   boolean addPlayer(String playerId, String label) {
      if (pendingName == "") {
         pendingName = playerId;
         pendingExtra = label;
      } else {
         if (pendingOpponent == "") {
            pendingOpponent = playerId;
            pendingOpponentExtra = label;
         }

         this.gameWindow.observerMap.put(playerId, label);
         this.gameWindow.needToNotifyGameState = true;
         if (this.getPlayerName().compareTo(playerId) == 0) {
            this.gameWindow.locked = true;
         }
      }

      return true;
   }

   /**
    * Writes "label (rating)" into white's or black's name label, for example "White (1012)"; a
    * negative rating leaves the label as it is.
    */
   public void updateTimeLabel(boolean white) {
      if (white) {
         int rating = this.whiteProfile.getChessRating();
         if (rating >= 0) {
            this.gameWindow.whiteNameLabel.setText((new StringBuffer()).append(whiteLabel).append(" (").append(Integer.toString(rating)).append(")").toString());
         }
      } else {
         int rating = this.blackProfile.getChessRating();
         if (rating >= 0) {
            this.gameWindow.blackNameLabel.setText((new StringBuffer()).append(blackLabel).append(" (").append(Integer.toString(rating)).append(")").toString());
         }
      }

   }

   /**
    * Promotes the pending queue to the board after a "PlayDon_" message. During a game, a seated
    * player who no longer matches the queue is resigned, the pending white takes the white seat,
    * and the white client re-announces black and shares the game with "ObserUp_", or resigns black
    * if black is not among the observers. Otherwise the white client announces the queued opponent
    * or the computer.
    */
   boolean handlePlayDone() {
      String message = "";
      if (this.getGameState() == 2) {
         // Each resign switches gameState to 1, so the later checks see whether the game survived.
         if (this.getBlankName().compareTo(pendingName) != 0) {
            this.resign(this.getBlankName());
         }

         if (!this.isComputerOpponent && this.getSecondaryName().compareTo(pendingOpponent) != 0) {
            this.resign(this.getSecondaryName());
         }

         this.setWhiteLabel(pendingExtra);
         this.setNoName(pendingName);
         if (this.getGameState() == 2 && this.getBlankName().compareTo(this.getPlayerName()) == 0) {
            if (this.isComputerOpponent) {
               String pcName = this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_PC_PLAYER");
               if (pcName == null) {
                  pcName = pcPlayerName;
               }

               message = (new StringBuffer()).append("BlaName_").append(pcName).append(",").append(pcName).toString();
            } else {
               // Removing pendingOpponent and comparing map sizes tells whether it was still
               // listed as an observer.
               int countBefore = this.gameWindow.observerMap.size();
               this.gameWindow.observerMap.remove(pendingOpponent);
               if (countBefore != this.gameWindow.observerMap.size()) {
                  message = (new StringBuffer()).append("BlaName_").append(this.getSecondaryName()).append(",").append(this.getBlackLabel()).toString();
               } else {
                  this.resign(this.getSecondaryName());
               }
            }

            if (this.getGameState() == 2) {
               this.gameWindow.broadcaster.broadcast(message);
               String observerMessage = (new StringBuffer()).append("ObserUp_").append(this.gameWindow.shareCode()).toString();
               this.gameWindow.broadcaster.broadcast(observerMessage);
               return true;
            }
         }
      }

      if (this.getGameState() != 2) {
         if (this.getBlankName().compareTo(pendingName) != 0) {
            this.clearPendingOffers();
         }

         this.setWhiteLabel(pendingExtra);
         this.setNoName(pendingName);
         if (this.getBlankName().compareTo(this.getPlayerName()) != 0) {
            return true;
         }

         // Black defaults to the computer name from the string table, or pcPlayerName when the
         // table has none, unless an opponent is queued.
         String blackId = this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_PC_PLAYER");
         String blackName = blackId;
         if (blackId == null) {
            blackId = pcPlayerName;
            blackName = pcPlayerName;
         }

         if (pendingOpponent != "") {
            blackId = pendingOpponent;
            blackName = pendingOpponentExtra;
         }

         if (this.getSecondaryName().compareTo(pendingOpponent) != 0) {
            this.clearPendingOffers();
         }

         String namesMessage = (new StringBuffer()).append("BlaName_").append(blackId).append(",").append(blackName).toString();
         this.gameWindow.broadcaster.broadcast(namesMessage);
      }

      return true;
   }

   /**
    * Applies a "BlaName_" announcement: black's id and label, the computer flag, and the black
    * seat leaving observer mode and observerMap. After refreshing the board, the client holding a
    * seat answers with its profile snapshot as "BlackPr_" or "WhitePr_", which the other clients
    * read with the matching profile handler.
    */
   boolean handlePlayerNames(String playerId, String label) {
      this.setBlackLabel(label);
      this.setSecondaryName(playerId);
      String pcName = this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_PC_PLAYER");
      if (pcName == null) {
         pcName = pcPlayerName;
      }

      if (this.getSecondaryName().compareTo(pcName) == 0) {
         this.gameWindow.blackNameLabel.setText(pcName);
         this.isComputerOpponent = true;
      } else {
         this.isComputerOpponent = false;
         this.setBlackLabel(label);
         this.setSecondaryName(playerId);
         this.gameWindow.blackNameLabel.setText(label);
      }

      if (playerId.compareTo(this.getPlayerName()) == 0) {
         this.gameWindow.locked = false;
      }

      this.gameWindow.observerMap.remove(playerId);
      if (this.getGameState() != 2 && !this.gameWindow.locked) {
         this.setButtonStates(true, false, false);
      }

      this.gameWindow.refreshBoard();
      // Observers keep all three buttons disabled.
      if (this.gameWindow.locked) {
         this.setButtonStates(false, false, false);
      }

      if (this.getSecondaryName().compareTo(this.getPlayerName()) == 0) {
         String profileMessage = (new StringBuffer()).append("BlackPr_").append(this.gameWindow.profiles.snapshot.toString()).toString();
         this.gameWindow.broadcaster.broadcast(profileMessage);
      } else if (this.getBlankName().compareTo(this.getPlayerName()) == 0) {
         String profileMessage = (new StringBuffer()).append("WhitePr_").append(this.gameWindow.profiles.snapshot.toString()).toString();
         this.gameWindow.broadcaster.broadcast(profileMessage);
      }

      return true;
   }

   /**
    * Marks this client as awaiting a reply and disables the draw button with its disabled icon.
    */
   boolean handleDrawOfferEnd() {
      this.awaitingReply = true;
      this.gameWindow.drawnLabel.setEnabled(false);
      this.gameWindow.drawnLabel.setIcon(this.gameWindow.buttonIcons[1][2]);
      return true;
   }

   /**
    * Returns the payload up to the first comma: "BlaName_id7,Player" gives "id7". A payload with
    * no token makes nextToken throw NoSuchElementException.
    */
   public String extractPlayerName(String message) {
      String name = "";
      String payload = message.substring(8, message.length());
      StringTokenizer tokenizer = new StringTokenizer(payload, ",");
      name = tokenizer.nextToken().toString();
      return name;
   }

   /**
    * Returns the second comma-separated token; fewer than two tokens make nextToken throw
    * NoSuchElementException.
    */
   public String extractSecondName(String message) {
      String name = "";
      String payload = message.substring(8, message.length());
      StringTokenizer tokenizer = new StringTokenizer(payload, ",");
      tokenizer.nextToken();
      name = tokenizer.nextToken().toString();
      return name;
   }

   /**
    * Raises the window's pending draw offer flag unless this client is awaiting a reply.
    */
   public void markBoardDirty() {
      if (!this.awaitingReply) {
         this.gameWindow.pendingDrawOffer = true;
      }

   }

   /**
    * Reads a "PlNewAp_" message: ten characters of settings code, then the proposer's id. The
    * proposer's own client answers "PlNewAg_" to agree; an observer only adopts the settings. Any
    * other player gets a prompt describing game and move time, flagged for the window to show, and
    * adopts the settings too.
    */
   public boolean handleNewProposal(String message) {
      if (message.length() < 18) {
         return true;
      }

      String settingsCode = message.substring(8, 18);
      String proposerId = message.substring(18, message.length());
      GameSettings proposedSettings = new GameSettings(settingsCode);
      new WeakReference<>(proposedSettings);
      if (proposerId.compareTo(this.getPlayerName()) == 0) {
         this.gameWindow.broadcaster.broadcast((new StringBuffer()).append("PlNewAg_").append(proposerId).toString());
         return true;
      } else if (this.gameWindow.locked) {
         this.gameWindow.settings.loadCode(settingsCode);
         return true;
      } else {
         String unusedTime = "";
         String unusedMove = "";
         String gameTimeText;
         if (proposedSettings.isTimedGame()) {
            gameTimeText = (new StringBuffer()).append(this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_MINUTS_PER_GAME")).append(": ").append(Integer.toString(proposedSettings.getGameTime())).toString();
         } else {
            gameTimeText = this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_UNLIMITED_TIME");
         }

         String moveTimeText;
         if (proposedSettings.isTimedMoves()) {
            moveTimeText = (new StringBuffer()).append(this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_SECOND_PER_MOVE")).append(": ").append(Integer.toString(proposedSettings.getTimeMoves())).toString();
         } else {
            moveTimeText = this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_UNLIMITED_MOVE");
         }

         // An untimed game shows no move-time line.
         if (!proposedSettings.isTimedGame()) {
            moveTimeText = "";
         }

         String unusedLabel = "";
         String proposerLabel;
         if (proposerId.compareTo(this.getBlankName()) == 0) {
            proposerLabel = this.getWhiteLabel();
         } else {
            proposerLabel = this.getBlackLabel();
         }

         String proposalText = (new StringBuffer()).append("\n").append(proposerLabel).append(this.gameWindow.skinApi.getSkin().findStringTableEntry("IDS_CHESS_NEW_GAME_PROPOSE")).append("\n\n").append(gameTimeText).append("\n").append(moveTimeText).toString();
         this.gameWindow.pendingMessageText = proposalText;
         this.gameWindow.pendingMessage = true;
         this.gameWindow.settings.loadCode(settingsCode);
         return true;
      }
   }

   public String getClockInfo() {
      return this.moveAnalyzer.analyzeGame();
   }

   /** Routes a message by its 8-character command prefix. */
   public boolean dispatchMessage(String message) {
      // Shorter messages are ignored. The first group of prefixes needs no player id; every other
      // message, including an unknown one, has its first comma token parsed as a player id before
      // routing.
      if (message.length() < 8) {
         return true;
      } else if (message.startsWith("TimerSH_")) {
         return this.onTimeUp();
      } else if (message.startsWith("TimerUp_")) {
         return this.applyTimeSync(message);
      } else if (message.startsWith("PlayDon_")) {
         return this.handlePlayDone();
      } else if (message.startsWith("PlayCLR_")) {
         return this.clearState();
      } else if (message.startsWith("AllMove_")) {
         return this.handleAllMove(message);
      } else if (message.startsWith("ObserUp_")) {
         return this.handleObserverUpdate(message);
      } else if (message.startsWith("PlDrawD_")) {
         return this.acceptDraw();
      } else if (message.startsWith("PlDrawE_")) {
         return this.handleDrawOfferEnd();
      } else {
         String playerId = this.extractPlayerName(message);
         if (message.startsWith("PlDrawC_")) {
            return this.handleDrawCancel(playerId);
         } else if (message.startsWith("MyUID___")) {
            return this.setMyUid(playerId);
         } else if (message.startsWith("MyName__")) {
            return this.setMyName(playerId);
         } else if (message.startsWith("PlayAdd_")) {
            return this.addPlayer(playerId, this.extractSecondName(message));
         } else if (message.startsWith("BlaName_")) {
            return this.handlePlayerNames(playerId, this.extractSecondName(message));
         } else if (message.startsWith("PlNewAp_")) {
            return this.handleNewProposal(message);
         } else if (message.startsWith("PlResig_")) {
            return this.resign(playerId);
         } else if (message.startsWith("PlNewCa_")) {
            return this.handleNewGameCancel(playerId);
         } else if (message.startsWith("PlNewAg_")) {
            return this.handleNewGameAgree(playerId);
         } else if (message.startsWith("PlayMov_")) {
            return this.handlePlayMove(message);
         } else if (message.startsWith("WhitePr_")) {
            return this.handleWhiteTimeUpdate(message);
         } else {
            return message.startsWith("BlackPr_") ? this.handleBlackTimeUpdate(message) : true;
         }
      }
   }

   /**
    * Lets an observer catch up from the white client's full move log: equal length means it is
    * already in step, so skipAllowed is cleared; a longer log applies only the part past the known
    * length. Known "1214_" and received "1214_5254_" applies "5254_". Seated players ignore it.
    */
   boolean handleAllMove(String message) {
      String payload = message.substring(8, message.length());
      if (this.gameWindow.locked) {
         int receivedLength = payload.length();
         int knownLength = this.gameWindow.moveLog.length();
         if (receivedLength == knownLength) {
            this.gameWindow.skipAllowed = false;
         } else if (receivedLength > knownLength) {
            this.applyMoveList(payload.substring(knownLength));
         }
      }

      return true;
   }

   /**
    * Seated players apply an incoming move; observers ignore it. When the running clock is not
    * this client's side and animations are on, the move is animated through movePiece and its
    * result returned; otherwise applyMove runs at once with true.
    */
   public boolean handlePlayMove(String message) {
      String move = message.substring(8, message.length());
      if (this.gameWindow.locked) {
         return true;
      } else {
         if (!this.isTurnConsistent() && this.gameWindow.showAnimations) {
            this.lastMove = move;
            return this.movePiece(move);
         } else {
            this.gameWindow.applyMove(move, true);
            return true;
         }
      }
   }
}
