/*
 * Routes text messages from table peers to handlers by their prefix, such as ShowCard_ or
 * PayEntry_, in dispatchMessage. Each handler drops the prefix through stripPrefix and splits the
 * rest on commas or semicolons. The handlers change the shared PokerGameState, the
 * BettingController seats and the PokerPanel view. Many do their main work only on the peer with
 * both gameStarted and active set, then broadcast a follow-up message, such as LeaderSeatTakeOk_
 * after PlayerSeatTake_, which every peer then handles here as well.
 */
package qnext.external.services.poker.com;

import java.lang.ref.WeakReference;
import java.util.StringTokenizer;
import qnext.external.services.poker.PokerPanel;

public class TableMessageHandler {

   //~ Static fields/initializers.............................................................

   public static final int MAX_ITEMS = 20;

   //~ Instance/static variables..............................................................

   PokerPanel table;
   PokerGameState state;
   BettingController seats;
   /**
    * Filled by queueMessage and capped at MessageBuffer.MAX_MESSAGES entries.
    */
   MessageBuffer buffer = null;

   //~ Constructors...........................................................................

   public TableMessageHandler(PokerPanel tableRef,
                              PokerGameState gameStateRef,
                              BettingController seatsRef) {
      table = tableRef;
      state = gameStateRef;
      seats = seatsRef;
      new WeakReference<>(buffer = new MessageBuffer());
   }

   //~ Methods................................................................................

   public void queueMessage(String msg) {
      buffer.add(msg);
   }

   /**
    * The payload must hold at least two comma-separated fields, the game title and then the table
    * name; with fewer, nextToken throws NoSuchElementException. All 8 seats are marked lastToAct
    * before the table is repainted.
    */
   boolean handleMyNameUid(String inStr) {
      String lastWord = stripPrefix(inStr);
      StringTokenizer st = new StringTokenizer(lastWord, ",");
      new WeakReference<>(st);
      String gameName = st.nextToken();
      String tableID = st.nextToken().toString();
      state.setGameTitle(gameName);
      state.setTableName(tableID);
      for (int i = 0; i < 8; i++) {
         state.table.seats[i].lastToAct = true;
      }
      table.tableView.repaintTable(true);

      return true;
   }


   /**
    * Measures the text before the first underscore and returns everything after that underscore,
    * so later underscores stay in the result. Example: "TxtWiner0_a_b" has the first token
    * "TxtWiner0" of length 9, so the result is the substring from 10, which is "a_b". The input
    * must contain an underscore after its prefix, or substring throws.
    */
   String stripPrefix(String str) {
      StringTokenizer stk = new StringTokenizer(str, "_");
      new WeakReference<>(stk);
      String tempStr = stk.nextToken().toString();

      return str.substring(tempStr.length() + 1, str.length());
   }

   /**
    * Integer.valueOf throws NumberFormatException on a payload that is not a whole number.
    * Negative values pass through, so callers check them with isSeatIndex before indexing.
    */
   int parseSeat(String str) {
      int index = Integer.valueOf(stripPrefix(str));

      return index;
   }

   /**
    * Bounds are taken from seats.seats, while several loops below use a fixed count of 8.
    */
   private boolean isSeatIndex(int seat) {
      return (seat >= 0) && (seat < seats.seats.length);
   }

   /**
    * Takes the lead role on this peer. active stays false until the next LeaderGameUpdate_
    * arrives. playTime is copied into sentPlayTime through toString and parse, so the value
    * compared in handleMyPlayTime is the one sent here. The broadcast packs the time, local seat,
    * game title and table name with ';', the order that handleMyPlayTime reads them back.
    */
   boolean handleSetLeader() {
      // this says you are now the game leader on this table
      state.gameStarted = true;
      state.active = false;
      state.forceRefresh = true;
      state.waitCounter = 2;
      for (int i = 0; i < 8; i++) {
         state.table.seats[i].lastToAct = true;
      }
      table.peerRoster.clear();
      state.sentPlayTime.parse(state.playTime.toString());
      String buff = "MyPlayTime_" + state.sentPlayTime.toString() + ";" + Integer.toString(state.localSeat) + ";" +
                    state.getGameTitle() + ";" + state.getTableName();
      table.broadcast(buff);

      return true;
   }

