/*
 * Runs frame-by-frame poker table animations: dealing card backs to seats, sliding board cards,
 * moving the dealer marker, and sliding chips between seats and pots. A prepare or init method
 * turns table layout coordinates, scaled by the view's scale, into per-frame steps in moveX/moveY
 * or the per-seat arrays, and resets frame. A matching animate or update method is then called
 * once per tick, moves Swing components by those steps, and on its last frame sets PokerGameState
 * fields and calls passTurn. The single-label animations share frame, moveX/moveY and
 * movingLabels[0]. Card-back moves keep their own per-seat timers. Most moves are skipped when
 * panel.showAnimation is off, but the end-of-animation state changes run either way.
 */
package qnext.external.services.poker.com;

import java.awt.Point;
import java.lang.ref.WeakReference;
import qnext.external.services.poker.PokerPanel;

public class CardAnimator {

    PokerPanel panel;
    PokerGameState state;
    BettingController slots;

    /**
     * Per-seat chip steps indexed by seat 0–7, filled by prepareShift (subtracted in shiftSlots)
     * or by computeOffsets (added in animateCollect).
     */
    int[] deltaX;
    int[] deltaY;
    /**
     * Per-seat card-back steps set by initSlotMove and added in animateSlots.
     */
    int[] stepX;
    int[] stepY;
    /**
     * Per-frame step of movingLabels[0]; the board-card slides use only moveX.
     */
    int moveX;
    int moveY;
    /**
     * Per-seat card-back frame counters; a value of 10 or more means that seat is idle.
     */
    int[] slotTimers;
    Point[] slotPoints;

    /**
     * Shared tick counter, reset by each prepare method; frameLimit is read only by updateReturn.
     */
    int frame;
    int frameLimit;
    int pending=0;
    /**
     * Seat receiving the card in flight, or -1 before the first pick, so update does not hide a
     * label that was never shown.
     */
    int currentSlot=-1;
    int count;
    /**
     * Board position last passed to dealCard; animateRetreat uses 0 to chain on to the second
     * card.
     */
    int targetSlot;
    
    
    public CardAnimator(PokerPanel panel1, PokerGameState state1, BettingController slots1) {
        panel=panel1;
        state=state1;
        slots=slots1;
        new WeakReference<int[]>(deltaX=new int[8]);
        new WeakReference<int[]>(deltaY=new int[8]);
        new WeakReference<int[]>(slotTimers=new int[8]);
        new WeakReference<int[]>(stepX=new int[8]);
        new WeakReference<int[]>(stepY=new int[8]);
        int k;
        // Starting at 11 keeps every seat idle in animateSlots until initSlotMove zeroes its
        // timer.
        for(k=0;k<8;k++) slotTimers[k]=11;
        new WeakReference<Point[]>(slotPoints=new Point[11]);
        for(k=0;k<11;k++) new WeakReference<Point>(slotPoints[k]=new Point());
    }
    
    
    void dealCard(int slot,int id) {
        targetSlot=slot;
        panel.tableView.revealCards(slot);
        double z=panel.tableView.getScale();
        // Step is one sixth of the scaled card width: at scale 1.0, 57/6 = 9, so six frames slide
        // the card 54 px.
        moveX=(int)(57.0*z)/6;
        frame=0;
        frameLimit=6;
        // id indexes boardCards; a negative entry leaves the label hidden, but frame and moveX are
        // still set, so the slide timing runs anyway.
        int clubId=panel.gameState.boardCards[id];
        if ( panel.showAnimation && clubId>=0 )
        {
        panel.tableView.movingLabels[0].setIcon(panel.tableView.deckIcons[clubId]);
        
        panel.tableView.movingLabels[0].setSize((int)(57.0*z),(int)(77.0*z));
        panel.tableView.movingLabels[0].setVisible(true);
        panel.tableView.movingLabels[0].setLocation(panel.tableView.moveImages[slot].getLocation());
        }
    }
    
