package qnext.external.services.backgammon.moves;

/**
 * Works on one Position through board.model.points. Indices 0-23 are the board. 24 is the bear-off
 * slot and 25 the bar of the owner 0 side, which moves to higher points. 26 is the bear-off slot
 * and 27 the bar of the owner 1 side, which moves to lower points. Methods here only ever set
 * entries of board.movable and board.reachable to true and never clear them, so those arrays must
 * be reset before a fresh count.
 */
public class MoveGenerator
{
    Position board;	// holds the current Position of the pieces on the board

    // keeps a reference to the board Position that is examined and marked
    public MoveGenerator(Position board)
    {
        this.board = board;
    }

    // *******************************
    public boolean allInHome(boolean forward)
    // *******************************
    // checks to see if all points with active pieces are in the player's home board
    {
        // moving towards higher points with the owner 0 pieces
        if (forward)
        {
            // Player has pieces on the bar which is not allowed
            if (board.model.points[25].count != 0) return false;

            // check each point on the board except for the home points to see if ANY of them are player's moving pieces
            for (byte i=0; i<18; ++i)
                // point has pieces, and pieces are the player's moving pieces
                if (board.model.points[i].count != 0 && board.model.points[i].owner == 0)
                    // we found a point outside the player's home board, abort the search!
                    return false;
        }
        // moving towards lower points with the owner 1 pieces
        else
        {
            // Player has pieces on the bar which is not allowed
            if (board.model.points[27].count != 0) return false;

            // Points 6-23 lie outside the backward side's home.
            for (byte i=6; i<24; ++i)
                if (board.model.points[i].count != 0 && board.model.points[i].owner == 1)
                    return false;
        }
        // The forward home is 18-23 and the backward home is 0-5. Empty points are ignored
        // whatever their owner.
        return true;
    }

    // *******************************
    public int countForwardMoves()
    // *******************************
    // returns a count of the number of forward moves possible, and sets the movable array indexes
    // that are movable to true, called for the player's moving pieces
    {
        // With pieces on bar 25 the result is the bar count and only movable[25] is set. It is 0
        // when no unused die can enter.
        int movableCount = 0, playerPieceCount = 0;

        // Computed once, since nothing in the loop moves a piece.
        boolean allInHome = allInHome(true);

        // player has pieces on the bar which must be moved first
        if (board.model.points[25].count > 0)
        {
            // goes through each die in the roll
            for (byte die = 0; die<4; ++die)
                // die is still available to be used
                if (!board.model.roll.isUsed(die))
                {
                    // calculates the position the die would land the piece (die -1 since only 1-6 on the dice)
                    byte landing = (byte)(board.model.roll.values[die]-1);
                    // piece can land on that point
                    if (board.model.points[landing].canLandForward())
                    {
                        // set bar point to be movable
                        board.movable[25] = true;
                        // return the number of pieces on the bar
                        return board.model.points[25].count;
                    }
                }
            // player has pieces on the bar and no pieces could be moved (all points closed), return 0
            return 0;
        }

        // scan through each of the points from 0 to 23
        for (byte movingFrom = 0; movingFrom<24; movingFrom++)
        {
            // point is not empty and the pieces on the point are the pieces the player is moving
            if (board.model.points[movingFrom].count != 0 && board.model.points[movingFrom].owner != 1)
            {
                // Each unused die is tried separately, so the result counts point-and-die pairs. A
                // point that both dice of a 3-1 can move counts 2.
                for (byte die = 0; die<4; ++die)
                    // die is valid and not used
                    if (!board.model.roll.isUsed(die))
                    {
                        // finds the position the piece lands on
                        byte landing = (byte)(movingFrom + board.model.roll.values[die]);
                        // Bearing off needs allInHome; otherwise landings of 24 or more are never
                        // counted.
                        if (allInHome)
                        {
                            // piece lands on the board or exactly on the bear off point
                            if (landing <= 24)
                            {
                                // Index 24 is the bear-off slot, so an exact bear-off goes through
                                // canLandForward of that slot.
                                if (board.model.points[landing].canLandForward())
                                {
                                    board.movable[movingFrom] = true;
                                    movableCount++;	// increment number of movable moves
                                }
                            }
                            // piece moves past the bear off point, allowed when the path is clear
                            else
                            {
                                // A die larger than needed bears off only when isPathClear finds
                                // no owner 0 point from 18 up to from-1. For example, a 6 from
                                // point 21 needs 18-20 free of them.
                                if (isPathClear(movingFrom, true))
                                {
                                    board.movable[movingFrom] = true;
                                    movableCount++;
                                }
                            }
                        }
                        // if the piece isn't moving forwards off the board
                        else if (landing <= 23 && board.model.points[landing].canLandForward())
                        {
                            board.movable[movingFrom] = true;
                            movableCount++;
                        }
                    }
            }
        }
        return movableCount;
    }