   /**
    * Reads four ';' fields: the peer's time, its seat, its game title (kept as localPeer) and its
    * table name (kept as remotePeer). A message carrying this peer's own table name is its own
    * broadcast coming back, so it is ignored. Otherwise the peer's seat or roster entry is
    * recorded, and the two play times decide which peer keeps the lead.
    */
   boolean handleMyPlayTime(String in) {

      String inStr = stripPrefix(in);

      StringTokenizer st = new StringTokenizer(inStr, ";");
      new WeakReference<>(st);
      String peerTime = st.nextToken().toString();
      state.peerPlayTime.parse(peerTime);
      int theirSeat = Integer.valueOf(st.nextToken());
      String localPeer = st.nextToken().toString();
      String remotePeer = st.nextToken().toString();
      if (remotePeer.compareTo(state.getTableName()) == 0) {
         // its you
         return true;
      }
      else {
    
         if (isSeatIndex(theirSeat)) {
            seats.seats[theirSeat].lastToAct = false;
         }
         else if (theirSeat < 0) {
       	    // A negative seat means the peer holds no seat, so its table name is mapped to the
       	    // title field in peerRoster.
       	    table.peerRoster.put(remotePeer,localPeer);
            table.paused = true;
         }

         // On equal times both table names are parsed as integers, and the peer with the lower
         // number keeps the lead. Example: remote "12" against local "30" gives 12 < 30, so this
         // peer clears gameStarted and gives up the lead.
         if (state.sentPlayTime.compareTo(state.peerPlayTime) == 0) {
            // tie: the lower table id keeps the lead
            if (Integer.valueOf(remotePeer).intValue() < Integer.valueOf(state.getTableName()).intValue()) {
               state.gameStarted = false;
               state.forceRefresh = false;
            }

         }
              else if (state.sentPlayTime.compareTo(state.peerPlayTime) == -1) {
           // the other peer takes the lead
           state.gameStarted = false;
           state.forceRefresh = false;
         }
      }

      return true;
   }


   /**
    * The leader produces these updates, so with gameStarted set it only marks itself active and
    * returns. Other peers restore the whole game state from the payload. They redraw the table
    * only while acceptingInput is set, and clear that flag once they have redrawn.
    */
   boolean handleLeaderGameUpdate(String inStr) {

      // game state update
      state.active = true;
      if (state.gameStarted) {
         return true;
      }
      inStr = stripPrefix(inStr);
      state.restoreState(inStr);

      if (state.acceptingInput) {
         // accept data updates
         for (byte t = 0; t < 8; t++) {
            // The loop runs over all 8 seats, so seats.sidePots needs at least 8 entries.
            table.tableView.setChips(t,seats.sidePots[t]);
         }
         table.tableView.updateAllSeatIcons();
         table.tableView.updateAllSeatText();
         table.tableView.updateAllSeatLabels();
         table.tableView.updateAllMoveIcons();
         table.tableView.refreshCardBacks();
         table.tableView.updateAllChipStacks();
         table.tableView.showDealerMarker();
         table.tableView.repaintTable(true);
         state.acceptingInput = false;

         return true;
      }
      else {
         return true;
      }


   }

   void handleSeatChips(String inStr) {

      inStr = stripPrefix(inStr);
      StringTokenizer st = new StringTokenizer(inStr, ",");
      new WeakReference<>(st);
      int seatIndex = Integer.valueOf(st.nextToken());
      int amount = Integer.valueOf(st.nextToken());
      if (!isSeatIndex(seatIndex)) {
         return;
      }
      seats.seats[seatIndex].setStatus(amount);
      table.tableView.refreshSeat(seatIndex);

      return;

   }

   /**
    * Payload "seat,amount"; the amount becomes the seat's status. An out-of-range seat is skipped
    * but still counts as handled.
    */
   boolean handlePcDollars(String inStr) {

      inStr = stripPrefix(inStr);
      StringTokenizer st = new StringTokenizer(inStr, ",");
      new WeakReference<>(st);
      int seatIndex = Integer.valueOf(st.nextToken()).intValue();
      int amount = Integer.valueOf(st.nextToken()).intValue();
      if (!isSeatIndex(seatIndex)) {
         return true;
      }
      seats.seats[seatIndex].setStatus(amount);
      table.tableView.refreshSeat(seatIndex);

      return true;
   }