    public void prepareMove() {
        int moveXpower=0,moveYpower=0;
        int obX=0,obY=0;
        if(panel.showAnimation)panel.tableView.dealerMarker[0].setVisible(false);
        double z=panel.tableView.getScale();
        frame=0;
        frameLimit=10;
        if(slots.previousSeat==-1) {
            // no previous seat: start from the table centre
            obX=320;
            obY=83;
        } else {
            obX=panel.tableView.roomLayout.tablePolygon[slots.previousSeat][0];
            obY=panel.tableView.roomLayout.tablePolygon[slots.previousSeat][1];
        }
        // With no current seat the offsets stay 0 and the marker does not move.
        if(slots.currentSeat>=0) {
            moveXpower=obX-panel.tableView.roomLayout.tablePolygon[slots.currentSeat][0];
            moveYpower=obY-panel.tableView.roomLayout.tablePolygon[slots.currentSeat][1];
        }
        obX=(int)(obX*z);
        obY=(int)(obY*z);
        // Scaled before dividing: origin x 320 and target x 200 at scale 1.0 give 120/10 = 12 px
        // per frame, subtracted in updateReturn.
        moveX=(int)(moveXpower*z)/10;
        moveY=(int)(moveYpower*z)/10;
        if (panel.showAnimation)
        {
        panel.tableView.movingLabels[0].setIcon(panel.tableView.dealerMarker[0].getIcon());
        panel.tableView.movingLabels[0].setSize((int)(21.0*z),(int)(18.0*z));
        panel.tableView.movingLabels[0].setLocation(obX,obY);
        panel.tableView.movingLabels[0].setVisible(true);
        }
    }


    /**
     * Moves the dealer marker on frames 1–9 and lands on frame 10, where the real marker is shown
     * in place of the label; later calls do nothing.
     */
    public void updateReturn() {
        frame++;
        if(frame<frameLimit) {
            if ( panel.showAnimation )
            {
            Point p=panel.tableView.movingLabels[0].getLocation();
            p.x-=moveX;
            p.y-=moveY;
            panel.tableView.movingLabels[0].setLocation(p);
            }
        } else if(frame==frameLimit) {
            panel.tableView.movingLabels[0].setVisible(false);
            panel.tableView.showDealerMarker();
            if(state.gameStarted){
            state.phase=3;
            state.queueAction(1);
            state.roundDone = true;
            }
            passTurn();
        }
    }


    /**
     * Picks the next seat for a card. It takes the first seat in index order, other than
     * currentSeat, that is in phase one and holds as many cards as currentSeat, shows its card,
     * and bumps its count. When none is left, currentSeat takes its card last. Example with two
     * cards each, seats 1 and 3, current 3: the picks are 1, 3, 1, 3, then -1.
     */
    int findSlot() {
        int clubId=slots.seats[slots.currentSeat].dealtCount;
        // currentSeat already holds state.seatCount cards, so the deal is over.
        if(clubId==state.seatCount)return -1;
        for(int k=0;k<8;k++) {
            if(k!=slots.currentSeat) {
                if(slots.seats[k].isPhaseOne()) {
                    if(slots.seats[k].dealtCount==clubId) {
                        // The local seat gets its card face shown via setSeatButton; other seats
                        // show a card back.
                        if(k==state.localSeat)panel.tableView.setSeatButton(k,clubId,false);
                        else panel.tableView.showCardBack(k,clubId);
                        slots.seats[k].dealtCount++;
                        return k;
                    }
                }
            }
        }
        if(clubId<state.seatCount) {
            if(slots.seats[slots.currentSeat].isPhaseOne()) {
                if(slots.currentSeat==state.localSeat)panel.tableView.setSeatButton(slots.currentSeat,clubId,false);
                else panel.tableView.showCardBack(slots.currentSeat,clubId);
            }
            // The count rises even when currentSeat is not in phase one, so the round still ends.
            slots.seats[slots.currentSeat].dealtCount++;
            return slots.currentSeat;
        }
        return -1;
    }