    // is the path between the start of the home board and the point from free of
    // the moving side's pieces, so that a higher die may bear off from it?
    public boolean isPathClear(byte from, boolean forward)
    {
        // Only the owner field of each point is read, not its count. With from at 18, or at 5
        // going backward, the loop is empty and the path counts as clear.
        if (forward)
        {
            // for each point from 18 to the point the piece is moving from
            for (byte i=18; i<from; i++)
                if(board.model.points[i].owner == 0)
                    return false;
            return true;
        }
        else
        {
            // for each point from 5 down to the point the piece is moving from
            for (byte i=5; i>from; i--)
                if(board.model.points[i].owner == 1)
                    return false;
            return true;
        }
    }

//==============================================================================================================================================================

// **************************
    public int countBackwardMoves()
// **************************
// returns a count of the number of moves possible, and sets the board.movable
// array indexes that are movable to true, called for the non player
    {
        int movableCount = 0, playerPieceCount = 0;

        boolean allInHome = allInHome(false);

        // False is the 'non player', a piece on the bar must be moved out
        if (board.model.points[27].count > 0)
        {
            // Returns the bar count as soon as one unused die can enter, marking only movable[27].
            // With no entry it returns 0.
            for (byte die = 0; die<4; ++die)
            {
                if (!board.model.roll.isUsed(die))
                {
                    // the bar piece enters counting down from 24
                    byte landing = (byte)(24-board.model.roll.values[die]);
                    if (board.model.points[landing].canLandBackward())
                    {
                        board.movable[27] = true;
                        return board.model.points[27].count;
                    }
                }
            }
            return 0;
        }

        // scans through each point for the non player's pieces to see if they are movable
        for (byte movingFrom = 0; movingFrom<24; movingFrom++)
        {
            // The backward side's pieces are non-empty points whose owner is not 0.
            if (board.model.points[movingFrom].count != 0 && board.model.points[movingFrom].owner != 0)
            {
                // scans through each possible move to see if it has any legal moves
                for (byte die = 0; die<4; ++die)
                {
                    if (!board.model.roll.isUsed(die))
                    {
                        // The position the piece will land on if the move is legal
                        byte landing = (byte)(movingFrom-board.model.roll.values[die]);
                        // A landing of -1 is an exact bear-off, e.g. a 4 from point 3. Below -1
                        // the move needs isPathClear over 5 down to from+1.
                        if (allInHome)
                        {
                            // piece bears off exactly
                            if (landing == -1)
                            {
                                board.movable[movingFrom] = true;
                                movableCount++;
                            }
                            // piece stays on the board
                            else if (landing > -1)
                            {
                                // piece lands onto a point that isn't occupied by 2
                                // or more opponent pieces
                                if (board.model.points[landing].canLandBackward())
                                {
                                    board.movable[movingFrom] = true;
                                    movableCount++;
                                }
                            }
                            // bear off with a higher die
                            else if (isPathClear(movingFrom, false))
                            {
                                board.movable[movingFrom] = true;
                                movableCount++;
                            }
                        }
                        // piece does not exit its home board only lands on a valid point
                        else
                        {
                            if (landing >= 0 && board.model.points[landing].canLandBackward())
                            {
                                board.movable[movingFrom] = true;
                                movableCount++;
                            }
                        }
                    }
                }
            }
        }
        return movableCount;
    }

    // *******************************
    public int countForwardMovesFrom(byte from)
    // *******************************
    {
        int movableCount = 0;
        // Marks board.reachable for one point: 0-23 for landings and 24 for a bear-off. Each
        // working distance in board.dice counts once, so a single and a sum count separately.
        boolean allInHome = allInHome(true);
        // no other point can move until the pieces on the bar are moved
        if (board.model.points[25].count > 0  && from != 25) return 0;
        // cannot move from the bear off point
        if (from ==  24) return 0;

        // allInHome is passed as checkSafe, so sums beyond the bear-off slot are accepted only
        // when the side is all home.
        computeDestinations(from, true, allInHome);
        for (byte i = 0; i<4; ++i)
        {
            // skip unused entries
            if (board.dice[i] < 0) continue;

            byte landing;
            // Piece is coming in from the player's bar
            if (from == 25) landing = (byte) (board.dice[i]-1);
            // piece is moving along the board
            else landing = (byte)(from + board.dice[i]);
            // An exact bear-off is accepted without consulting canLandForward of slot 24.
            if (allInHome && landing == 24)
            {
                board.reachable[24] = true;
                movableCount++;
            }
            else if (allInHome && landing > 24)
            {
                if (isPathClear(from, true))
                {
                    board.reachable[24] = true;
                    movableCount++;
                }
            }
            else if (landing <= 23 && board.model.points[landing].canLandForward())
            {
                board.reachable[landing] = true;
                movableCount++;
            }
        }
        return movableCount;
    }