   /**
    * Ignored until the first LeaderGameUpdate_ has set active. The payload is "seat,tableID", as
    * built in handlePlayerSeatTake. When the tableID matches this peer's table name, this peer has
    * been granted the seat and makes it its localSeat.
    */
   boolean handleLeaderSeatTakeOk(String inStr) {
      if (!state.active) {
         return true;
      }

      inStr = stripPrefix(inStr);
      StringTokenizer st = new StringTokenizer(inStr, ",");
      new WeakReference<>(st);
      int fseat = Integer.valueOf(st.nextToken());
      if (!isSeatIndex(fseat)) {
         return true;
      }
      String gateKey = st.nextToken().toString();
      PokerGameState tempState = table.gameState;
      if (gateKey.compareTo(tempState.tableName) == 0) {
         tempState = table.gameState;
         tempState.localSeat = fseat;
      }

      table.tableView.amountBars[0].setVisible(false);
      table.tableView.amountBars[1].setVisible(false);
      // The new player now holds a seat, so the roster entry added for it while it had none is
      // dropped.
      table.peerRoster.remove(gateKey);
      table.paused = true;
      table.tableView.hideCardBacks(fseat);
      table.tableView.updateSeatLabel(fseat);
      table.tableView.refreshSeat(fseat);

      // restart the betting round
      if ((state.phase == 4) && state.gameStarted) {
         seats.beginRound(true);
      }

      return true;
   }


   /**
    * Runs only on the active leader. Needs six comma fields: seat, stack, name, table id,
    * auto-muck flag and a PlayerStats record. A seat that is out of range or already set is left
    * as it is. The new seat is loaded, moved to phase two and set folded as the flag says, then
    * the grant is broadcast to all peers.
    */
   boolean handlePlayerSeatTake(String inStr) {
      if (state.gameStarted && state.active) {
         PlayerStats str;

         inStr = stripPrefix(inStr);
         StringTokenizer st = new StringTokenizer(inStr, ",");
         new WeakReference<>(st);
         int theirSeat = Integer.valueOf(st.nextToken());
         int theirStack = Integer.valueOf(st.nextToken());
         String theirName = st.nextToken().toString();
         String theirTableID = st.nextToken().toString();
         boolean autoMuck = (Boolean.valueOf(st.nextToken())).booleanValue();
         new WeakReference<>(str = new PlayerStats(null));
         str.parseFrom(st.nextToken().toString());
         int totalMoney = str.getBankCents();
         if (!isSeatIndex(theirSeat) || state.table.seats[theirSeat].isUnset() == false) {
            return true;
         }

         // add to history if he isnt there 	
         if (state.historyLog.contains(theirTableID) == false) {
            // The id is added to historyLog only once, so a rejoining player keeps its earlier
            // history index.
            state.historyLog.add(theirTableID);
         }
         int historyID = state.historyLog.get(theirTableID);
         double t = state.table.chipsToValue(historyID);
         // Refill chips are the bank in cents minus the chip value already tied to this history
         // id, with the value cut down to whole cents. Example: bank 5000 and value 12.5 give 5000
         // - 1250 = 3750.
         int theirRefillChips = totalMoney - (int) (t * 100);
         seats.seats[theirSeat].load(theirStack, theirName, theirTableID, historyID, theirRefillChips, str);
         seats.seats[theirSeat].setPhaseTwo();
         seats.seats[theirSeat].folded = autoMuck;
         // Phases 3 and 5 mark the new seat sitting; handlePayEntry later needs this flag.
         if ((state.phase == 3) || (state.phase == 5)) {
            seats.seats[theirSeat].sitting = true;
         }

         // say he can sit
         state.sendLeaderUpdate();
         table.broadcast("LeaderSeatTakeOk_" + Integer.toString(theirSeat) + "," + theirTableID);
         table.broadcast("TextHistory_" + theirName + " " + state.gameInfo.joinedTableText);

      }

      return true;

   }


   /**
    * Runs only on the active leader. If the returning seat was the one acting, its clock is
    * stopped. The seat returns to phase two, the round restarts in phase 4, and PlayerIn_ tells
    * the other peers to hide the seat's note image.
    */
   boolean handleIAmBack(String inStr) {

      int theirSeat;

      if (state.gameStarted && state.active) {
         theirSeat = parseSeat(inStr);
         if (!isSeatIndex(theirSeat)) {
            return true;
         }
         if (theirSeat == seats.actingSeat) {
            // he was acting, so say he isnt anymore
            state.stepCounter = 1;
            state.clockRunning = false;
         }
         seats.seats[theirSeat].setPhaseTwo();

         if (state.phase == 4) {
            seats.beginRound(true);
         }

         // say it to everyone else
         state.sendLeaderUpdate();
         table.broadcast("PlayerIn_" + Integer.toString(theirSeat));

      }

      return true;
   }