    /**
     * Moves the bet stacks and labels of contender seats at or above potIndex by one step on
     * frames 1–14. From frame 15 on, it ends the move.
     */
    void shiftSlots() {
        frame++;
        if(frame<15) {
            for(int k=0;k<8;k++) {
                if(slots.seats[k].contender) {
                    int pow=slots.seats[k].amount;
                    if(pow>=slots.potIndex) {
                        for(int h=0;h<4;h++) {
                            for(int j=0;j<4;j++) {
                                Point p=panel.tableView.chipStackImages[pow][h][j].getLocation();
                                p.x-=deltaX[k];
                                p.y-=deltaY[k];
                                panel.tableView.chipStackImages[pow][h][j].setLocation(p);
                            }
                        }
                        Point p=panel.tableView.seatBetLabels[pow].getLocation();
                        p.x-=deltaX[k];
                        p.y-=deltaY[k];
                        panel.tableView.seatBetLabels[pow].setLocation(p);
                    }
                }
            }
        } else {
            passTurn();
            panel.tableView.refreshPots();
            // passTurn runs first, so stage 13 here overrides whatever stage it restored. Each
            // remaining pot lowers potIndex by one before the next pass.
            if(slots.potIndex>0) {
                state.startDelay(3);
                slots.potIndex--;
                slots.roundOver=true;
                state.stage = 13;
            } else {
                state.startDelay(5);
                state.phase=5;
                state.queueAction(-1);
            }
        }
    }


    /**
     * Copies the bet layout of pot potIndex to every higher pot. Then, for each seat whose amount
     * is at least potIndex, it stores one fifteenth of the scaled distance from that seat's chip
     * point to the pot's top point.
     */
    void prepareShift() {
        double z=panel.tableView.getScale();
        panel.tableView.clearSeatNames(slots.potIndex);
        for(int k=slots.potIndex+1;k<8;k++)panel.tableView.copySeatBetLayout(slots.potIndex, k);
        
        for (int k=0;k<8;k++)
        if(slots.seats[k].amount >= slots.potIndex) {
            double a=panel.tableView.roomLayout.seatPointsTop[slots.potIndex][0]*z, b=panel. tableView.roomLayout.seatPointsTop[slots.potIndex][1]*z;
            deltaX[k]=(int)(a-panel.tableView.roomLayout.chipPoints[k][0]*z)/15;
            deltaY[k]=(int)(b-panel.tableView.roomLayout.chipPoints[k][1]*z)/15;
        }
        frame=0;
        frameLimit=15;
    }



    /**
     * Stores for all eight seats one tenth of the scaled distance from its pot point to
     * seatPointsTop[amount], so every seat's amount must be a valid index there.
     */
    void computeOffsets() {

        double z=panel.tableView.getScale();
        for(int k=0;k<8;k++) {
            int pow=slots.seats[k].amount;
            double a=panel.tableView.roomLayout.seatPointsTop[pow][0]*z,b=panel.tableView.roomLayout.seatPointsTop[pow][1]*z;
            // Example at scale 1.0: pot point x 100 and target x 300 give 20, and ten frames in
            // animateCollect reach 300.
            deltaX[k]=(int) (a-panel.tableView.roomLayout.potPoints[k][0]*z)/10;
            deltaY[k]=(int) (b-panel.tableView.roomLayout.potPoints[k][1]*z)/10;
        }
        if (panel.showAnimation) panel.tableView.clearChipNames();
        frame=0;
        frameLimit=10;

    }