    // *******************************
    public int countBackwardMovesFrom(byte from)
    // *******************************
    {
        int movableCount = 0;
        boolean allInHome = allInHome(false);
        // no other point can move until the pieces on the bar are moved
        if (board.model.points[27].count > 0  && from != 27) return 0;
        // Slot 26 is the backward side's bear-off slot; nothing moves out of it.
        if (from ==  26) return 0;

        computeDestinations(from, false, allInHome);
        for (byte i = 0; i<4; ++i)
        {
            // skip unused entries
            if (board.dice[i]<0) continue;

            byte landing;
            // piece is entering from the bar
            if (from == 27)
                landing = (byte) (24- board.dice[i]);
                // piece is moving along the board
            else landing = (byte)(from - board.dice[i]);
            // A landing of -1 is an exact bear-off and marks reachable[26].
            if (allInHome && landing == -1)
            {
                board.reachable[26] = true;
                movableCount++;
            }
            else if (allInHome && landing < -1)
            {
                if (isPathClear(from, false))
                {
                    board.reachable[26] = true;
                    movableCount++;
                }
            }
            else if (landing >= 0 && board.model.points[landing].canLandBackward())
            {
                board.reachable[landing] = true;
                movableCount++;
            }
        }
        return movableCount;
    }

// ***************************************************************************************************************************************
    public void computeDestinations(byte from, boolean forward, boolean checkSafe)
// ***************************************************************************************************************************************
// computes the pip distances (single dice and combinations) that the piece on from may move
// and stores them in board.dice; entries that are not used stay -1
    {
        int count = 0;
        // initialize the found list to invalid state
        for (byte i = 0; i<4; ++i) board.dice[i]=-1;

        // with strict order the backward side only gets the single unused dice
        if (!forward && board.autoMove)
        {
            for (byte i = 0; i<4; ++i)
            {
                if (!board.model.roll.isUsed(i))
                {
                    // saves each valid moving pips
                    board.dice[count] = board.model.roll.values[i];
                    // add one to the index count
                    count++;
                }
            }
            return;
        }

        // Doubles: each further unused die adds to the combined distance as long as the steps are safe
        if (board.model.roll.values[0] == board.model.roll.values[1])
        {
            byte combined = 0;

            for (byte i = 0; i<4; ++i)
                // dice is not being used
                if (!board.model.roll.isUsed(i))
                {
                    // adds on one of the current pips to the combined distance
                    combined += board.model.roll.values[i];

                    // checks the piece can land on this intermediate position
                    if (!isIntermediateSafe(from, combined, forward, checkSafe))
                        // can't move the piece any further
                        return;

                    if (count>0 && checkSafe)
                        if (!isCombinationSafe(forward, from, board.model.roll.values[i], combined))
                            return;

                    board.dice[count] = combined;
                    // update the count index
                    count++;
                    // When isBarStacked(from) holds, only the first distance is offered.
                    if (board.isBarStacked(from))
                        return;
                }
            return;
        }

        // For a non-double roll the two singles fill dice[0] and dice[1]. Their sum goes into
        // dice[2] only when one single landing is held by 2+ opponent pieces and the summed
        // landing passes isIntermediateSafe. Example: roll 5-2 from point 10 with point 15 blocked
        // and 17 open gives {5, 2, 7, -1}; with 15 and 12 both open it gives {5, 2, -1, -1}.
        for (byte i = 0; i<4; ++i)
        {
            if (!board.model.roll.isUsed(i))
            {
                board.dice[count] = board.model.roll.values[i];
                count++;
                // When isBarStacked(from) holds, the sum of the two dice is never offered.
                if (count == 2 && board.isBarStacked(from))
                    return;
                if (count == 2)
                {
                    // add the two available die together
                    byte combined = (byte)(board.dice[0] + board.dice[1]);
                    // With checkSafe the sum is dropped when neither die order passes
                    // isCombinationSafe; the two singles already stored stay.
                    if (checkSafe && !isCombinationSafe(forward, from, board.model.roll.values[0], combined) &&
                            !isCombinationSafe(forward, from, board.model.roll.values[1], combined))
                        return;

                    // the combination is added when one of the single moves is blocked and the combined landing is safe
                    if (!isLandingOpen(from, board.dice[0], forward) || !isLandingOpen(from, board.dice[1], forward))
                        if (isIntermediateSafe(from, combined, forward, checkSafe))
                            board.dice[count] = combined;
                }
            }
        }
    }

    // ************************************************************************************
    public boolean isIntermediateSafe(byte from, byte die, boolean forward, boolean checkSafe)
    // ************************************************************************************
    // checks that moving die pips from the point from does not land on a point held by
    // 2+ opponent pieces. With checkSafe a landing past the bear off point counts as safe,
    // without it a landing off the board is refused.
    {
        // die may hold a sum of several dice, since computeDestinations passes combined distances
        // here.
        if (forward)
        {
            // landing is the point on the board the piece is going to land on
            byte landing;
            // piece is moving from the bar
            if (from == 25) landing = (byte) (die-1);
            else if (from == 24) landing = (byte) (23-die);
            else landing = (byte) (from + die);

            // With checkSafe a landing beyond 24 counts as safe, and 24 itself goes on to the
            // owner check of the bear-off slot. Without checkSafe anything beyond 23 is refused.
            if (checkSafe)
            {
                if (landing>24) return true;
            }
            else if (landing>23) return false;
            // can't land on points with two or more opponent pieces
            if (board.model.points[landing].owner == 1 && board.model.points[landing].count>1)
                return false;
        }
        else
        {
            byte landing;
            // From bar 27 a distance d enters on 24-d, so a 6 lands on 18.
            if (from == 27) landing = (byte) (24-die);
            else if (from == 26) landing = (byte) (die-1);
            else landing = (byte) (from - die);

            // With checkSafe a landing below -1 is taken as a safe bear-off, and -1 itself goes
            // on to the owner check of the bear-off slot. Without checkSafe anything below 0 is
            // refused.
            if (checkSafe && landing<-1)
                return true;
            if (!checkSafe && landing<0) return false;
            if (landing == -1) landing = 26;

            // can't land on points with two or more opponent pieces
            if (board.model.points[landing].owner == 0 && board.model.points[landing].count>1)
                return false;
        }
        return true;
    }