   /**
    * The counterpart of handlePlayerIn: this one shows the seat's note image, while PlayerIn_
    * hides it again.
    */
   boolean handlePlayerOut(String inStr) {

      int theirSeat = parseSeat(inStr);
      if (!isSeatIndex(theirSeat)) {
         return true;
      }

      table.tableView.seatNoteImages[theirSeat].setVisible(true);
      state.updateActionButtons();
      return true;
   }

   /**
    * Every peer hides the seat's card buttons and records the seat as revealed. Only the active
    * leader then broadcasts a TextHistory_ line that names the hand. A negative handRank would
    * index below handRankNames, so no line is sent for it.
    */
   boolean handleShowCard(String inStr) {

      int theirSeat = parseSeat(inStr);
      if (!isSeatIndex(theirSeat)) {
         return true;
      }

      // mark his cards revealed
      for (int s = 0; s < state.seatCount; s++) {
         // The loop runs up to state.seatCount, and each step passes s to setSeatButton as the
         // card position for this seat.
         table.tableView.setSeatButton(theirSeat, s, false);
      }
      state.seatRevealed[theirSeat] = true;
      if (state.gameStarted && state.active) {
         // send to everyone
         int delta = seats.seats[theirSeat].handRank;
         if (delta < 0) {
            return true;
         }
         String theirNameHand = state.gameInfo.handRankNames[delta] +
                         state.bettingEngine.describeAction(theirSeat);
         String buff = "TextHistory_" + seats.seats[theirSeat].getText() + " " +
                       state.gameInfo.showsText + " " + theirNameHand;
         table.broadcast(buff);
      }

      return true;
   }

   boolean handleWaitBB(String inStr) {

      int theirSeat = parseSeat(inStr);
      if (!isSeatIndex(theirSeat)) {
         return true;
      }
      seats.seats[theirSeat].waiting = true;

      return true;
   }

   /**
    * Runs only on the active leader, for a phase-one seat that is still sitting. sitting is
    * cleared first, so a repeated request is ignored.
    */
   boolean handlePayEntry(String inStr) {

      if (state.gameStarted && state.active) {
         int theirSeat = parseSeat(inStr);
         if (!isSeatIndex(theirSeat) || !seats.seats[theirSeat].isPhaseOne()) {
            return true;
         }
         if (seats.seats[theirSeat].sitting == false) {
            return true;
         }
         seats.seats[theirSeat].sitting = false;
		 
         // find highest real bet
         int maxBet = seats.getMaxBetAllowed();
         int newSeatStake = seats.seats[theirSeat].getStatus();
         // The seat pays the largest allowed bet from its stake, and the payment is moved into
         // slot. Example: stake 1000 and maxBet 40 give status 960 and slot 40.
         int diff = newSeatStake - maxBet;

         seats.seats[theirSeat].setStatus(diff);
         seats.seats[theirSeat].slot = maxBet;
         state.sendLeaderUpdate();

         state.sendRollUpdate(theirSeat);

         // LeaderPayEnt_ reuses the original payload, so other peers parse the same seat number.
         String buff = "LeaderPayEnt_" + stripPrefix(inStr);
         table.broadcast(buff);
         double t = seats.chipsToValue(maxBet);
         String newAmount = seats.tableData.formatDouble(t);
         buff = "TextHistory_" + seats.seats[theirSeat].getText() + " " +
                state.gameInfo.payEntryText + " " + "[" + newAmount + "]";
         table.broadcast(buff);
      }

      return true;
   }


   /**
    * The peers' side of PayEntry_: the leader has already changed the seat, so only the display is
    * refreshed here.
    */
   boolean handleLeaderPayEnt(String inStr) {

      int theirSeat = parseSeat(inStr);
      if (!isSeatIndex(theirSeat)) {
         return true;
      }

      // display the seat
      table.tableView.refreshSeat(theirSeat);
      table.tableView.refreshCardBacks();
      // repaint his label
      table.tableView.updateSeatLabel(theirSeat);

      return true;

   }

