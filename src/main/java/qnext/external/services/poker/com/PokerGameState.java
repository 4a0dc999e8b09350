/*
 * Keeps the state of one poker table and moves it forward from a periodic tick(). Each tick
 * advances the clocks, seat timers and turn countdown, and then, depending on phase, starts a
 * round, finishes a hand, advances the numbered betting state through advanceState(), or settles
 * the pots. The handle* methods decide when a betting round closes and which board card comes
 * next, while runStateMachine() plays the matching animation stage one step per call. Peers are
 * told about changes through context.broadcast strings, and toString()/restoreState() pass the
 * shared fields as one ';'-separated record whose field order must match on both sides.
 */
package qnext.external.services.poker.com;

import java.lang.ref.WeakReference;
import java.util.StringTokenizer;

import qnext.external.services.poker.PokerPanel;
import qnext.external.services.poker.PokerSounds;
import qnext.external.services.poker.PokerStrings;
import qnext.external.services.poker.strategy.BotStrategy;
import qnext.external.services.poker.strategy.DrawPokerAi;

public class PokerGameState {

    /**
     * gameClock is the only clock written into toString() and read back by restoreState(); it and
     * playTime advance once in every tick(), even while the table is inactive.
     */
    GameTime gameClock;
    GameTime playTime;
    GameTime sentPlayTime;
    GameTime peerPlayTime;
    GameTime waitLimit;

    public boolean leaving = false;
    public boolean autoFold = false;
    public boolean autoCheck = false;
    public boolean sitOutPending = false;
    public boolean timerVisible = true;
    public int handNumber = 0;
    public boolean gameStarted = false;
    /**
     * While set, tickHandDelay() counts waitCounter down each tick and closes the betting round
     * when it reaches zero; a waitCounter already at zero or below fires on the very next tick.
     */
    boolean forceRefresh = false;
    public boolean active = false;
    int waitCounter;
    int pendingSteps = 0;
    /**
     * Set by startDelay(); while true, tick() spends its turn in tickDelay() and returns before
     * any phase logic runs, and stage 13 of runStateMachine() waits for it to clear.
     */
    boolean delayActive = false;
    int delayTicks = 0;
    /**
     * Stays -1 until a seat is assigned; updateActionButtons() returns early on a negative value,
     * but the other button methods index table.seats with it directly, so they need a real seat.
     */
    public int localSeat = -1;
    public int minBet;
    public int maxBet;
    public int potTotal;
    public static String PLAYER_TAG = "PC_PLAYER";
    /**
     * gameTitle and tableName are static, so the setters below change them for every
     * PokerGameState at once, not only for this table.
     */
    public static String gameTitle;
    public static String tableName;
    public int[] boardCards;
    public boolean[] seatRevealed;
    public KeyValueList historyLog = null;
    /**
     * tick() dispatches on this value: 1 or 4 start a new round, 2 counts down to finishHand(), 3
     * runs the betting states, and 5 settles pots and moves to 14. runStateMachine() does nothing
     * while it is 1 or 4.
     */
    public int phase = 1;

    public PokerSounds sounds;
    BotStrategy betting;

    public String lastMessage = "";
    public boolean buttonsLocked = false;
    public boolean enabled = true;
    public boolean uiReady = true;
    public String stateLabel = "";

    public CardAnimator roundRunner;

    public int lastAction = -1;
    boolean busy = false;
    boolean needsReset = false;
    boolean roundDone = false;
    boolean clockRunning = false;
    /**
     * Full length of the current countdown; tickCountdown() divides by it to scale the timer bar,
     * so it must not be zero while the clock runs.
     */
    int countdownSeconds = 12;
    /**
     * Remaining countdown ticks; the clock shows this value minus two, and canAct() refuses input
     * once it reaches zero.
     */
    int countdownTicks = 0;
    /**
     * Ticks that tickCountdown() lets pass before the countdown starts moving; it keeps decreasing
     * below zero afterwards and is serialised as the second field.
     */
    int stepDelay = 0;
    /**
     * In phase 3 the tick on which this reaches zero forces a timeout; in phase 2 it triggers
     * finishHand().
     */
    int stepCounter = 1;
    int lastSeat = 0;
    boolean acceptingInput = true;
    public boolean showdownPending = false;
    public int seatCount = 2;

    int dealerSeat = 0;
    /**
     * Current betting state read by advanceState(); -1 means nothing queued and 13 ends the hand.
     */
    public int state = -1;

    /**
     * Animation stage stepped by runStateMachine(); while it is not -1, tick() leaves the betting
     * state alone.
     */
    public int stage = -1;

    public int winnerSeat = -1;

    /**
     * State to resume after a chip-collect animation; the handle* methods set it when chips are
     * still in front of seats, and forceTimeout() falls back to it when state is -1.
     */
    public int nextState = -1;

    public int[] seatBets;

    int stateTimer = -1;

    int turnOwner;
    public String variantName;

    int roundIndex = 1;

    PokerPanel context;

    public DrawPokerAi bettingEngine = null;

    public BettingController table = null;

    public PokerStrings gameInfo;

    public StartingHandTable startingHands;

    public TableMessageHandler messageHandler = null;
    int resultCode;

    /**
     * Builds every helper in dependency order: startingHands must exist before clear() is called
     * on it, the BettingController must exist before the AI, message handler, animator and
     * strategy that all take it, and historyLog last because it reads table.raiseStep.
     */
    public PokerGameState(PokerPanel context) {
        this.context = context;
        new WeakReference<>(gameInfo = new PokerStrings(this.context));
        new WeakReference<>(startingHands = new StartingHandTable(this));
        new WeakReference<>(gameClock = new GameTime());
        new WeakReference<>(playTime = new GameTime());
        new WeakReference<>(sentPlayTime = new GameTime());
        new WeakReference<>(peerPlayTime = new GameTime());
        new WeakReference<>(waitLimit = new GameTime());
        waitLimit.set(0, 10, 0);
        active = false;

        // Sound is switched on or off once, from the settings at construction time.
        sounds = new PokerSounds(this.context.settings.isEnabled());
        new WeakReference<>(sounds);

        // Game type 1 gives seatCount 2, any other type gives 4; highlightWinningCards() uses
        // seatCount as the number of hole cards it checks per seat.
        if (this.context.settings.getGameType() == 1) {
            seatCount = 2;
            variantName = this.context.skinApi.getSkin().findStringTableEntry("IDS_POKER_GAME_TEXAS");
        } else {
            seatCount = 4;
            variantName = this.context.skinApi.getSkin().findStringTableEntry("IDS_POKER_GAME_OMAHA_HI");

        }

        new WeakReference<>(boardCards = new int[5]);
        new WeakReference<>(seatRevealed = new boolean[8]);
        new WeakReference<>(seatBets = new int[8]);
        startingHands.clear();

        new WeakReference<>(table = new BettingController(this.context,this));

        new WeakReference<>(bettingEngine = new DrawPokerAi(this.context,this, table));

        new WeakReference<>(messageHandler = new TableMessageHandler(this.context,this, table));

        new WeakReference<>(roundRunner = new CardAnimator(this.context,this, table));

        new WeakReference<>(betting = new BotStrategy(this.context,this, table));

        uiReady = true;

        // Needs table to be built already, since its raise step sizes the history list.
        new WeakReference<>(historyLog = new KeyValueList(table.raiseStep));

    }