    /**
     * Adds the computeOffsets steps to each betting seat's chips on frames 1–10. After that it
     * settles side pots, redraws stacks and moves the game to nextState.
     */
    void animateCollect() {
        frame++;
        if(frame<=10) {
            for(int k=0;k<8;k++) {
                // A slot below 0.001 counts as no bet, so that seat's chips stay put.
                if(slots.seats[k].slot<0.001) continue;
                if (panel.showAnimation)
                {
                    for(int j=0;j<4;j++) {
                        Point p=panel.tableView.chipImages[k][j].getLocation();
                        p.x+=deltaX[k];
                        p.y+=deltaY[k];
                        panel.tableView.chipImages[k][j].setLocation(p);
                    }
                }
            }
        } else {
            panel.tableView.hideChipImages();
            slots.settleSidePots();
            panel.tableView.updateAllChipStacks();
            state.roundDone = true;
            state.state = state.nextState;
            passTurn();
        }
    }


    /**
     * Sets a tenth of the scaled distance from the seat's rim point to the table centre (320, 83),
     * then starts that seat's timer.
     */
    public void initSlotMove(int slot) {
        double z=panel.tableView.getScale();
        int xpower=320-panel.tableView.roomLayout.rimPointsAlt[slot][0];
        int ypower=83-panel.tableView.roomLayout.rimPointsAlt[slot][1];
        stepX[slot]=(int) ((xpower*z))/10;
        stepY[slot]=(int) ((ypower*z))/10;
        if (panel.showAnimation) panel.tableView.clearCardBackNames(slot);
        slotTimers[slot]=0;
    }

    
    /**
     * Each seat runs on its own timer, so several card-back moves can overlap. Backs move on timer
     * values 1–9. At 10, the seat ends its move and calls passTurn, once per finished seat.
     */
    void animateSlots() {
        for(int k=0;k<8;k++) {
            if(slotTimers[k]>=10) continue;
            slotTimers[k]++;
            if(slotTimers[k]<10) {
                if (panel.showAnimation)
                {
                    for(int j=0;j<state.seatCount;j++) {
                        Point p=panel.tableView.cardBackImages[k][j].getLocation();
                        p.x+=stepX[k];
                        p.y+=stepY[k];
                        panel.tableView.cardBackImages[k][j].setLocation(p);
                    }
                }
            } else {
                passTurn();
                panel.tableView.hideCardBacks(k);
                panel.tableView.nameCardBacks(k);
            }
        }
    }


    /**
     * Slides the board card right on frames 1–6, using moveX from dealCard.
     */
    void animateRetreat() {
        frame++;
        if(frame<=6) {
            if (panel.showAnimation)
            {
            Point p=panel.tableView.movingLabels[0].getLocation();
            p.x+=moveX;
            panel.tableView.movingLabels[0].setLocation(p);
            }
        } else {
        // dealCard resets frame, so the next calls slide board card 2 into position 1. Only the
        // second pass reveals position 2 and queues action 8.
        if (targetSlot==0) dealCard(1, 2);
        else 
        {
            panel.tableView.revealCards(2);
            panel.tableView.movingLabels[0].setVisible(false);
            if(state.gameStarted){
            state.roundDone = true;
            state.queueAction(8);
            }
            passTurn();
        }
        }
        
    }

    
    /**
     * Same slide as animateRetreat for a single card; it reveals position 3 and queues action 10.
     */
    void animateDiscard() {
        frame++;
        if(frame<=6) {
            if (panel.showAnimation)
            {
            Point p=panel.tableView.movingLabels[0].getLocation();
            p.x+=moveX;
            panel.tableView.movingLabels[0].setLocation(p);
            }
        } else {
            panel.tableView.revealCards(3);
            panel.tableView.movingLabels[0].setVisible(false);
            if(state.gameStarted){
            state.roundDone = true;
            state.queueAction(10);
            }
            passTurn();
        }
        
    }