   /**
    * Every peer sets the seat's status to its stake and stores in count what is left once the
    * stake's value, in whole cents, is taken away. Example: count 5000 and a value of 20.0 give
    * realStack 2000, so count becomes 3000. Only the active leader then sends a roll update for
    * the seat.
    */
   boolean handleGetChips(String inStr) {

      int theirSeat = parseSeat(inStr);
      if (!isSeatIndex(theirSeat)) {
         return true;
      }
      int temp = seats.getSeatStake(theirSeat);
      double t = state.table.chipsToValue(temp);
      int realStack = (int) (t * 100);
      int shortAmount = seats.seats[theirSeat].getCount() - realStack;
      seats.seats[theirSeat].setStatus(temp);
      seats.seats[theirSeat].setCount(shortAmount);
      table.tableView.refreshSeat(theirSeat);
      if (theirSeat == state.localSeat) {
         state.updateActionButtons();
      }

      // tell everybody to do it 
      if (state.gameStarted && state.active) {
         state.sendRollUpdate(theirSeat);
      }

      return true;
   }

   /**
    * Runs only on the active leader. Payload "seat,tableID,name"; the seat is reset and
    * LeaderNewSeatOk_ is broadcast with ';' between its fields.
    */
   boolean handleAthotherSeat(String inStr) {

      if (state.gameStarted && state.active) {

         inStr = stripPrefix(inStr);
         StringTokenizer st = new StringTokenizer(inStr, ",");
         new WeakReference<>(st);
         int theirSeat = Integer.valueOf(st.nextToken());
         String theirTableID = st.nextToken().toString();
         String theirName = st.nextToken().toString();
         if (!isSeatIndex(theirSeat)) {
            return true;
         }
         String buff = "LeaderNewSeatOk_" + Integer.toString(theirSeat) + ";" +
                       theirTableID + ";" + theirName;
         seats.seats[theirSeat].resetState();
         // say it to everyone else
         state.sendLeaderUpdate();
         table.broadcast(buff);
         table.broadcast("TextHistory_" + theirName + " " + state.gameInfo.leftTableText);
      }

      return true;

   }

   /**
    * The third field is the player's name as handleAthotherSeat sends it, though it is stored as
    * oldTableID. While the player holds no seat it is kept in peerRoster under its table id.
    */
   boolean handleLeaderNewSeatOk(String inStr) {

      inStr = stripPrefix(inStr);
      StringTokenizer st = new StringTokenizer(inStr, ";");
      new WeakReference<>(st);
      int theirSeat = Integer.valueOf(st.nextToken());
      String newTableID = st.nextToken().toString();
      String oldTableID = st.nextToken().toString();
      if (!isSeatIndex(theirSeat)) {
         return true;
      }
      table.peerRoster.put(newTableID,oldTableID);
      table.paused = true;
      table.tableView.seatNoteImages[theirSeat].setVisible(false);
      if (theirSeat == state.localSeat) {
         table.tableView.hideBetButtons();
         // -1 marks that this peer holds no seat; handleSetTurnButtons returns early for a
         // negative localSeat.
         state.localSeat = -1;
      }
      table.tableView.hideCardBacks(theirSeat);
      table.tableView.updateSeatLabel(theirSeat);
      table.tableView.refreshSeat(theirSeat);
      table.tableView.repaintTable(true);

      return true;

   }

   boolean handlePlayerIn(String inStr) {

      int theirSeat = parseSeat(inStr);
      if (!isSeatIndex(theirSeat)) {
         return true;
      }

      table.tableView.seatNoteImages[theirSeat].setVisible(false);

      return true;
   }

   /**
    * Runs only on the active leader. The seat's phase is cleared, a running clock is stopped if
    * the seat was acting, and PlayerOut_ is broadcast so every peer shows the seat's note image.
    */
   boolean handleButtonOut(String inStr) {

      // if game is not in progress, this is not posible
      if (state.gameStarted && state.active) {
         int theirSeat = parseSeat(inStr);
         if (!isSeatIndex(theirSeat)) {
            return true;
         }
         if (theirSeat == seats.actingSeat) {
            // he was acting, so say he isnt anymore
            state.stepCounter = 1;
            state.clockRunning = false;
         }
         seats.seats[theirSeat].clearPhase();
         String theirName = seats.seats[theirSeat].getText();

         // say it to everyone else
         state.sendLeaderUpdate();
         table.broadcast("PlayerOut_" + Integer.toString(theirSeat));

      }
      return true;
   }