    // ************************************************************************************************
    boolean isCombinationSafe(boolean forward, byte from, byte die, byte combined)
    // ************************************************************************************************
    // checks that a combined move which goes past the bear off point is allowed:
    // the path must be clear, only one piece may be on from, and the intermediate points checked too
    {
        // Only a sum that carries the piece beyond the bear-off slot is examined; anything at or
        // inside it is true. Beyond it, no own pieces may sit between the home start and from, and
        // from must hold a single piece. When the sum exceeds die, each step from+die, from+2*die
        // and from+3*die still on the board must also have a clear path. Example: from 21, die 2,
        // sum 4 checks the path at 23 only.
        if (forward)
        {
            // combined move stays on the board or bears off exactly
            if (from+combined <= 24) return true;
            // path not clear so can't bear off
            if (!isPathClear(from, true)) return false;
            // more than one piece on the point
            if (board.model.points[from].count>1) return false;

            // When combined equals die, the step checks are skipped and the final return gives
            // true.
            if (combined>die)
            {
                for (byte i = 1; i<4; i++)
                {
                    byte mid = (byte)(from+die*i);
                    if (mid < 24 && !isPathClear(mid, true))
                        return false;
                }
                return true;
            }
        }
        else
        {
            // The backward side is examined only when the sum goes below point 0.
            if (from - combined >= 0) return true;
            // path not clear so can't bear off
            if (!isPathClear(from, false)) return false;
            // more than one piece on the point
            if (board.model.points[from].count>1) return false;

            if (combined>die)
            {
                for (byte i = 1; i<4; i++)
                {
                    byte mid = (byte)(from-die*i);
                    if (mid >= 0  && !isPathClear(mid, false)) return false;
                }
                return true;
            }
        }
        return true;
    }

    public boolean isLandingOpen(byte from, byte die, boolean forward)
    // ************************************************************
    // returns true when the landing point for die is on the board and
    // held by more than 1 opponent piece, false otherwise
    {
        if (forward)
        {
            byte landing;
            // piece is moving from the bar
            if (from == 25) landing = (byte) (die-1);
            else if (from == 24) landing = (byte) (23 - die);
            else landing = (byte) (from + die);
            // landing is off the board
            if (landing>23)
                return false;

            // point is occupied by more than 1 opponent piece
            if (board.model.points[landing].owner == 1 && board.model.points[landing].count > 1) return true;
        }
        // player is moving backward
        else
        {
            byte landing;
            // piece is moving from the bar
            if (from == 27) landing = (byte) (24 - die);
            else if (from == 26) landing = (byte)(die-1);
            else landing = (byte) (from-die);

            // landing is off the board
            if (landing<0) return false;

            // point is occupied by more than 1 opponent piece
            if (board.model.points[landing].owner == 0 && board.model.points[landing].count > 1) return true;
        }
        return false;
    }

    // ******************************************************
    public boolean applyMoveText(String moveText, boolean playerMaxPips)
    // ******************************************************
    // fills board.labels with the single steps of the move text; returns true when
    // the move is a single die or a move that is built as one step
    {
        // from and to use the same index layout, with 24 and 26 as bear-off targets and 25 and 27
        // as bars.
        byte from = board.frame.parseFrom(moveText);
        byte to = board.frame.parseTo(moveText);
        // clean up
        for (byte i = 0; i<4; i++)
            board.labels[i] = "";
        // the distance between the from and to point
        byte sums = distanceBetween(from, to);
        // the move uses a single unused die
        if (containsDie(sums))
            return true;
        // Reached only when no unused die equals the distance. The labels were cleared first, so
        // on the early true return they are all empty. Double bear-offs return buildStepNotation's
        // result; other doubles return false.
        if (board.model.roll.values[0] == board.model.roll.values[1])
        {
            if (to == 26 || to == 24)
                return buildStepNotation(from, to, sums);
            else
                buildMultiNotation(from, to, sums);
        }
        else
        {
            // Non-double bear-offs return buildDoubleNotation's result; other moves get two labels
            // from buildPairNotation and return false.
            if (to == 26 || to == 24)
                return buildDoubleNotation(from, to, sums);

            buildPairNotation(from, to, sums);
        }
        return false;
    }

    // splits a bear off move of a non double roll into its steps
    public boolean buildDoubleNotation(byte from, byte to, byte sums)
    {

        byte firstMove;
        byte secondMove;

        // Points above 17 are taken as the forward side's home, with positive steps ending at 24.
        // Otherwise steps are negative and end at 26.
        if (from > 17) {
             firstMove = board.model.roll.values[0];
             secondMove = board.model.roll.values[1];
        } else {
             firstMove = (byte) -board.model.roll.values[0];
             secondMove = (byte) -board.model.roll.values[1];
        }

        // a single step lands off the board, so the move is written as one step
        if (!(from + firstMove <= 24 && from + secondMove <= 24 && from+firstMove > -1 && from+secondMove > -1))
        {
            // From 20 with 6-1, 20+6 lands beyond 24, so a single label 20-24 is written and true
            // returned.
            if (from > 17)
            {
                board.labels[0] = board.frame.labelFor(from, 24);
            } else
            {
                board.labels[0] = board.frame.labelFor(from, 26);
            }

            return true;
        }

        // checks the first movement is valid
        if (board.reachable[from + firstMove])
        {
            // Reads board.reachable, which this class sets in countForwardMovesFrom and
            // countBackwardMovesFrom. From 19 with 2-3 the labels are 19-21, 21-24 when 21 is
            // reachable, else 19-22, 22-24.
            board.labels[0] = board.frame.labelFor(from, from + firstMove);
            if (from > 17)
            {
                board.labels[1] = board.frame.labelFor(from+firstMove, 24);
            } else
            {
                board.labels[1] = board.frame.labelFor(from+firstMove, 26);
            }
        } else
        {
            board.labels[0] = board.frame.labelFor(from, from + secondMove);
            if (from > 17)
            {
                board.labels[1] = board.frame.labelFor(from+secondMove, 24);
            } else
            {
                board.labels[1] = board.frame.labelFor(from+secondMove, 26);
            }
        }
        return false;
    }