    // resumes the stage saved in winnerSeat, if any
    void passTurn() {
        // Clearing winnerSeat means a saved stage is resumed only once.
        if(state.winnerSeat==-1){
            state.stage = -1;
        }
        else {            
            state.stage=state.winnerSeat;
            state.winnerSeat=-1;
        }
    }

    
    /**
     * Same slide again; it reveals position 4 and queues action 12.
     */
    void animateSweep() {
        frame++;
        if(frame<=6){
        if (panel.showAnimation) {
            Point p=panel.tableView.movingLabels[0].getLocation();
            p.x+=moveX;
            panel.tableView.movingLabels[0].setLocation(p);
        }
        }
        else {
            panel.tableView.revealCards(4);
            panel.tableView.movingLabels[0].setVisible(false);
            if(state.gameStarted) {
                state.roundDone= true;
                state.queueAction(12);
            }
            passTurn();
        }

    }

    
    /**
     * Must run before the update loop: it zeroes every seat's dealt count and clears currentSlot.
     */
    void resetAnimation() {
        for(int k=0;k<8;k++) {
            slots.seats[k].dealtCount=0;
        }
        currentSlot=-1;
        double z=panel.tableView.getScale();
        panel.tableView.movingLabels[0].setIcon(panel.tableView.bigCardBackIcons[state.roundIndex]);
        panel.tableView.movingLabels[0].setSize((int)(20.0*z),(int)(26.0*z));
        // Frame 3 makes the first update call (frame 4) pick a seat at once, without sliding.
        frame = 3;
    }

    
    /**
     * Puts the card back at the scaled table centre and sets a step of half the distance to the
     * seat's rim point. The two moving frames in update then cover the full distance.
     */
    void moveToSlot(int slot) {
        double z=panel.tableView.getScale();
        int clubId=slots.seats[currentSlot].dealtCount;
        panel.tableView.movingLabels[0].setLocation((int)(320.0*z),(int)(83.0*z));
        int obX=320-panel.tableView.roomLayout.rimPointsAlt[slot][0];
        int obY=83-panel.tableView.roomLayout.rimPointsAlt[slot][1];
        // Example at scale 1.0: centre x 320 and rim x 120 give 100, and two steps subtracted
        // reach 120.
        moveX=(int) (obX*z)/2;
        moveY=(int) (obY*z)/2;
        // The label is shown only for seats in phase one; other seats still take up their frames.
        if(slots.seats[currentSlot].isPhaseOne()) {
            panel.tableView.movingLabels[0].setVisible(true);
        }
        frame=0;
    }


    /**
     * Call once per tick after resetAnimation. Frames 1–2 move the card toward its seat, each
     * landing picks the next seat, and the -1 pick ends the deal.
     */
    public void update() {
        frame++;
        // Frame 3 is the landing. The label hides and the next target is chosen; findSlot shows
        // that card and advances its count.
        if(frame>2) {
            if(currentSlot!=-1) {
                panel.tableView.movingLabels[0].setVisible(false);
            }
            currentSlot=findSlot();
            if(currentSlot==-1) {
                if(state.gameStarted){
                state.state = 6;
                state.roundDone = true;
                panel.broadcast("DealDone_");
                }
                passTurn();
                return;
            }
            moveToSlot(currentSlot);
        }
        else {
            // This move ignores showAnimation, unlike most moves here.
            Point p=panel.tableView.movingLabels[0].getLocation();
            p.x-=moveX;
            p.y-=moveY;
            panel.tableView.movingLabels[0].setLocation(p);
        }
    }
    

    /**
     * Toggles state.busy on every sixth call: pendingSteps runs 1 to 6, then resets. The acting
     * seat's button follows busy only while state.canAct() holds and is hidden otherwise, giving a
     * blink.
     */
    public void blink() {
        state.pendingSteps++;
        if(state.pendingSteps>5) {
            state.pendingSteps=0;
            state.busy=!state.busy;
            if(state.canAct())panel.tableView.setButtonVisible(slots.actingSeat, state.busy);
            else panel.tableView.setButtonVisible(slots.actingSeat, false);
        }
    }


}