   /**
    * Hides every seat's move image and zeroes its seatFlags, which undoes the flag value 8 that
    * handleDisplayMove sets.
    */
   boolean clearMoves() {

      for (int i = 0; i < 8; i++) {
         table.tableView.betImages[i].setVisible(false);
         seats.seatFlags[i] = 0;
      }

      return true;
   }

   /**
    * Zeroes the side pots and pot index and clears every seat's counters before the seats are
    * redrawn, so the redraw shows empty seats. Only the leader then calls endRound.
    */
   boolean handleInitHand() {

      for (int i = 0; i < 8; i++) {
         seats.sidePots[i] = 0;
         table.tableView.hideSeatBets(i);
      }
      seats.potIndex = 0;
      for (int i = 0; i < 8; i++) {
         seats.seats[i].clearCounters();
      }

      state.clearHands();
      table.tableView.hideAllCards();
      table.tableView.hideAllCardBacks();
      table.tableView.hideAllMoveAndCards();

      for (int i = 0; i < 8; i++) {
         table.tableView.refreshSeat(i);
      }
      if (state.gameStarted) {
         seats.endRound();
      }

      return true;
   }

   /**
    * Payload "seat,move". The move icon shows only when showMoves is on, but the sound plays
    * either way.
    */
   boolean handleDisplayMove(String inStr) {

      inStr = stripPrefix(inStr);
      StringTokenizer st = new StringTokenizer(inStr, ",");
      new WeakReference<>(st);
      int favSeat = Integer.valueOf(st.nextToken());
      int favMove = Integer.valueOf(st.nextToken());
      if (!isSeatIndex(favSeat)) {
         return true;
      }

      if (table.showMoves) {
         table.tableView.setBetIcon(favSeat, favMove, true);
      }
      // Move codes map to sounds: 1 fold, 0 check, 2 call, and 3 to 6 a chip sound; any other code
      // plays nothing.
      if (favMove == 1) {
         state.sounds.playFold();
      }
      else if (favMove == 0) {
         state.sounds.playCheck();
      }
      else if (favMove == 5) {
         state.sounds.playChip();
      }
      else if (favMove == 6) {
         state.sounds.playChip();
      }
      else if (favMove == 3) {
         state.sounds.playChip();
      }
      else if (favMove == 2) {
         state.sounds.playCall();
      }
      else if (favMove == 4) {
         state.sounds.playChip();
      }
      // A flag of 8 marks the seat whose move is shown; clearMoves sets it back to 0.
      seats.seatFlags[favSeat] = 8;

      // show what you have
      table.tableView.refreshCardBacks();
      table.tableView.updateSeatLabel(favSeat);
      // hide old move
      if (seats.actingSeat >= 0) {
         // The seat that findNextSeat returns from the acting seat has its old move image hidden
         // and its flag cleared.
         int last = seats.findNextSeat(seats.actingSeat, false);
         if (last >= 0) {
            table.tableView.betImages[last].setVisible(false);
            seats.seatFlags[last] = 0;
         }
      }

      return true;

   }

   boolean handleDoFold(String inStr) {

      int theirSeat = parseSeat(inStr);
      if (!isSeatIndex(theirSeat)) {
         return true;
      }

      state.roundRunner.initSlotMove(theirSeat);
      if (theirSeat == state.localSeat) {
         table.tableView.hideBetButtons();
      }

      return true;
   }

   boolean handleHistoryUpdate(String inStr) {
      inStr = stripPrefix(inStr);
      // The text after the prefix is handed whole to historyLog.load, which keeps any underscores
      // in it.
      state.historyLog.load(inStr);

      return true;
   }

   boolean handlePlayersUpdate() {
      table.tableView.updateAllSeatIcons();
      table.tableView.updateAllSeatText();
      table.tableView.refreshCardBacks();
      table.tableView.showDealerMarker();
      // paused is set here as in the roster handlers.
      table.paused = true;

      return true;
   }

   /**
    * Only the first underscore is stripped, so the label text may hold underscores of its own.
    */
   boolean handleTxtWiner1(String str) {
      str = stripPrefix(str);
      table.tableView.setBottomLabel(str);

      return true;
   }

   boolean handleTxtWiner0(String str) {
      str = stripPrefix(str);
      table.tableView.setTopLabel(str);

      return true;
   }