    // *******************************************************
    public byte distanceBetween(byte from, byte to)
    // *******************************************************
    {
        byte sums; // Num of pips to move (distance moved between the from and to point)
        // Examples: bar 25 to point 4 is 5, bar 27 to point 20 is 4, point 3 to slot 26 is 4,
        // point 20 to slot 24 is 4. Anything else is the plain difference.
        if (from == 25)
            sums = (byte) (to+1);
        else if (from == 27)
            sums = (byte) (24-to);
        else if (to == 26)
            sums = (byte) (from+1);
        else if (to == 24)
            sums = (byte) (24-from);
        else
            sums = (byte)Math.abs(from-to);
        return sums;
    }

    // ********************************************
    public boolean buildStepNotation(byte from, byte to, byte sums)
    // ********************************************
    {
        byte count = 0;
        // Writes up to four steps of one die. From 14 with 4-4 the labels are 14-18, 18-22, 22-24.
        // Returns true with no labels when the first step already leaves the board.
        byte lastPoint = from;
        // used for assembly single move destinations to end, e.g. 11-5 11-5 5-off etc
        byte dieStep = stepDirection(from, to);

        // the first step must stay on the board
        if (lastPoint +dieStep < 24 && lastPoint +dieStep>-1)
        {
            for (byte i = 0; i<4; ++i)
            {
                byte newPoint = (byte)(lastPoint +dieStep);
                board.labels[count] = board.frame.labelFor(lastPoint, newPoint);
                count++;
                // the next step leaves the board, so it bears off
                if (lastPoint +dieStep+dieStep>=24)
                {
                    // A next step reaching 24 or beyond is labelled as a bear-off to the slot, not
                    // to its real landing.
                    board.labels[count] = board.frame.labelFor(lastPoint +dieStep, 24);
                    return false;
                }
                if (lastPoint +dieStep+dieStep<=-1)
                {
                    board.labels[count] = board.frame.labelFor(lastPoint +dieStep, 26);
                    return false;
                }
                lastPoint = newPoint;
            }
            return false;
        }
        return true;
    }

    // ********************************************
    public void buildMultiNotation(byte from, byte to, byte sums)
    // ********************************************
    {
        byte count = 0;
        // Number of steps is the distance divided by one die, so 9 with 3-3 gives 3 steps.
        int numDieRoll = sums / board.model.roll.values[0]; // How many steps the checker needs to move.
        byte lastPoint = from; // begining point for all movement

        // used for assembly single move destinations
        byte dieStep = stepDirection(from, to);

        for (byte i = 0; i<numDieRoll; i++)
        {
            // landing location
            byte newPoint = (byte)(lastPoint +dieStep);
            // A bar entry lands on die-1 from 25 and on 24-die from 27, matching entry elsewhere;
            // newPoint is not used there. From 25 with 2-2 to point 3 the labels are 25-1 and 1-3.
            if (from == 25 && i == 0) {
                board.labels[count] = board.frame.labelFor(lastPoint, dieStep -1);
                lastPoint = (byte)(dieStep -1);
            } else if (from == 27 && i == 0)
            {
                board.labels[count] = board.frame.labelFor(lastPoint, 24+dieStep);
                lastPoint = (byte)(24+dieStep);
            } else if (to == 26 && i == numDieRoll -1)
                board.labels[count] = board.frame.labelFor(lastPoint, to);
            else if (to == 24 && i == numDieRoll -1)
                board.labels[count] = board.frame.labelFor(lastPoint, to);
            else
            {
                board.labels[count] = board.frame.labelFor(lastPoint, newPoint);
                lastPoint = newPoint;
            }
            count++;
        }
    }

    // ********************************************
    public void buildPairNotation(byte from, byte to, byte sums)
    // ********************************************
    {
        byte die1 = board.model.roll.values[0];
        byte die2 = board.model.roll.values[1];
        int start = 0;

        // start is -1 for bar 25 and 24 for bar 27 with negated dice, so the entry point is
        // start+die. A 3 enters on 2 from 25 and on 21 from 27.
        if (from == 25 || from == 27)
        {
            if (from != 25)
            {
                start = 24;
                die1 = (byte) -board.model.roll.values[0];
                die2 = (byte) -board.model.roll.values[1];
            } else
                start = -1;
            // first move and see if it is ok, if not switch the combos
            if (board.reachable[start + die1])
            {
                board.labels[0] = board.frame.labelFor(from, start + die1);
                board.labels[1] = board.frame.labelFor(start + die1, start + die1 + die2);
            } else
            {
                board.labels[0] = board.frame.labelFor(from, start + die2);
                board.labels[1] = board.frame.labelFor(start + die2, start + die1 + die2);
            }
            return;
        }

        // Bear-offs always take die1 first, with no reachable check.
        if (to == 26)
        {
            board.labels[0] = board.frame.labelFor(from, from - die1);
            board.labels[1] = board.frame.labelFor(from - die1, 26);
        } else if (to == 24)
        {
            board.labels[0] = board.frame.labelFor(from, from + die1);
            board.labels[1] = board.frame.labelFor(from + die1, 24);
        } else
        {
            // Moves toward lower points use negated dice. die1 goes first when its point is
            // reachable, otherwise die2. Only labels[0] and labels[1] are written.
            if (from > to)
            {
                die1 = (byte) -board.model.roll.values[0];
                die2 = (byte) -board.model.roll.values[1];
            }
            // first move and see if it is ok, if not switch the combos
            if (board.reachable[from + die1])
            {
                board.labels[0] = board.frame.labelFor(from, from + die1);
                board.labels[1] = board.frame.labelFor(from + die1, from + die1 + die2);
            } else
            {
                board.labels[0] = board.frame.labelFor(from, from + die2);
                board.labels[1] = board.frame.labelFor(from + die2, from + die1 + die2);
            }
        }
    }