    public String getGameTitle() {
        return gameTitle;
    }

    public void setGameTitle(String str) {
        gameTitle = str;
    }

    public void setTableName(String tabName) {
        tableName = tabName;
    }

    public String getTableName() {
        return tableName;
    }


    /**
     * Always clears the animation stage, but only changes state while the game is started and
     * active. With no acting seat (actingSeat below zero) it sets state 13 instead of the
     * requested value, so queueAction(7) at such a moment ends the hand.
     */
    public void queueAction(int newState) {

        stage = -1;

        if (!gameStarted || !active) {
            return;
        } else {
            int getIndex = table.actingSeat;
            if (getIndex < 0) {
                state = 13;
                return;
            } else {
                state = newState;
            }
        }

    }

    /**
     * Checks all eight seats, clears the sitting flag wherever it is set, and redraws only those
     * seats.
     */
    public void flushSeatUpdates() {
        int i = 0;
        while (true) {
            if (i >= 8) {
                break;
            }
            if (table.seats[i].sitting) {
                table.seats[i].sitting = false;


                this.context.tableView.refreshSeat(i);


            }
            i++;
        }
    }


    /**
     * The leader update is sent before handNumber is incremented, so the serialised record still
     * carries the previous number while the history line announces the new one.
     */
    public void finishHand() {

        flushSeatUpdates();
        table.beginRound(true);
        table.selectFirstSeat();
        table.resetRaiseState();
        sendLeaderUpdate();
        handNumber++;
        startingHands.clear();
        context.broadcast(new StringBuffer()
                .append("AnimationOn_")
                .append(Integer.toString(1))
                .toString());
        context.broadcast("TxtWinerOff_");
        context.broadcast(new StringBuffer()
                .append("TextHistory_")
                .append(gameInfo.threeStarHandText)
                .append(Integer.toString(handNumber)).
                append(gameInfo.startsText).toString());
    }

    /**
     * -1 marks an empty board slot; countDealtCards() depends on this marker.
     */
    public void clearHands() {
        int x = 0;
        while (x < 5) {
            boardCards[x] = -1;
            x++;
        }
        int x2 = 0;
        while (x2 < 8) {
            seatRevealed[x2] = false;
            x2++;
        }
    }


    /**
     * Counts board slots not holding -1, so it returns 5 only once the river has been set.
     */
    public int countDealtCards() {
        int num = 0;
        int i = 0;
        while (i < 5) {
            if (boardCards[i] != -1) {
                num++;
            }
            i++;
        }
        return num;
    }