   /**
    * Payload "tableID,seat,chips". The second field is passed to historyLog.update and to
    * chipsToValue. On the peer whose table name matches, the bank is set to chips plus that value
    * in whole cents. Example: chips 3000 and value 12.5 give a bank of 4250.
    */
   boolean handleRollUpdate(String inStr) {

      // chip count correction after a rollup
      inStr = stripPrefix(inStr);
      StringTokenizer st = new StringTokenizer(inStr, ",");
      new WeakReference<>(st);
      String theirTableID = st.nextToken().toString();
      int theirSeat = Integer.valueOf(st.nextToken());
      int theirChips = Integer.valueOf(st.nextToken());
      state.historyLog.update(theirTableID, theirSeat);

      // if it was you
      if (state.getTableName().compareTo(theirTableID) == 0) {
         double t = state.table.chipsToValue(theirSeat);
         theirChips += (int) (t * 100);
         table.accountStore.snapshot.setBankCents(theirChips);
      }
      return true;

   }

   /**
    * Boolean.valueOf gives true only for "true", in any letter case, so any other text unfolds the
    * seat.
    */
   boolean handleAutoMuck(String inStr) {

      inStr = stripPrefix(inStr);
      StringTokenizer st = new StringTokenizer(inStr, ",");
      new WeakReference<>(st);
      int theirSeat = Integer.valueOf(st.nextToken());
      if (isSeatIndex(theirSeat)) {
         seats.seats[theirSeat].folded = (Boolean.valueOf(st.nextToken())).booleanValue();
      }

      return true;

   }

   /**
    * This is the only handler here that returns false; dispatchMessage returns its result
    * unchanged.
    */
   boolean handleTextHistory(String inStr) {
      table.tableView.lastMessage = stripPrefix(inStr);
      if (state.autoCheck) {
         System.err.println(table.tableView.lastMessage);
      }

      table.tableView.needsRefresh = true;
      return false;

   }

   /**
    * Runs only on the active leader. Payload "seat,timer,turnOwner"; the timer and owner are
    * always stored, and the clock is stopped only when the seat is the acting one.
    */
   boolean handleButtonGame(String inStr) {

      if (state.gameStarted && state.active) {

         inStr = stripPrefix(inStr);
         StringTokenizer st = new StringTokenizer(inStr, ",");
         new WeakReference<>(st);
         int theirSeat = Integer.valueOf(st.nextToken());

         state.stateTimer = Integer.valueOf(st.nextToken());
         state.turnOwner = Integer.valueOf(st.nextToken());
         if (theirSeat == seats.actingSeat) {
            // he was acting, so say he isnt anymore
            state.stepCounter = 1;
            state.clockRunning = false;
         }
      }
      return true;
   }

  
   /**
    * Nothing happens without a local seat or after the round is over. A seat that is not in phase
    * one, or one in phase one that is sitting while state.state is not 5, only gets its action
    * buttons refreshed. Otherwise the acting local seat gets bet buttons and any other local seat
    * gets action and seat buttons.
    */
   boolean handleSetTurnButtons() {

      if ((state.localSeat < 0) || seats.roundOver) {
         return true;
      }
      if ((seats.seats[state.localSeat].isPhaseOne() == false) ||
            ((seats.seats[state.localSeat].isPhaseOne()) &&
                (seats.seats[state.localSeat].sitting) &&
                (state.state != 5))) {
         state.updateActionButtons();

         return true;
      }

      // the local seat is the one to act
      if (seats.actingSeat == state.localSeat) {
         table.tableView.hideAmountBars();
         state.updateBetButtons();
      }
      else {
         state.updateActionButtons();
         state.updateSeatButtons();
      }

      return true;
   }