    // ********************************************
    public byte stepDirection(byte from, byte to)
    // ********************************************
    // the first die value, negative when the move goes towards lower points
    {
        byte die;
        // Positive for the forward side, negative when moving toward 26 or out of bar 27,
        // otherwise by comparing from and to.
        if (from == 25) {
            die = board.model.roll.values[0];
        }
        else if (from == 27) {
            die = (byte) -board.model.roll.values[0];
        }
        else if (to == 26)
        {
            die = (byte) -board.model.roll.values[0];
        } else if (from < to)
        {
            die = board.model.roll.values[0];
        } else
        {
            die = (byte) -board.model.roll.values[0];
        }
        return die;
    }

    // ********************************************
    public boolean containsDie(byte sum)
    // ********************************************
    {
        // Check the value with the die rolls exists
        for (byte i = 0; i<4; ++i)
        {
            if (!board.model.roll.isUsed(i))
                if (board.model.roll.values[i] == sum) return true;
        }
        return false;
    }

// ***********************
    public boolean hasLegalMove()
// ***********************
// returns true when the forward moving player can use at least one of the unused dice
    {
        boolean allInHome = allInHome(true);

        // Check each die usage
        for (byte i = 0; i<4; ++i)
        {
            // Check if the die is already been used
            if (board.model.roll.isUsed(i)) continue;
            // Get the value of the die
            byte die = board.model.roll.values[i];
            // Bar has the player piece, check the points 0-5 to see if the piece can be moved to that point
            if (board.model.points[25].count > 0)
            {
                // the die value -1 is the possible enter point
                if (board.model.points[die-1].canLandForward()) return true;
                // While bar 25 holds pieces only entries are tried; the other dice are still tried
                // for entry before giving false.
                continue;
            }

            if (allInHome)
            {
                // An exact bear-off is true without checking slot 24; a larger die needs
                // isPathClear.
                for (byte j = 18; j<24; ++j)
                {
                    // only the player's points
                    if (board.model.points[j].owner != 0) continue;
                    // bears off exactly
                    if (j+die == 24)
                        return true;
                    // no pieces behind this one so can bear off
                    if (j+die>24)
                    {
                        if (isPathClear(j, true)) return true;
                        continue;
                    }
                    // can land, not blocked by non player
                    if (board.model.points[j+die].canLandForward())
                        return true;
                }
            }
            else
                for (byte j = 0; j<24; ++j)
                {
                    if (board.model.points[j].owner != 0) continue;
                    // the landing is off the board
                    if (j+die>23)
                        continue;
                    if (board.model.points[j+die].canLandForward())
                        return true;
                }
        }
        return false;
    }

    // ***********************
    public boolean hasLegalMoveBackward()
    // ***********************
    {
        boolean allInHome = allInHome(false);

        // Check that the moves can be used
        for (byte i = 0; i<4; ++i)
        {
            // Check if the die is already been used
            if (board.model.roll.isUsed(i)) continue;
            // Get the value of the die
            byte die = board.model.roll.values[i];
            // Bar has the piece, check the points 18-23 to see if the piece can be moved to that point
            if (board.model.points[27].count > 0)
            {
                // From bar 27 a die d enters on 24-d.
                if (board.model.points[24-die].canLandBackward()) return true;
                continue;
            }
            // all pieces are in the home board
            if (allInHome)
            {
                // Home is 0-5, and j-die of -1 is an exact bear-off, e.g. a 3 from point 2.
                for (byte j = 0; j<6; ++j)
                {
                    // piece is on points 0 -5
                    if (board.model.points[j].owner != 1) continue;
                    // bears off exactly
                    if (j-die == -1)
                        return true;
                    // no pieces behind so can bear off
                    if (j-die<-1)
                    {
                        if (isPathClear(j, false)) return true;
                        continue;
                    }
                    // Can land
                    if (board.model.points[j-die].canLandBackward())
                        return true;
                }
            }
            // loop over all points
            else
                for (byte j = 0; j<24; ++j)
                {
                    if (board.model.points[j].owner != 1) continue;
                    // the landing point is out of bounds
                    if (j-die<0)
                        continue;
                    if (board.model.points[j-die].canLandBackward())
                        return true;
                }
        }

        return false;
    }