    /**
     * Runs only when all five board cards are out and at least two seats are active. For each
     * contending seat whose amount reaches potIndex it evaluates the hand and marks its cards with
     * keyRank = 10 - evaluateHand(seat); a result of 3 gives key 7.
     */
    void highlightWinningCards() {
        this.context.tableView.hideAllCards();
        if (countDealtCards() == 5 && table.countActiveSeats() >= 2) {
            for (int seat = 0; seat < 8; seat++) {
                if (table.seats[seat].amount >= table.potIndex && table.seats[seat].contender) {
                    int keyRank = 10 - bettingEngine.evaluateHand(seat);
                    for (int card = 0; card < seatCount; card++) {
                        this.context.tableView.setHoleCardLit(seat, card, false);
                    }
                    // Walks bettingEngine.fiveCards right after evaluateHand() for this seat and
                    // stops at the first negative entry, marking each matching hole card and board
                    // card.
                    for (int rcv = 0; rcv < 5 && bettingEngine.fiveCards[rcv] >= 0; rcv++) {
                        for (int card = 0; card < seatCount; card++) {
                            if (table.seats[seat].counters[card] == bettingEngine.fiveCards[rcv]) {
                                this.context.tableView.setCardImage(seat, card, keyRank);
                            }
                        }
                        for (int bc = 0; bc < 5; bc++) {
                            if (boardCards[bc] == bettingEngine.fiveCards[rcv]) {
                                this.context.tableView.setCardIcon(bc, keyRank);
                            }
                        }
                        // The chosen card is re-marked with 10 inside the same pass, right after
                        // the keyRank marking, so it ends with 10 even when it is also one of the
                        // five cards.
                        int sc = table.seats[seat].chosenCard;
                        if (sc != -1) {
                            for (int card = 0; card < seatCount; card++) {
                                if (table.seats[seat].counters[card] == sc) {
                                    this.context.tableView.setCardImage(seat, card, 10);
                                }
                            }
                            for (int bc2 = 0; bc2 < 5; bc2++) {
                                if (boardCards[bc2] == sc) {
                                    this.context.tableView.setCardIcon(bc2, 10);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Seats with an empty caption are skipped; otherwise the message carries caption, status and
     * count separated by commas.
     */
    public void sendRollUpdate(int seat) {
        String name = table.seats[seat].getCaption();
        String s = "";
        if (name.compareTo(s) != 0) {
            String data = new StringBuffer()
                    .append("RollUpdate_")
                    .append(name)
                    .append(",")
                    .append(Integer.toString(table.seats[seat].getStatus()))
                    .append(",")
                    .append(Integer.toString(table.seats[seat].getCount())).toString();
            context.broadcast(data);
        }
    }

    /**
     * With no acting seat or a finished round it only sets roundDone, so the next phase-3 tick
     * calls advanceState(). A set acting seat outside state 2 gets stepCounter 1, so the next tick
     * forces its action through forceTimeout().
     */
    public void updateActionTimers() {
        if (table.actingSeat < 0 || table.roundOver) {
            roundDone = true;
            return;
        }
        if (table.isActingSeatSet() && state != 2) {
            stepCounter = 1;
            clockRunning = false;
        } else {
            // Otherwise a visible countdown starts: 8 ticks with no lead-in for states 2, 4 and 5,
            // or 25 ticks with stepDelay 3 for the rest. For example, state 6 gives stepCounter,
            // countdownSeconds and countdownTicks of 25, and the clock stays hidden for two ticks.
            stepCounter = 25;
            clockRunning = true;
            int num = 25;
            if (state == 4 || state == 5 || state == 2) {
                num = 8;
                stepDelay = 0;
            } else {
                stepDelay = 3;
            }
            stepCounter = num;
            countdownSeconds = num;
            countdownTicks = num;
        }
    }

    /**
     * Runs from runStateMachine() when needsReset is set, and clears it so it runs once per turn.
     */
    void beginBetRound() {
        needsReset = false;
        this.context.tableView.showButtonForSeat(table.actingSeat);
        pendingSteps = 0;
        if (isLocalTurn()) {
            sounds.playYourTurn();
        }
    }

    /**
     * Called when stepCounter runs out in phase 3. In the listed states the acting seat is made to
     * act. A cleared state resumes nextState, or 13 if none is pending. roundDone makes the next
     * tick call advanceState().
     */
    public void forceTimeout() {
        if (state == 2 ||
                state == 4 ||
                state == 5 ||
                state == 6 ||
                state == 8 ||
                state == 10 ||
                state == 12) {
            table.actOnTurn();
        }
        if (state == -1) {
            state = nextState;
            if (state == -1) {
                state = 13;
            }
        }
        roundDone = true;
        sendLeaderUpdate();
    }

    /**
     * Sends the whole toString() record so peers can rebuild this state with restoreState().
     */
    public void sendLeaderUpdate() {

        String message = new StringBuffer()
                .append("LeaderGameUpdate_")
                .append(toString()).toString();

        context.broadcast(message);

    }

    /**
     * Called on every tick before the active check, so the delayed round close also happens on an
     * inactive table.
     */
    void tickHandDelay() {

        if (forceRefresh) {

            waitCounter--;
            if (waitCounter <= 0) {
                table.closeBettingRound();
                sendLeaderUpdate();
                forceRefresh = false;

                context.broadcast(new StringBuffer().append(
                        "HistoryUpdate_").
                        append(historyLog.toString()).toString());

                context.broadcast("PlayersUpdate_");
            }
        }

    }

    /**
     * Clears all eight seats' bet displays and side pots, their counters and the board; the board
     * ends as all -1.
     */
    void resetTable() {
        for (int i = 0; i < 8; i++) {
            this.context.tableView.hideSeatBets(i);
            table.sidePots[i] = 0;
        }
        for (int seat = 0; seat < 8; seat++) {
            table.seats[seat].clearCounters();
        }
        clearHands();
        this.context.tableView.hideAllMoveAndCards();
        this.context.tableView.hideAllChipIcons();
    }

    /**
     * Blocks tick() for stepQuantity ticks: startDelay(3) lets three ticks pass before phase logic
     * resumes, and a value of zero or less still blocks one tick, because tickDelay() decrements
     * before it tests.
     */
    public void startDelay(int stepQuantity) {
        delayActive = true;
        delayTicks = stepQuantity;
    }

    void tickDelay() {

        delayTicks--;
        if (delayTicks <= 0) {
            delayActive = false;
        }
    }

    public boolean isLocalTurn() {
        return table.actingSeat == localSeat;
    }

    /**
     * After the lead-in, each call removes one tick and shows countdownTicks - 2 as "00:ss". For
     * example, with countdownSeconds 25 and 25 ticks left, it shows "00:22" and a bar width of
     * 22*45/25 = 39 after truncation. The local player hears a reminder when five ticks remain in
     * phase 3.
     */
    void tickCountdown() {
        String name;

        stepDelay--;
        if (stepDelay > 0) {
            return;
        }
        if (countdownTicks <= 0) {
            clockRunning = false;
            return;
        }
        if (isLocalTurn() && phase == 3 && countdownTicks == 5) {
            sounds.playReminder();
        }
        countdownTicks--;
        // two ticks of the countdown are not shown on the clock
        int sec = countdownTicks - 2;
        if (sec < 0) {
            this.context.tableView.bankLabel.setVisible(false);
            this.context.tableView.statusIcon.setVisible(false);
            return;
        }
        if (sec > 9) {
            name = new StringBuffer()
                    .append("00:")
                    .append(Integer.toString(sec)).
                    toString();
        } else {
            name = new StringBuffer()
                    .append("00:0")
                    .append(Integer
                            .toString(sec)).
                    toString();
        }
        this.context.tableView.bankLabel.setText(name);
        // The bar runs from 0 to 45 in proportion to the remaining seconds; the width travels to
        // the view as the icon's name, e.g. "39,".
        int width = (int) (((double) sec) * 45.0d / ((double) countdownSeconds));
        // timerVisible records which icon style is showing, so the switch happens once per change
        // of turn rather than on every tick.
        if (isLocalTurn() && timerVisible) {
            timerVisible = false;
            this.context.tableView.setStatusIconAlt();
        }
        if (!isLocalTurn() && !timerVisible) {
            timerVisible = true;
            this.context.tableView.resetStatusIcon();
        }
        String name2 = new StringBuffer()
                .append(Integer.toString(width))
                .append(",").toString();
        this.context.tableView.statusIcon.setName(name2);
        this.context.tableView.bankLabel.setVisible(true);
        this.context.tableView.statusIcon.setVisible(true);
        this.context.tableView.statusIcon.updateUI();
    }

    /**
     * Needs at least two seats in the hand. From phase 1 it waits 13 ticks before finishHand(),
     * otherwise only one; in both cases it switches to phase 2 with a 12-tick countdown.
     */
    public boolean startNewRound() {

        flushSeatUpdates();

        if (table.countSeatsInHand() < 2) {
            return false;
        }

        if (phase == 1) {
            countdownTicks = 12;
            stepCounter = 13;
            clockRunning = true;
        } else {
            countdownTicks = 12;
            stepCounter = 1;
            clockRunning = true;
        }
        this.context.tableView.resetStatusIcon();
        timerVisible = true;
        phase = 2;

        sendLeaderUpdate();

        return false;
    }

    /**
     * Moves to the next seat and enters state 5, which updateActionTimers() times with the short
     * 8-tick countdown.
     */
    public void startDealing() {
        table.moveToNextSeat();
        stateTimer = 8;
        state = 5;
        updateActionTimers();
    }

    /**
     * Clears the queued state before timing it, so updateActionTimers() picks the 25-tick
     * countdown unless an acting seat is already set; the broadcast number equals the
     * shuffle-and-deal stage in runStateMachine().
     */
    public void startRevealPhase() {
        bettingEngine.fillAllUnknown();
        queueAction(-1);
        updateActionTimers();
        context.broadcast(new StringBuffer()
                .append("AnimationOn_")
                .append(Integer.toString(3))
                .toString());
    }

    /**
     * True while any seat still has chips in its slot; the handle* methods then play the collect
     * animation before the next street.
     */
    public boolean anyPlayerBetting() {
        for (int seat = 0; seat < 8; seat++) {
            if (table.seats[seat].slot > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * After moving the turn: if the round ended but someone raised, the round is reopened with
     * bettingClosed set and the seats act again. Otherwise the state is cleared and the turn goes
     * back to currentSeat. Then either nextState 7 is stored and 11 returned, so chips are
     * collected first, or state 7 is queued at once. -1 means no animation.
     */
    public int handleBetAction() {
        table.moveToNextSeat();
        if (table.roundOver) {
            if (table.lastRaiser != -1) {
                table.roundOver = false;
                table.lastRaiser = -1;
                table.bettingClosed = true;
                updateActionTimers();
                return -1;
            }
            context.broadcast("HideMoves_");
            // queueAction() reads actingSeat before it is reassigned on the next line, so a
            // negative acting seat at this point turns the cleared state into 13.
            queueAction(-1);
            table.actingSeat = table.currentSeat;
            table.lastRaiser = -1;
            table.bettingClosed = false;
            if (anyPlayerBetting()) {
                nextState = 7;
                return 11;
            }
            queueAction(7);
        }
        updateActionTimers();
        return -1;
    }

    /**
     * Same closing logic without the raise check; a finished round leads to state 9, and the same
     * logic in handleRaise and handleCheck leads to 11 and 13. Together they form the chain 6, 7,
     * 8, 9, 10, 11, 12, 13.
     */
    public int handleCall() {
        table.moveToNextSeat();
        if (table.roundOver) {
            context.broadcast("HideMoves_");
            queueAction(-1);
            table.actingSeat = table.currentSeat;
            if (anyPlayerBetting()) {
                nextState = 9;
                return 11;
            }
            queueAction(9);
        }
        updateActionTimers();
        return -1;
    }

    public int handleRaise() {
        table.moveToNextSeat();
        if (table.roundOver) {
            context.broadcast("HideMoves_");
            queueAction(-1);
            table.actingSeat = table.currentSeat;
            if (anyPlayerBetting()) {
                nextState = 11;
                return 11;
            }
            queueAction(11);
        }
        updateActionTimers();
        return -1;
    }

    public int handleCheck() {
        table.moveToNextSeat();
        if (table.roundOver) {
            context.broadcast("HideMoves_");
            queueAction(-1);
            table.actingSeat = table.currentSeat;
            if (anyPlayerBetting()) {
                nextState = 13;
                return 11;
            }
            queueAction(13);
        }
        updateActionTimers();
        return -1;
    }

    /**
     * Resets the engine's view of the table, logs the first three board cards, and returns 5, the
     * stage value in runStateMachine() that deals board cards 0 to 2.
     */
    public int showFlop() {
        bettingEngine.resetTable();
        context.broadcast(new StringBuffer()
                .append("TextHistory_")
                .append(gameInfo.dealFlopText)
                .append(" [")
                .append(bettingEngine.cardName(boardCards[0]))
                .append(", ")
                .append(bettingEngine.cardName(boardCards[1]))
                .append(", ")
                .append(bettingEngine.cardName(boardCards[2]))
                .append("]")
                .toString());
        queueAction(-1);
        return 5;
    }

    /**
     * Feeds the fourth card to the engine from startingHands.boardCards, while the history line
     * prints this object's boardCards[3]; it returns 7 for the matching stage.
     */
    public int showTurn() {
        table.resetRaiseState();
        bettingEngine.addCard(startingHands.boardCards[3]);
        context.broadcast(new StringBuffer()
                .append("TextHistory_")
                .append(gameInfo.dealTurnText)
                .append(" [")
                .append(bettingEngine.cardName(boardCards[3]))
                .append("]")
                .toString());
        queueAction(-1);
        return 7;
    }

    /**
     * Like showTurn() for the fifth card, returning 9, the stage that deals the last board card.
     */
    public int showRiver() {
        table.resetRaiseState();
        bettingEngine.addCard(startingHands.boardCards[4]);
        context.broadcast(new StringBuffer()
                .append("TextHistory_")
                .append(gameInfo.dealRiverText)
                .append(" [")
                .append(bettingEngine.cardName(boardCards[4]))
                .append("]")
                .toString());
        queueAction(-1);
        return 9;
    }

    /**
     * Input is accepted only in phase 3, outside the listed states, with no animation running and
     * at least one countdown tick left.
     */
    public boolean canAct() {
        if (phase == 3 &&
                state != -1 &&
                state != 13 &&
                state != 7 &&
                state != 9 &&
                state != 11 &&
                state != 2 &&
                state != 7) {
            if (stage != -1) {
                return false;
            }
            if (countdownTicks <= 0) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each positive seat flag counts down once per tick and hides that seat's bet image on the
     * tick it reaches zero; zero flags stay untouched.
     */
    void tickSeatTimers() {
        for (int seat = 0; seat < 8; seat++) {
            if (table.seatFlags[seat] > 0) {
                table.seatFlags[seat]--;
                if (table.seatFlags[seat] == 0) {
                    this.context.tableView.betImages[seat].setVisible(false);
                }
            }
        }
    }

    public void hideSeatTimers() {
        for (int seat = 0; seat < 8; seat++) {
            this.context.tableView.betImages[seat].setVisible(false);
            table.seatFlags[seat] = 0;
        }
    }


    /**
     * Restores the selected bar's icon to seatIcons[0] before forgetting the selection, and sets
     * heroSeat back to 0.
     */
    void clearSeatSelection() {
        if (this.context.tableView.selectedButton >= 0) {
            this.context.tableView.actionBars[this.context.tableView.selectedButton]
                    .setIcon(this.context.tableView.seatIcons[0]);
        }
        this.context.tableView.selectedButton = -1;
        table.heroSeat = 0;
    }

    /**
     * Shows the local player's pre-action buttons. They are hidden when the seat is idle, not in
     * phase one, already checked, in states 4 or 5, or has reached four times the maximum bet. For
     * leader 10 and currentBet 30, slot is 1 (40 - 30 > 0) and show4 is false (30 - 30 = 0).
     */
    public void updateSeatButtons() {
        int slot;
        boolean show4;
        int leaderAmount = table.getMaxBetAllowed();
        if (table.seats[localSeat].isIdle() || !table.seats[localSeat].isPhaseOne() || table.seats[localSeat].checked || state == 4 || state == 5 || table.seats[localSeat].slot >= leaderAmount * 4) {
            clearSeatSelection();
            this.context.tableView.hideBetButtons();
            return;
        }
        this.context.tableView.hideAmountBars();
        int callAmount = table.currentBet - table.seats[localSeat].slot;
        int buttons = table.seats[localSeat].getStatus();
        if (leaderAmount * 4 - table.currentBet > 0) {
            slot = 1;
        } else {
            slot = 0;
        }
        if (leaderAmount * 3 - table.currentBet > 0) {
            show4 = true;
        } else {
            show4 = false;
        }
        int selected = this.context.tableView.selectedButton;
        // A bar with action 0 keeps its selection unconditionally; for the others see the checks
        // below.
        if (selected > -1) {
            int action = this.context.tableView.actionIndices[selected];
            int selectedAmount = this.context.tableView.actionAmounts[selected];
            if (action == 0) {
                return;
            }
            // keep the current selection while it still fits the betting situation
            if (table.heroSeat - table.currentBet == 0) {
                if (action == 2 || action == 3 || action == 4 || action == 7) {
                    return;
                }
                if (slot != 0 && (action == 5 || action == 6)) {
                    return;
                }
            } else {
                if (action == 7) {
                    return;
                }
                if (slot != 0 && callAmount < buttons && action == 6) {
                    return;
                }
            }
        }
        clearSeatSelection();
        this.context.tableView.setBetButton(0, 0);
        // With nothing to call, bars 0, 1 and 3 always appear; bar 2 offers a leaderAmount bet
        // only with raise room and chips, bar 4 needs chips, and bar 5 also needs show4.
        if (callAmount == 0) {
            this.context.tableView.setBetButton(1, 2);
            if (slot != 0 && buttons > 0) {
                this.context.tableView.setBetButtonAmount(2, leaderAmount, 5);
            } else {
                this.context.tableView.actionBars[2].setVisible(false);
            }
            this.context.tableView.setBetButton(3, 1);
            if (buttons > 0) {
                this.context.tableView.setBetButton(4, 3);
            } else {
                this.context.tableView.actionBars[4].setVisible(false);
            }
            if (show4 && buttons > 0) {
                this.context.tableView.setBetButton(5, 6);
                return;
            } else {
                this.context.tableView.actionBars[5].setVisible(false);
                return;
            }
        }
        // With an amount owed, bar 1 shows the call. The raise on bar 2 adds the whole stack when
        // it is at most leaderAmount, otherwise one leaderAmount step, and only then is bar 5 also
        // offered.
        this.context.tableView.setBetButtonAmount(1, callAmount, 4);
        if (show4 && buttons > 0) {
            this.context.tableView.setBetButton(4, 7);
        } else {
            this.context.tableView.actionBars[4].setVisible(false);
        }
        if (slot == 0 || buttons <= 0) {
            this.context.tableView.actionBars[2].setVisible(false);
            this.context.tableView.actionBars[3].setVisible(false);
            this.context.tableView.actionBars[5].setVisible(false);
            return;
        }
        this.context.tableView.actionBars[3].setVisible(false);
        if (buttons <= leaderAmount) {
            this.context.tableView.setBetButtonAmount(2, callAmount + buttons, 5);
            this.context.tableView.actionBars[5].setVisible(false);
            return;
        }
        this.context.tableView.setBetButtonAmount(2, callAmount + leaderAmount, 5);
        this.context.tableView.setBetButton(5, 6);
    }

    /**
     * Maps the selected bar's action to a command and sends it with the bar's amount. Action 2 is
     * rejected while something is owed, which leaves the selection in place. Actions 5 and 6 drop
     * to command 2 when currentBet has reached four times the max bet: with max 10 and currentBet
     * 40, action 6 sends 2. Unlisted actions send 0.
     */
    public boolean applyButtonAction(int selected) {
        int action = this.context.tableView.actionIndices[selected];
        int command = 0;
        int selectAmt = table.currentBet - table.seats[localSeat].getSlot();
        boolean allowPayoff = true;
        if (table.getMaxBetAllowed() * 4 - table.currentBet <= 0) {
            allowPayoff = false;
        }
        if (action == 2) {
            if (selectAmt != 0) {
                return false;
            }
            command = 0;
        }
        if (action == 0) {
            command = 1;
        }
        if (action == 4) {
            command = 2;
        }
        if (action == 5) {
            if (allowPayoff) {
                command = 4;
            } else {
                command = 2;
            }
        }
        if (action == 6) {
            if (allowPayoff) {
                command = 4;
            } else {
                command = 2;
            }
        }
        if (action == 7) {
            command = 2;
        }
        if (action == 1) {
            if (selectAmt == 0) {
                command = 0;
            } else {
                command = 1;
            }
        }
        if (action == 3) {
            if (selectAmt == 0) {
                command = 0;
            } else {
                command = 2;
            }
        }
        clearSeatSelection();
        String data = new StringBuffer()
                .append("ButtonGame_")
                .append(Integer.toString(this.context.gameState.localSeat))
                .append(",")
                .append(Integer.toString(command))
                .append(",")
                .append(Integer.toString(this.context.tableView.actionAmounts[selected]))
                .toString();
        this.context.broadcast(data);
        this.context.tableView.hideBetButtons();
        return true;
    }

    /**
     * Runs when the local seat must act. A pending pre-selection is sent first, and an idle seat
     * automatically sends command 0 with amount 0. Otherwise the bars are built, or, when the
     * context is muted in states 4 and 5, the answer is sent directly.
     */
    public void updateBetButtons() {
        if (!table.seats[localSeat].isPhaseOne() || table.seats[localSeat].checked) {
            return;
        }
        if (state == -1) {
            return;
        }
        int selected = this.context.tableView.selectedButton;
        if (selected > -1 && applyButtonAction(selected)) {
            return;
        }
        clearSeatSelection();
        this.context.tableView.hideBetButtons();
        if (table.seats[localSeat].isIdle()) {
            String data = new StringBuffer()
                    .append("ButtonGame_")
                    .append(Integer.toString(localSeat))
                    .append(",")
                    .append(Integer.toString(0))
                    .append(",")
                    .append(Integer.toString(0))
                    .toString();
            this.context.broadcast(data);
            return;
        }
        int leaderAmount = table.getMaxBetAllowed();
        int buttons = table.seats[localSeat].getStatus();
        boolean allowPayoff = true;
        if (leaderAmount * 4 - table.currentBet <= 0) {
            allowPayoff = false;
        }
        // In states 4 and 5 one amount is offered, capped at leaderAmount; the small flag marks a
        // stack below it, so a stack of 7 with leader 10 offers 7 flagged small.
        if (state == 4) {
            int smal = buttons;
            boolean small = true;
            if (buttons - leaderAmount >= 0) {
                smal = leaderAmount;
                small = false;
            }
            if (!context.muted) {
                this.context.tableView.showCommandAmount(0, smal, 5, small);
                this.context.tableView.showCommand(1, 8);
            } else {
                String data = new StringBuffer().append("ButtonGame_").append(Integer.toString(localSeat)).append(",").append(Integer.toString(5)).append(",").append(Integer.toString(smal)).toString();
                this.context.broadcast(data);
            }
        } else if (state == 5) {
            int smal = buttons;
            boolean small = true;
            if (buttons - leaderAmount >= 0) {
                smal = leaderAmount;
                small = false;
            }
            if (!context.muted) {
                this.context.tableView.showCommandAmount(0, smal, 6, small);
                this.context.tableView.showCommand(1, 8);
            } else {
                String data = new StringBuffer()
                        .append("ButtonGame_")
                        .append(Integer.toString(localSeat))
                        .append(",")
                        .append(Integer.toString(6))
                        .append(",")
                        .append(Integer.toString(smal))
                        .toString();
                this.context.broadcast(data);
            }
        } else {
            this.context.tableView.showCommand(0, 1);
            // A negative or zero amount owed offers check (bar 1). At zero, bar 2 bets up to
            // leaderAmount, with code 4 once bettingClosed is set and 3 before that.
            int selectAmt = table.currentBet - table.seats[localSeat].getSlot();
            if (selectAmt < 0) {
                this.context.tableView.showCommand(1, 0);
            } else if (selectAmt == 0) {
                this.context.tableView.showCommand(1, 0);
                if (table.bettingClosed) {
                    if (buttons - leaderAmount >= 0) {
                        this.context.tableView.showCommandAmount(2, leaderAmount, 4, false);
                    } else {
                        this.context.tableView.showCommandAmount(2, buttons, 4, true);
                    }
                } else if (buttons - leaderAmount >= 0) {
                    this.context.tableView.showCommandAmount(2, leaderAmount, 3, false);
                } else {
                    this.context.tableView.showCommandAmount(2, buttons, 3, true);
                }
            } else {
                // If the stack cannot exceed the amount owed, the call becomes an all-in and no
                // raise is offered. For example, with 10 owed, leader 10 and stack 15, the call
                // shows 10, and since the 20 raise exceeds 15, bar 2 shows 15 flagged small.
                if (buttons - selectAmt > 0) {
                    this.context.tableView.showCommandAmount(1, selectAmt, 2, false);
                } else {
                    this.context.tableView.showCommandAmount(1, buttons, 2, true);
                    allowPayoff = false;
                }
                if (allowPayoff) {
                    int raiseTotal = selectAmt + leaderAmount;
                    if (!table.isOnlyActiveSeat(localSeat)) {
                        if (buttons - raiseTotal >= 0) {
                            this.context.tableView.showCommandAmount(2, selectAmt + leaderAmount, 4, false);
                        } else {
                            this.context.tableView.showCommandAmount(2, buttons, 4, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Math.random() is below 1.0, so the result lies between 0 and 59 inclusive.
     */
    public int randomDelay() {
        return (int) (Math.random() * 60.0d);
    }

    /**
     * In state 2, seats still able to act get the entry-payment bars, or an automatic PayEntry_
     * message when muted. In other states it skips redrawing when the wanted codes are already
     * visible, so repeated calls do not make the bars flicker.
     */
    public void updateActionButtons() {
        if (localSeat < 0) {
            return;
        }
        this.context.tableView.hideBetButtons();
        if (state == 2) {
            if (!table.seats[localSeat].isPhaseOne() || !table.seats[localSeat].sitting || table.isLastRaiser(localSeat)) {
                return;
            }
            int callAmount = table.getMaxBetAllowed();
            if (!context.muted) {
                this.context.tableView.showCommandAmount(0, callAmount, 13, false);
                this.context.tableView.showCommand(1, 8);
                this.context.tableView.showCommand(2, 14);
            } else {
                String callData = new StringBuffer().append("PayEntry_").append(Integer.toString(localSeat)).toString();
                this.context.broadcast(callData);
            }
        } else if (!table.seats[localSeat].isPhaseTwo() &&
                (!table.seats[localSeat].isPhaseOne() || !table.seats[localSeat].checked)) {
            if (!table.seats[localSeat].isPhaseOne()) {
                if (table.seats[localSeat].isIdle()) {
                    if (this.context.tableView.actionCodes[0] != 10 || !this.context.tableView.amountBars[0].isVisible()) {
                        this.context.tableView.hideAmountBars();
                        this.context.tableView.showCommand(0, 10);
                        this.context.tableView.showCommand(1, 9);
                        this.context.tableView.amountBars[2].setVisible(false);
                        return;
                    }
                    return;
                } else if (table.seats[localSeat].isNone()) {
                    if (this.context.tableView.actionCodes[0] != 7 || !this.context.tableView.amountBars[0].isVisible()) {
                        this.context.tableView.showCommand(0, 7);
                        this.context.tableView.showCommand(1, 9);
                        this.context.tableView.amountBars[2].setVisible(false);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            }
            this.context.tableView.amountBars[0].setVisible(false);
            this.context.tableView.amountBars[1].setVisible(false);
            this.context.tableView.amountBars[2].setVisible(false);
            return;
        } else if (this.context.tableView.actionCodes[0] != 8 || !this.context.tableView.amountBars[0].isVisible() || this.context.tableView.actionCodes[1] != 9 || !this.context.tableView.amountBars[1].isVisible()) {
            this.context.tableView.hideAmountBars();
            this.context.tableView.showCommand(0, 8);
            this.context.tableView.showCommand(1, 9);
            this.context.tableView.amountBars[2].setVisible(false);
            return;
        } else {
            return;
        }
    }

    /**
     * Each flag is cleared before its work runs, so each request is handled once.
     */
    public void processPendingEvents() {
        if (this.context.tableView.needsRefresh) {
            this.context.tableView.needsRefresh = false;
            this.context.addMessage(this.context.tableView.lastMessage);
            this.context.refreshLog();
            this.context.enabled = true;
        }
        if (this.context.started) {
            this.context.started = false;
            this.context.tableView.updateAllSeatIcons();
            this.context.tableView.refreshCardBacks();
            this.context.tableView.setControlsEnabled(true);
            this.context.tableView.refreshTable();
            this.context.panel.updateUI();
        }
        if (this.context.paused) {
            this.context.paused = false;
            this.context.refreshAvatars();
        }
        resultCode = messageHandler.buffer.firstIndex();
        // handle one queued message at a time
        if (resultCode >= 0 && context.enabled) {
            context.enabled = false;
            String message = messageHandler.buffer.get(resultCode);
            messageHandler.buffer.clearAt(resultCode);
            boolean dispatchMessage = messageHandler.dispatchMessage(message);
            context.enabled = dispatchMessage;
        }
    }

    /**
     * Odd stages run once, with sound and setup, then move to the following even stage, which the
     * animator steps on each call. Stage 13 settles the hand and moves on to 14.
     */
    public void runStateMachine() {

        if (!(phase != 4 && phase != 1)) {
            return;
        }

        if (!active) {
            return;
        }

        if (needsReset) {
            beginBetRound();
        }
        roundRunner.blink();
        roundRunner.animateSlots();

        if (stage == 1) {
            sounds.playCheck();
            roundRunner.prepareMove();
            stage = 2;
        } else if (stage == 2) {
            roundRunner.updateReturn();
        } else if (stage == 3) {
            sounds.playShuffle();
            sounds.playDeal();
            roundRunner.resetAnimation();
            stage = 4;
        } else if (stage == 4) {
            roundRunner.update();
        } else if (stage == 11) {
            sounds.playChips();
            roundRunner.computeOffsets();
            clearSeatSelection();
            stage = 12;
        } else if (stage == 12) {
            roundRunner.animateCollect();
        } else if (stage == 5) {

            sounds.playCommunityCards();
            clearSeatSelection();
            roundRunner.dealCard(0,2);
            stage = 6;
        } else if (stage == 6) {
            roundRunner.animateRetreat();
        } else if (stage == 7) {
            sounds.playCommunityCards();
            clearSeatSelection();
            roundRunner.dealCard(2,3);
            stage = 8;
        } else if (stage == 8) {
            roundRunner.animateDiscard();
        } else if (stage == 9) {
            sounds.playCommunityCards();
            clearSeatSelection();
            roundRunner.dealCard(3,4);
            stage = 10;
        } else if (stage == 10) {
            roundRunner.animateSweep();
        } else if (stage == 13) {
            // Waits for startDelay() to expire; the stage is cleared first, so tick() can resume
            // once the shift animation is set up.
            if (delayActive) {
                return;
            }
            stage = -1;
            // Settles pots up to potIndex + 1, evaluates and reports winners, then shows each
            // seat's side pot as chips before the slots shift.
            table.distributePots(table.potIndex + 1);
            context.tableView.refreshCardBacks();
            bettingEngine.playRound();
            bettingEngine.reportWinners();
            context.tableView.hideBetButtons();
            highlightWinningCards();
            for (byte i = 0; i < 8; i = (byte) (i + 1)) {
                context.tableView.setChips(i, table.sidePots[i]);
            }

            table.updateActionButtons();
            table.resetRaiseState();

            roundRunner.prepareShift();
            stage = 14;
        } else if (stage == 14) {
            roundRunner.shiftSlots();
        }

    }

    /**
     * Resets stateTimer and forces state 13 when fewer than two seats are active. Seat states 1,
     * 2, 4 and 5 chain toward the deal, 6 to 12 go through the handle* and street methods, and 13
     * ends the hand.
     */
    public void advanceState() {
        int animation = -1;
        stateTimer = 1;
        if (table.countActiveSeats() < 2) {
            state = 13;
        }
        if (state == -1) {
            return;
        }
        if (state == 1) {
            table.lastRaiser = -1;
            table.bettingClosed = false;
            stateTimer = 8;
            // An unmatched seat first goes through state 2; otherwise with more than two seats in
            // the hand the turn moves on before state 4.
            if (table.hasUnmatchedSeat()) {

                queueAction(2);
                updateActionTimers();
            } else {
                if (table.countSeatsInHand() > 2) {
                    table.moveToNextSeat();
                }
                queueAction(4);
                updateActionTimers();
            }
        } else if (state == 2) {
            stateTimer = 8;
            table.moveToNextSeat();
            queueAction(4);
            updateActionTimers();
        } else if (state == 4) {
            // While showdownPending is set, states 4 and 5 repeat their own step instead of moving
            // to the reveal.
            if (showdownPending) {
                stateTimer = 8;
                table.moveToNextSeat();
                queueAction(4);
                updateActionTimers();
            } else {
                startDealing();
            }
        } else if (state == 5) {
            if (showdownPending) {
                startDealing();
            } else {
                startRevealPhase();

            }
        } else if (state == 6) {
            animation = handleBetAction();

        } else if (state == 8) {
            animation = handleCall();

        } else if (state == 10) {
            animation = handleRaise();

        } else if (state == 12) {
            animation = handleCheck();

        } else if (state == 7) {
            animation = showFlop();

        } else if (state == 9) {
            animation = showTurn();

        } else if (state == 11) {
            animation = showRiver();

        } else if (state == 13) {
            queueAction(-1);
            // Drops back one pot when the last side pot is empty, so potIndex 2 with sidePots[2]
            // equal to 0 becomes 1; this branch returns before SetTurnButtons_ is sent.
            if (table.sidePots[table.potIndex] == 0 && table.potIndex > 0) {
                table.potIndex--;
            }
            sendLeaderUpdate();
            context.broadcast(new StringBuffer().append("AnimationOn_").append(Integer.toString(13)).toString());
            return;
        }

        sendLeaderUpdate();

        // Only positive values from the street or handle* methods start an animation on the peers.
        if (animation > 0) {
            context.broadcast(new StringBuffer().append("AnimationOn_").append(Integer.toString(animation)).toString());
        }

        context.broadcast("SetTurnButtons_");

    }

    /**
     * The order matters: the clocks, seat timers and delayed round close run even while inactive;
     * the turn clock runs next; then a pending delay, a running animation stage or a not-started
     * game stops the tick before the phase logic.
     */
    public void tick() {

        gameClock.tick();

        playTime.tick();

        context.accountStore.snapshot.gameZoneTime.tick();

        context.accountStore.snapshot.pokerZoneTime.tick();

        context.tableView.updateStatus(gameClock.format(), handNumber);

        tickSeatTimers();

        tickHandDelay();

        if (!active) {
            return;
        }
        table.promoteLeader();
        if (clockRunning) {

            tickCountdown();
        } else {
            this.context.tableView.bankLabel.setVisible(false);
            this.context.tableView.statusIcon.setVisible(false);
        }
        if (delayActive) {
            tickDelay();
            return;
        }

        if (stage != -1) {
            return;
        }
        if (!gameStarted) {
            return;
        }
        if (phase == 1 || phase == 4) {
            startNewRound();
        } else if (phase == 2) {
            stepCounter--;
            if (stepCounter <= 0) {
                finishHand();
            }
        } else if (phase == 3) {
            // A finished round advances the state right away; otherwise stepCounter runs down to a
            // forced timeout.
            if (roundDone || table.roundOver) {
                advanceState();
                roundDone = false;
            } else {
                stepCounter--;
                if (stepCounter <= 0) {
                    clockRunning = false;
                    forceTimeout();
                }
            }
        } else if (phase == 5) {
            // Settles pots only up to potIndex; switching to phase 14, which has no branch here,
            // makes this block run once per hand.
            table.distributePots(table.potIndex);
            if (leaving) {
                startingHands.dumpCards();
            }
            phase = 14;
            sendLeaderUpdate();
            context.broadcast(new StringBuffer().append("TxtWinerOff_").toString());
            context.broadcast(new StringBuffer().append("InitHand_").toString());
            if (sitOutPending) {
                this.context.tableView.hideAmountBars();
                sitOutPending = false;
            }
        }
    }

    // reads the ';'-separated fields in the order written by toString()
    public void restoreState(String str) {
        // Fields are assigned as they are read, so a bad token throws NumberFormatException, or
        // NoSuchElementException when tokens run out, after the earlier fields have already
        // changed. Boolean fields become false for any text other than "true".
        StringTokenizer st = new StringTokenizer(str, ";");
        new WeakReference<>(st);
        gameClock.parse(st.nextToken().toString());
        stepDelay = Integer.valueOf(st.nextToken()).intValue();
        dealerSeat = parseIndex(st.nextToken(), -1, table.seats.length);
        table.actingSeat = parseIndex(st.nextToken(), -1, table.seats.length);
        table.currentSeat = parseIndex(st.nextToken(), -1, table.seats.length);
        table.previousSeat = parseIndex(st.nextToken(), -1, table.seats.length);
        table.lastRaiser = parseIndex(st.nextToken(), -1, table.seats.length);
        clockRunning = Boolean.valueOf(st.nextToken()).booleanValue();
        table.bettingClosed = Boolean.valueOf(st.nextToken()).booleanValue();
        phase = Integer.valueOf(st.nextToken()).intValue();
        nextState = Integer.valueOf(st.nextToken()).intValue();
        state = Integer.valueOf(st.nextToken()).intValue();
        countdownSeconds = Integer.valueOf(st.nextToken()).intValue();
        countdownTicks = Integer.valueOf(st.nextToken()).intValue();
        stepCounter = Integer.valueOf(st.nextToken()).intValue();
        handNumber = Integer.valueOf(st.nextToken()).intValue();
        table.lastBetSeat = parseIndex(st.nextToken(), -1, table.seats.length);
        table.potIndex = parseIndex(st.nextToken(), 0, table.sidePots.length);
        needsReset = Boolean.valueOf(st.nextToken()).booleanValue();
        table.roundOver = Boolean.valueOf(st.nextToken()).booleanValue();
        table.currentBet = Integer.valueOf(st.nextToken()).intValue();
        for (int seat = 0; seat < 8; seat++) {
            table.sidePots[seat] = Integer.valueOf(st.nextToken()).intValue();
        }
        for (int card = 0; card < 5; card++) {
            boardCards[card] = Integer.valueOf(st.nextToken()).intValue();
        }
        for (int seat = 0; seat < 8; seat++) {
            table.seats[seat].parseRecord(st.nextToken().toString());
        }
    }

    /**
     * Accepts values from min up to limit - 1; with eight seats, "8" or "-2" throws, while "-1"
     * passes for seat fields.
     */
    private static int parseIndex(String token, int min, int limit) {
        int value = Integer.valueOf(token).intValue();
        if (value < min || value >= limit) {
            throw new NumberFormatException("Index out of range: " + value);
        }
        return value;
    }

    /**
     * Writes 42 fields, each followed by ';': the clock, 20 scalar fields, 8 side pots, 5 board
     * cards and 8 seat records. A new field must go into the same position in restoreState().
     * StringTokenizer skips empty tokens, so an empty clock text or seat record would also shift
     * the fields after it.
     */
    public String toString() {
        // The clock text and each seat record are split on ';' when read back, so a ';' inside them
        // would shift all following fields.
        String result = this.gameClock.toString() + ";";
        String result2 = new StringBuffer().append(result).append(Integer.toString(this.stepDelay)).append(";").toString();
        String result3 = new StringBuffer().append(result2).append(Integer.toString(this.dealerSeat)).append(";").toString();
        String result4 = new StringBuffer().append(result3).append(Integer.toString(table.actingSeat)).append(";").toString();
        String result5 = new StringBuffer().append(result4).append(Integer.toString(table.currentSeat)).append(";").toString();
        String result6 = new StringBuffer().append(result5).append(Integer.toString(table.previousSeat)).append(";").toString();
        String result7 = new StringBuffer().append(result6).append(Integer.toString(table.lastRaiser)).append(";").toString();
        String result8 = new StringBuffer().append(result7).append(Boolean.toString(this.clockRunning)).append(";").toString();
        String result9 = new StringBuffer().append(result8).append(Boolean.toString(table.bettingClosed)).append(";").toString();
        String result10 = new StringBuffer().append(result9).append(Integer.toString(this.phase)).append(";").toString();
        String result11 = new StringBuffer().append(result10).append(Integer.toString(this.nextState)).append(";").toString();
        String result12 = new StringBuffer().append(result11).append(Integer.toString(this.state)).append(";").toString();
        String result13 = new StringBuffer().append(result12).append(Integer.toString(this.countdownSeconds)).append(";").toString();
        String result14 = new StringBuffer().append(result13).append(Integer.toString(this.countdownTicks)).append(";").toString();
        String result15 = new StringBuffer().append(result14).append(Integer.toString(this.stepCounter)).append(";").toString();
        String result16 = new StringBuffer().append(result15).append(Integer.toString(this.handNumber)).append(";").toString();
        String result17 = new StringBuffer().append(result16).append(Integer.toString(table.lastBetSeat)).append(";").toString();
        String result18 = new StringBuffer().append(result17).append(Integer.toString(table.potIndex)).append(";").toString();
        String result19 = new StringBuffer().append(result18).append(Boolean.toString(this.needsReset)).append(";").toString();
        String result20 = new StringBuffer().append(result19).append(Boolean.toString(table.roundOver)).append(";").toString();
        String result21 = new StringBuffer().append(result20).append(Integer.toString(table.currentBet)).append(";").toString();
        // Side pots, then board cards, then seat records, always 8, 5 and 8 entries, matching the
        // fixed loops in restoreState().
        for (int seat = 0; seat < 8; seat++) {
            result21 = new StringBuffer().append(result21).append(Integer.toString(table.sidePots[seat])).append(";").toString();
        }
        for (int card = 0; card < 5; card++) {
            result21 = new StringBuffer().append(result21).append(Integer.toString(this.boardCards[card])).append(";").toString();
        }
        for (int seat = 0; seat < 8; seat++) {
            result21 = new StringBuffer().append(result21).append(table.seats[seat].toString()).append(";").toString();
        }
        return result21;
    }
}