   /**
    * Prefixes are tested in a fixed order and the first match wins; each carries its trailing
    * underscore. Text that matches no prefix is still reported as handled by returning true.
    */
   public boolean dispatchMessage(String inStr) {

      if (inStr.startsWith("MyNameUID_")) {
         return handleMyNameUid(inStr);
      }
      if (inStr.startsWith("SetLeader_")) {
         return handleSetLeader();
      }
      if (inStr.startsWith("MyPlayTime_")) {
         return handleMyPlayTime(inStr);
      }

      if (inStr.startsWith("LeaderGameUpdate_")) {
         return handleLeaderGameUpdate(inStr);
      }

      if (inStr.startsWith("PcDollars_")) {
         return handlePcDollars(inStr);
      }
      if (inStr.startsWith("PlayerSeatTake_")) {
         return handlePlayerSeatTake(inStr);
      }

      if (inStr.startsWith("LeaderSeatTakeOk_")) {
         return handleLeaderSeatTakeOk(inStr);
      }

      if (inStr.startsWith("IAmBack_")) {
         return handleIAmBack(inStr);
      }

      if (inStr.startsWith("ShowCard_")) {
         return handleShowCard(inStr);
      }

      if (inStr.startsWith("GetChips_")) {
         return handleGetChips(inStr);
      }

      if (inStr.startsWith("PayEntry_")) {
         return handlePayEntry(inStr);
      }

      if (inStr.startsWith("LeaderPayEnt_")) {
         return handleLeaderPayEnt(inStr);
      }
      if (inStr.startsWith("WaitBB_")) {
         return handleWaitBB(inStr);
      }
      if (inStr.startsWith("ButtonOut_")) {
         return handleButtonOut(inStr);
      }
      if (inStr.startsWith("PlayerOut_")) {
         return handlePlayerOut(inStr);
      }

      if (inStr.startsWith("PlayerIn_")) {
         return handlePlayerIn(inStr);
      }

      if (inStr.startsWith("AthotherSeat_")) {
         return handleAthotherSeat(inStr);
      }

      if (inStr.startsWith("LeaderNewSeatOk_")) {
         return handleLeaderNewSeatOk(inStr);
      }

      if (inStr.startsWith("ButtonGame_")) {
         return handleButtonGame(inStr);
      }
      if (inStr.startsWith("TextHistory_")) {
         return handleTextHistory(inStr);
      }

      if (inStr.startsWith("DoFold_")) {
         return handleDoFold(inStr);
      }

      if (inStr.startsWith("DisplayMove_")) {
         return handleDisplayMove(inStr);
      }

      if (inStr.startsWith("InitHand_")) {   
         return handleInitHand();
      }

      if (inStr.startsWith("HideMoves_")) {
         return clearMoves();
      }
      if (inStr.startsWith("HistoryUpdate_")) {
         return handleHistoryUpdate(inStr);
      }

      if (inStr.startsWith("PlayersUpdate_")) {
         return handlePlayersUpdate();
      }

      if (inStr.startsWith("SetTurnButtons_")) {
         return handleSetTurnButtons();
      }

      if (inStr.startsWith("RollUpdate_")) {
         return handleRollUpdate(inStr);
      }
      if (inStr.startsWith("AutoMuck_")) {
         return handleAutoMuck(inStr);
      }

      if (inStr.startsWith("TxtWiner0_")) {
         return handleTxtWiner0(inStr);
      }
      if (inStr.startsWith("TxtWiner1_")) {
         return handleTxtWiner1(inStr);
      }
      if (inStr.startsWith("TxtWinerOff_")) {
         table.tableView.bottomBar.setVisible(false);
         table.tableView.topBar.setVisible(false);

         return true;
      }

      if (inStr.startsWith("AnimationOn_")) {
         // The first AnimationOn_ while stage is -1 sets the stage; later ones set winnerSeat.
         // Neither value goes through isSeatIndex.
         if (state.stage != -1) {
            state.winnerSeat = parseSeat(inStr);
         }
         else {
            state.stage = parseSeat(inStr);
         }
         return true;
      }

      if (inStr.startsWith("DealDone_")) {
         return refreshSeats();
      }

      return true;
   }

   /**
    * Runs when DealDone_ arrives. In phase one the local seat has its card buttons set and every
    * other seat shows card backs, while seats in any other phase have their backs hidden. The loop
    * is fixed at 8 seats.
    */
   boolean refreshSeats() {

      // show guy his cards
      for (int s = 0; s < 8; s++) {
         if (seats.seats[s].isPhaseOne()) {
            if (s == state.localSeat) {
               for (int c = 0; c < state.seatCount; c++) {
                  table.tableView.setSeatButton(s, c, false);
               }
            }
            else {
               for (int c = 0; c < state.seatCount; c++) {
                  table.tableView.showAutoCardBack(s, c);
               }
            }
         }
         else {
            table.tableView.hideCardBacks(s);
         }
      }

      return true;
   }
}