    // *************************************************
    public final int evaluatePosition(int color)
    // *****************************************
    {
        // All these tallies are of owner 1 pieces, counted in pieces, not pips. onTheTable covers
        // 0-5, blotOpen 6-11, unformedPips 12-17 and formedPips 18-23.
        int blotOpen = 0, blotMissedPips = 0, blotCount = 0;
        int onTheTable = 0, unformedPips = 0, formedPips = 0;
        byte playerX = 0, playerO = 0;

        // Owner 0 side's pip count minus owner 1 side's.
        int racePips = (computeRaceCount(true) - computeRaceCount(false));

        // playerOff reads slot 26, the backward side's borne-off pieces; barOnStripes reads bar 25
        // of the forward side.
        byte playerOff = board.model.points[26].count;
        byte barOnStripes = board.model.points[25].count;

        for (byte i = 0; i<6; ++i) // 0-5
        {
            if (board.model.points[i].owner == 1 && board.model.points[i].count != 0)
                onTheTable += board.model.points[i].count;
        }
        for (byte i = 18; i<24; ++i) // 18^23
        {
            if (board.model.points[i].owner == 1 && board.model.points[i].count != 0)
                formedPips += board.model.points[i].count;
        }
        for (byte i = 6; i<12; ++i) // 6-11
        {
            if (board.model.points[i].owner == 1 && board.model.points[i].count != 0)
                blotOpen += board.model.points[i].count;
        }
        for (byte i = 12; i<18; ++i) // 12-17
        {
            if (board.model.points[i].owner == 1 && board.model.points[i].count != 0)
                unformedPips += board.model.points[i].count;
        }

        // points made in 0-5
        for (byte i = 0; i<6; ++i)
            if (board.model.points[i].owner == 1)
                if (board.model.points[i].count>1) playerX++;

        // Pieces on bar 25 times the owner 1 points made in 0-5. Two on the bar against 3 made
        // points give 6.
        int playerXFree = barOnStripes*playerX;

        // points made anywhere
        for (byte i = 0; i<28; ++i)
            if (board.model.points[i].owner == 1)
                if (board.model.points[i].count>1) playerO++;

        // single pieces that still have opponent pieces behind them
        for (byte i = 0; i<28; ++i)
            if (board.model.points[i].owner == 1)
                if (board.model.points[i].count == 1)
                    if (!noCheckersBehind(i))
                    {
                        // A single owner 1 piece with owner 0 pieces below it or on bar 25 adds
                        // 23-i, so one on point 5 adds 18. noCheckersBehind(0) is false, so a
                        // single on point 0 always adds 23.
                        blotMissedPips += 24-1-i;
                        blotCount++;
                    }

        int rc = 0;
        // Both colours use the same weighted sum once the sides no longer meet. While they still
        // meet, colour 2 leaves out playerX, playerXFree and the blot term.
        if (color == 2)
        {
            if (hasCheckersOutside())
                rc = racePips+onTheTable*2+(playerOff)*3-blotOpen*3-unformedPips*4-formedPips*5;
            else rc = racePips+onTheTable+playerO;
        }
        else
        {
            if (hasCheckersOutside())
            {
                rc = racePips+onTheTable*2+(playerOff)*3-blotOpen*3-unformedPips*4-formedPips*5;
            }
            else
                rc = racePips+onTheTable+playerX+playerO+playerXFree-blotMissedPips/3;
        }
        return rc;
    }

    // no owner 0 pieces on the points below point and none on the bar
    public boolean noCheckersBehind(byte point)
    {
        if (board.model.points[25].count != 0) return false;
        // Point 0 always gives false, and any piece on bar 25 counts as behind.
        if (point == 0) return false;

        for (byte i = (byte)(point-1); i>=0; --i)
        {
            if (board.model.points[i].owner == 0)
                if (board.model.points[i].count != 0) return false;
        }
        return true;
    }

    // ************************************
    public boolean hasCheckersOutside()
    // ************************************
    // true when no piece is on a bar and the two sides' pieces no longer meet
    {
        // A piece on either bar means the sides still meet.
        if (board.model.points[27].count != 0) return false;
        if (board.model.points[25].count != 0) return false;

        // Finds the lowest owner 0 point and the highest owner 1 point. The sides no longer meet
        // when the owner 1 point is not above it: owner 0 lowest on 10 and owner 1 highest on 8
        // gives true. If a side has no pieces on 0-23, its index stays 0.
        byte myplayer = 0, plOOff = 0;
        for (byte i = 0; i<24; ++i)
            if (board.model.points[i].owner == 0)
                if (board.model.points[i].count != 0)
                {
                    plOOff = i;
                    break;
                }
        for (byte i = 23; i>=0; --i)
            if (board.model.points[i].owner == 1)
                if (board.model.points[i].count != 0)
                {
                    myplayer = i;
                    break;
                }
        if (myplayer>plOOff) return false;
        return true;
    }

    // ************************************
    public boolean isDoubleOffered()
    // ************************************
    {
        int playerX = computeRaceCount(false);
        int opponent = computeRaceCount(true);

        // Difference of the owner 1 side's pip count minus the owner 0 side's.
        int racePips = playerX - opponent;

        // && binds tighter than ||, so this reads as (sides no longer meet and difference over 15)
        // or difference over 56. A difference of 20 in a race gives false, and 60 gives false in
        // any position.
        if (hasCheckersOutside() && racePips > 15 || racePips > 56) return false;

        return true;
    }

    // ************************************
    public boolean isRedoubleWanted()
    // ************************************
    {
        int playerX = computeRaceCount(true);
        int opponent = computeRaceCount(false);
        int racePips = playerX - opponent;

        // Same thresholds as isDoubleOffered with the sides swapped, returning true where that
        // returns false.
        if (hasCheckersOutside() && racePips > 15 || racePips > 56) return true;

        return false;
    }

    // **********************************
    public int applyGammonFactor(int cubev)
    // **********************************
    {
        int playerX = computeRaceCount(false);
        // The triple is checked before the double. cubev is multiplied by 3 when the forward
        // side's weighted bar and 0-5 pips exceed the owner 1 pip count. It is multiplied by 2
        // when the owner 1 pip count is below the forward side's weighted distance to its home.
        if (distanceHomeBGPips(true)>playerX) return cubev * 3;
        if (playerX<racePlayerBearOff(true)) return cubev * 2;
        return cubev;
    }

    // ******************************************
    public boolean isCubeAffordable(int cube)
    // ******************************************
    // returns true if the gammon adjusted maxPips is not bigger than cube
    {
        // The maxPips setting is scaled by applyGammonFactor. A result equal to cube still counts
        // as affordable.
        int possible = applyGammonFactor(board.frame.gameController.stakeMultiplier);
        if (possible>cube) return false;
        return true;
    }

    // ******************************************************************
    public int distanceHomeBGPips(boolean forward)
    // ******************************************************************
    // weighted pips of the pieces on the bar (7 each) and of the pieces
    // still in the opponent's home board
    {
        int result = 0;
        int total;

        if (forward)
        {
            // Bar pieces weigh 7, and a piece on point i of 0-5 weighs 6-i. One on the bar and two
            // on point 1 give 7 + 2*5 = 17.
            total = result + board.model.points[25].count*7;
            for (byte i = 0; i<6; ++i) // 0-5 points
            {
                if (board.model.points[i].owner == 0)
                    if (board.model.points[i].count != 0)
                        total += board.model.points[i].count*(6-i);
            }
            return total;
        }
        // Point 18 weighs 1 and point 23 weighs 6, mirroring the forward weights.
        total = result + board.model.points[27].count*7;
        for (byte i = 0; i<6; ++i) // 18-23 points
        {
            if (board.model.points[i+18].owner == 1)
                if (board.model.points[i+18].count != 0)
                    total += board.model.points[i+18].count*(i+1);
        }
        return total;
    }

    // ******************************************************
    public int racePlayerBearOff(boolean forward)
    // ******************************************************
    // weighted pips of the pieces on the bar (19 each) and of the pieces
    // outside the own home board
    {
        int result = 0;
        int total;

        if (forward)
        {
            // Bar pieces weigh 19, and a piece on point i weighs 18-i, its distance to point 18. A
            // piece on 10 weighs 8.
            total = result + board.model.points[25].count*19;
            for (byte i = 0; i<18; ++i) // 0-17 point locations
            {
                if (board.model.points[i].owner == 0)
                    if (board.model.points[i].count != 0)
                        total += board.model.points[i].count*(18-i);
            }
            return total;
        }
        total = result + board.model.points[27].count*19;
        // Here a piece on point i weighs i-5, its distance to point 5. A piece on 10 weighs 5.
        for (byte i = 6; i<24; ++i) // 6-23 point locations
        {
            if (board.model.points[i].owner == 1)
                if (board.model.points[i].count != 0)
                    total += board.model.points[i].count*(i-5);
        }
        return total;
    }

    // ***************************************************************
    public int computeRaceCount(boolean down)
    // ***************************************************************
    // returns the pip count of one side, the pieces on its bar count 24 each
    {
        // pip
        int result = 0;

        if (down)
        {
            // Bar pieces count 24 each. A piece not owned by 1 on point i counts 24-i, so point 23
            // counts 1 and two pieces on point 20 count 8.
            result += board.model.points[25].count*24;
            for (byte i = 0; i<24; ++i)
            {
                if (board.model.points[i].owner == 1) continue;

                // no pieces in that point
                if (board.model.points[i].count == 0) continue;
                result += (24-i)*board.model.points[i].count;
            }
        }
        else
        {
            // Owner 1 pieces on point i count i+1, so point 0 counts 1.
            result += board.model.points[27].count*24;
            for (byte i = 0; i<24; ++i)
            {

                if (board.model.points[i].count == 0) continue;
                if (board.model.points[i].owner == 0) continue;
                result += board.model.points[i].count*(i+1);
            }
        }
        return result;
    }

    // *******************************************************
    public boolean isForwardMove(byte from, byte to, boolean forward)
    // *******************************************************
    {
        // True when the move runs against the side's direction: out of a bear-off slot, onto a
        // bar, or back past from. Moves into a bear-off slot or out of a bar give false. The
        // checks run in this order, so a move from a bear-off slot is true whatever its target.
        if (from == 26 || from == 24) return true;
        if (to == 26 || to == 24) return false;

        if (from == 27 || from == 25) return false;
        if (to == 27 || to == 25) return true;
        if (forward)
        {
            if (to<from) return true;
        }
        else if (to>from) return true;
        return false;
    }

    // ***********************************
    public boolean isRaceOrdered(boolean up)
    // ***********************************
    {
        if (up)
        {
            // True while the side has pieces on its bar or on the points its bar enters onto: 0-5
            // for bar 25, 18-23 for bar 27.
            if (board.model.points[25].count != 0) return true;
            for (byte i = 0; i<6; ++i) // 0-5 points
                if (board.model.points[i].count != 0)
                    if (board.model.points[i].owner == 0)
                        return true;
        }
        else
        {
            if (board.model.points[27].count != 0) return true;
            for (byte i = 18; i<24; ++i) // 18-23 points
                if (board.model.points[i].count != 0)
                    if (board.model.points[i].owner == 1)
                        return true;
        }
        return false;
    }
}
