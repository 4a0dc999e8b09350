package qnext.external.services.backgammon.moves;

/**
 * Index layout used throughout: 0..23 are the points, 24 is player0's bear-off tray, 25 player0's
 * bar, 26 player1's bear-off tray and 27 player1's bar. Player0 moves toward higher indices with
 * home board 18..23; player1 moves toward lower indices with home board 0..5. Results go into
 * shared arrays on the Position (movable, reachable, dice, labels), and later calls here read them
 * back.
 */
public class MoveFinder
{
    Position board;

    public MoveFinder(Position b)
    {
        this.board = b;
    }

    // Checks if all of the player's checkers are in the home board.
    public boolean allCheckersHome(boolean player)
    {
        // A checker on the bar counts as not home; borne-off checkers are not examined. Player0
        // must have none on 0..17, player1 none on 6..23.
        if (player) //player 0
        {
            if (board.model.Points[25].count != 0)
                return false;
            byte i = 0;
            for (i = 0; i < 18; i++)
            {
                if (board.model.Points[i].count != 0 && board.model.Points[i].owner == 0)
                    return false;
            }
            return true;
        }
        else //player 1
        {
            if (board.model.Points[27].count != 0)
                return false;
            byte i = 6;
            for (i = 6; i < 24; i++)
            {
                if (board.model.Points[i].count != 0 && board.model.Points[i].owner == 1)
                {
                    return false;
                }
            }
            return true;
        }
    }

    // Calculates the number of movable pieces for player0
    public int countForwardMoves()
    {
        // Counts (point, die) pairs, so a point playable with two dice adds 2, and sets
        // board.movable for each playable point. With checkers on the bar only the bar is
        // playable: the bar count is returned as soon as one die can enter, otherwise 0.
        byte to = 0;
        int movableCount = 0;
        boolean allHome = allCheckersHome(true);

        if (board.model.Points[25].count > 0) //player0 is on the bar
        {
            for (byte i = 0; i < 4; i++)
            {
                if (board.model.dice.isUsed(i) == false)
                {
                    // Entry point for die d is d - 1: a 1 enters on point 0, a 6 on point 5.
                    to = (byte) (board.model.dice.values[i] - 1);
                    if (board.model.Points[to].canLandOn() == true)
                    {
                        board.movable[25] = true;
                        return board.model.Points[25].count; //player0 is on the bar, and must move through it
                    }
                }
            }
        }

        else
        {
            for (byte i = 0; i < 24; i++) //search within the model.Board
            {
                if (board.model.Points[i].count != 0) //there are checkers in this position
                {
                    if (board.model.Points[i].owner != 1) //this isn't an opponent point
                    {
                        for (byte j = 0; j < 4; j++) //for each remaining die
                        {
                            if (board.model.dice.isUsed(j) == false)
                            {
                                to = (byte) (i +  board.model.dice.values[j]); //moving forward
                                if (allHome) //all checkers are home
                                {
                                    if (to <= 24) //on the board or exact bear off
                                    {
                                        if (board.model.Points[to].canLandOn() == true)
                                        {
                                            board.movable[i] = true; //can move this piece
                                            movableCount++;
                                        }
                                    }
                                    else //bearing off with a higher die
                                    {
                                        // A larger die may bear off only from the rearmost home
                                        // checker. Example: from 21 with a 6 needs 18..20 free of
                                        // player0 checkers.
                                        if (isPathClear(i, true) == true)
                                        {
                                            board.movable[i] = true; //can move this piece
                                            movableCount++;
                                        }
                                    }
                                }
                                else //not all checkers home
                                {
                                    if (to <= 23) //in the model.Board
                                    {
                                        if (board.model.Points[to].canLandOn() == true)
                                        {
                                            board.movable[i] = true; //can move this piece
                                            movableCount++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return movableCount;
        }


        return movableCount;
    }

    /**
     * This method returns true if none of the points between the start of the
     * player's home board and from is owned by the player.
     **/

    public boolean isPathClear(byte from, boolean player0)
    {
        // Player0 scans points 18..from-1, player1 points from+1..5, the home points farther from
        // the tray than from. An overshooting bear-off is therefore allowed only from the rearmost
        // home checker. Example: player0 from 21 checks 18, 19 and 20.
        if (player0 == true)
        {
            for (byte i = 18; i < from; i++) //search from the home board start to from
            {
                if (board.model.Points[i].owner == 0)
                    return false;
            }
            return true;
        }
        else
        {
            for (byte i = 5; i > from; i--) //search from the home board start to from
            {
                if (board.model.Points[i].owner == 1)
                    return false;
            }
            return true;
        }
    }

    // Calculates the number of movable pieces for player1
    public int countBackwardMoves()
    {
        // Same rules as countForwardMoves for player1, counting (point, die) pairs and setting
        // board.movable.
        byte to;
        int movableCount = 0;
        boolean allHome = allCheckersHome(false);

        if (board.model.Points[27].count > 0) //player1 on the bar
        {
            for (byte i = 0; i < 4; i++)
            {
                if (board.model.dice.isUsed(i) == false)
                {
                    // Entry point for die d is 24 - d: a 1 enters on 23, a 6 on 18.
                    to = (byte) (24 - board.model.dice.values[i]); //entering from the bar
                    if (board.model.Points[to].canLandOnReverse() == true)
                    {
                        board.movable[27] = true;
                        return board.model.Points[27].count; //the player is on the bar, and must move through it
                    }
                }
            }
            return 0;
        }

        else
        {
            for (byte i = 0; i < 24; i++) //search within the model.Board
            {
                if (board.model.Points[i].count != 0) //there are checkers in this position
                {
                    if (board.model.Points[i].owner != 0) //this isn't an opponent point
                    {
                        for (byte j = 0; j < 4; j++)
                        {
                            if (board.model.dice.isUsed(j) == false)
                            {
                                // to is a byte and goes negative past point 0; -1 is the exact
                                // bear-off, e.g. from 2 with a 3.
                                to = (byte) (i - board.model.dice.values[j]); //moving backwards
                                if (allHome)
                                {
                                    if (to == -1) //bearooff exact
                                    {
                                        board.movable[i] = true;
                                        movableCount++;
                                    }
                                    else if (to > -1) //inside the board
                                    {
                                        if (board.model.Points[to].canLandOnReverse() == true)
                                        {
                                            board.movable[i] = true;
                                            movableCount++;
                                        }
                                    }
                                    else //bearing off with a higher die
                                    {
                                        if (isPathClear(i, false) == true )
                                        {
                                            board.movable[i] = true;
                                            movableCount++;
                                        }
                                    }
                                }
                                else //not all checkers home
                                {
                                    if (to >= 0) //in limits of the model.Board
                                    {
                                        if (board.model.Points[to].canLandOnReverse() == true)
                                        {
                                            board.movable[i] = true;
                                            movableCount++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return movableCount;
        }
    }

    // Calculates the number of possible destinations from a certain position
    public int countDestinations(byte from)
    {
        // For one player0 checker at from, marks board.reachable for every landing listed by
        // computeLandingPoints and returns how many there are; index 24 stands for bearing off. A
        // bar checker must move first, so any other from gives 0.
        int destinationCount = 0;
        boolean allHome = allCheckersHome(true);

        if (board.model.Points[25].count > 0 && from != 25) //player0 on the bar and a move is attempted from other position
        {
            return 0;
        }

        if (from == 24) //no moves from the bear-off point
        {
            return 0;
        }

        computeLandingPoints(from, true, allHome);

        for (byte i = 0; i < 4; i++)
        {
            if (board.dice[i] >= 0)
            {
                //compute the landing point
                byte to;
                // From the bar, a distance d lands on d - 1.
                if (from == 25)
                    to = (byte) (board.dice[i] - 1); //model.Points in range 0 to 5
                else
                    to = (byte) (from + board.dice[i]);

                if (allHome == true && to == 24) //bearooff exact
                {
                    board.reachable[24] = true;
                    destinationCount++;
                }

                else if (allHome == true && to > 24) //bearooff possible
                {
                    if (isPathClear(from, true) == true)
                    {
                        board.reachable[24] = true;
                        destinationCount++;
                    }
                }
                else if (to <= 23) //in the model.Board
                {
                    if (board.model.Points[to].canLandOn() == true)
                    {
                        board.reachable[to] = true;
                        destinationCount++;
                    }
                }
            }
        }
        return destinationCount;
    }

    // Calculates the number of possible destinations from a certain position
    public int countFromBar(byte from)
    {
        // Player1 counterpart of countDestinations: bar 27, tray 26, entry at 24 - d.
        int destinationCount = 0;
        byte to;
        boolean allHome = allCheckersHome(false);

        if (board.model.Points[27].count > 0 && from != 27) //player1 on the bar and a move is attempted from other position
        {
            return 0;
        }

        if (from == 26) //no moves from the bear-off point
        {
            return 0;
        }

        computeLandingPoints(from, false, allHome);

        //compute the possible landing points with the current dice values
        for (byte i = 0; i < 4; i++)
        {
            if (board.dice[i] >= 0)
            {
                if (from == 27)
                    to = (byte) (24 - board.dice[i]); //entering from the bar
                else
                    to = (byte) (from - board.dice[i]); //model.Points are decreased for sure

                // -1 is the exact bear-off, e.g. from 3 with distance 4.
                if (allHome == true && to == -1) //exact bear off
                {
                    board.reachable[26] = true;
                    destinationCount++;
                }
                else if (allHome == true && to < -1) //bear off possible
                {
                    if (isPathClear(from, false) == true)
                    {
                        board.reachable[26] = true;
                        destinationCount++;
                    }
                }
                else if (to >= 0) //in the model.Board
                {
                    if (board.model.Points[to].canLandOnReverse() == true)
                    {
                        board.reachable[to] = true;
                        destinationCount++;
                    }
                }
            }
        }
        return destinationCount;
    }

    /**
     *  This method finds the points that can be occupied by a certain piece with
     *  the current dice combination.
     */

    public void computeLandingPoints(byte from, boolean player0, boolean allHome)
    {
        // board.dice is rebuilt as distances from from, not absolute points; unused slots stay -1
        // and the destination counters skip them. With doubles the entries are cumulative, e.g. a
        // double 3 gives 3, 6, 9, 12 until a landing is blocked; with two different dice the third
        // slot may hold their sum, e.g. 2 and 5 give 2, 5, 7.
        byte newPoint = 0;
        int Count = 0;

        // Reset first so entries left by an earlier call are never read as distances.
        for (byte i = 0; i < 4; i++)
            board.dice[i] = -1;

        // With autoMove on, player1 gets only the single unused die values, with no combined
        // distances and no safety checks.
        if (!player0 && board.autoMove) //for player1 and feature on
        {
            for (byte i = 0; i < 4; i++)
            {
                if (board.model.dice.isUsed(i) == false)
                {
                    board.dice[Count] = board.model.dice.values[i];
                    Count++;
                }
            }
        }

        else if (board.model.dice.values[0] == board.model.dice.values[1])
        {
            // Doubles here
            for (byte i = 0; i < 4; i++)
            {
                if (board.model.dice.isUsed(i) == false)
                {
                    // Each further die of the double extends the previous landing, so the first
                    // blocked landing ends the list: later hops would have to pass through it.
                    newPoint += board.model.dice.values[i];

                    if (isLandingSafe(from, newPoint, player0, allHome) == false) //not safe to move
                        break;
                    // The first hop needs no step check; from the second hop on, isSafeStep
                    // decides whether going past the tray is allowed.
                    if (Count > 0 && allHome == true) //check the step when bearing off
                    {
                        if (isSafeStep(player0, from, board.model.dice.values[i], newPoint) == false)
                            break;
                    }
                    board.dice[Count] = newPoint;
                    Count++;
                    // When isBarStacked(from) is true only the first distance is kept.
                    if (board.isBarStacked(from) == true) //already stacked, leave immediately
                        break;
                }
            }
        }

        else
        {
            //try moving pieces individually
            for (byte i = 0; i < 4; i++)
            {
                if (board.model.dice.isUsed(i) == false)
                {
                    board.dice[Count] = board.model.dice.values[i];
                    Count++;
                    // A combined distance is considered only once two dice are listed, and not
                    // when isBarStacked(from) is true.
                    if (Count == 2 && board.isBarStacked(from) == true) //already stacked, leave immediately
                        break;
                    else if (Count == 2)
                    {
                        //try both dice together
                        newPoint = (byte) (board.dice[0] + board.dice[1]);
                        // While bearing off, the sum is dropped only when neither order of play
                        // gives a safe step. It is then stored only if one of the two single hops
                        // is open, so one die can be played first, and the final landing is not
                        // blocked.
                        if (allHome == true)
                        {
                            if (isSafeStep(player0, from, board.model.dice.values[0], newPoint) == false
                                    && isSafeStep(player0, from, board.model.dice.values[1], newPoint) == false)
                                break;
                        }
                        //at least one intermediate point must be open
                        if ((isPointBlocked(from, board.dice[0], player0) == false
                                || isPointBlocked(from, board.dice[1], player0) == false)
                                && isLandingSafe(from, newPoint, player0, allHome) == true)
                            board.dice[Count] = newPoint; //both dice combined
                    }
                }
            }
        }
    }

    /**
     * Checks only the final landing at distance newPoint from from; points passed on the way are
     * not checked here. A landing is refused when two or more opponent checkers hold it. Going
     * past the last point is allowed only when all checkers are home, e.g. player0 from 20 with
     * distance 5 bears off when all home and is refused otherwise.
     */
    public boolean isLandingSafe(byte from, byte newPoint, boolean player0, boolean allHome)
    {
        byte to;

        if (player0 == true) //player0 moving forward
        {
            // From the bar, entry is at distance - 1, so a distance of 1 lands on point 0.
            if (from == 25) //is on bar
                to = (byte) (newPoint - 1); //start from -1
            else if (from == 24) //from the bear-off point
                to = (byte) (23 - newPoint);
            else
                to = (byte) (from + newPoint); //model.Points are increased for sure

            if (allHome == true)
            {
                if (to > 23) //mean bearing off
                    return true;
            }
            else if (to > 23) //can't bear off yet
                return false;
            if (to > 23) //means bearoff
                to = 24;

            if (board.model.Points[to].owner == 1 && board.model.Points[to].count > 1) //can't move there
                return false;
        }
        else //player1 moving backward
        {
            if (from == 27) //is on the bar
                to = (byte) (24 - newPoint);
            else if (from == 26) //from the bear-off point
                to = (byte) (newPoint - 1);
            else
                to = (byte) (from - newPoint); //model.Points are decreased for sure

            if (allHome == true)
            {
                if (to <= -1) //not in the model.Board
                    return true; //means bearing off
            }
            else if (to < 0) //can't bear off yet
                return false;
            if (to < 0)
                to = 26;
            if (board.model.Points[to].owner == 0 && board.model.Points[to].count > 1) //can't move there
                return false;
        }
        return true;
    }

    /**
     * Decides whether a move that goes past the edge of the board is allowed. For player0,
     * overshooting needs no own checker on a lower home point and only one checker left on from.
     * With combined dice each intermediate landing still below 24 must pass the same path test.
     * Example: from 20, die 2, distance 6: intermediates 22, 24, 26; only 22 is tested, needing
     * 18..21 free of player0 checkers.
     */
    boolean isSafeStep(boolean player0, byte from, byte die, byte newPoint)
    {
        byte nextPoint = 0;

        if (player0) //player0 moving forward
        {
            // Landing exactly on 24 is an exact bear-off and needs no further check.
            if (from + newPoint <= 24) //does not pass the bear-off point
                return true;
            if (!isPathClear(from, true)) //checkers further from home
                return false;
            if (board.model.Points[from].count > 1) //more checkers remain on from
                return false;
            if (newPoint > die) //several dice combined
            {
                for (byte i = 1; i < 4; i++)
                {
                    nextPoint = (byte) (from + die * i);
                    if (nextPoint < 24 && !isPathClear(nextPoint, true))
                        return false;
                }
            }
        }

        else //player1 moving backward
        {
            // Here -1, the exact bear-off, already counts as going past the edge and gets the
            // checks below.
            if (from - newPoint >= 0) //will not try bearing off
                return true;
            if (!isPathClear(from, false)) //checkers further from home
                return false;
            if (board.model.Points[from].count > 1) //more checkers remain on from
                return false;
            if (newPoint > die) //several dice combined
            {
                for (byte i = 1; i < 4; i++)
                {
                    nextPoint = (byte) (from - die * i);
                    if (nextPoint >= 0 && !isPathClear(nextPoint, false))
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * True only when the single-die hop from from lands on a point held by two or more opponent
     * checkers; a hop off the board is never blocked. Bar entry and the bar offsets match
     * isLandingSafe.
     */
    public boolean isPointBlocked(byte from, byte die, boolean player0)
    {
        byte to;
        if (player0 == true)
        {
            if (from == 25)
                to = (byte) (die - 1); //entering from the bar
            else if (from == 24)
                to = (byte) (23 - die); //find backwards
            else
                to = (byte) (from + die); //model.Points are increased for sure

            if (to > 23) //not in the model.Board
                return false; //means bearing off(not blocked)
            if (board.model.Points[to].owner == 1 && board.model.Points[to].count > 1) //can't move there
                return true;
        }
        else
        {
            if (from == 27)
                to = (byte) (24 - die); //entering from the bar
            else if (from == 26)
                to = (byte) (die - 1);
            else
                to = (byte) (from - die); //model.Points are decreased for sure

            if (to < 0) //not in the model.Board
                return false; //means bearing off
            if (board.model.Points[to].owner == 0 && board.model.Points[to].count > 1) //can't move there
                return true;
        }

        return false;
    }

    /**
     * Returns true when the move needs no hop labels: one unused die equals the distance, or a
     * bear-off whose first step already leaves the board. Otherwise board.labels receives the hops
     * of a compound move and the result is false. Labels are cleared first so hops from an earlier
     * move do not remain.
     */
    public boolean parseAndCheckMove(String move, boolean player0)
    {
        int i;

        byte from = board.frame.parseFrom(move);
        byte to = board.frame.parseTo(move);

        //initialize the labels
        for (i = 0; i < 4; i++)
            board.labels[i] = "";

        byte distance = distance(from, to);

        if (hasDieValue(distance))
        {
            return true;
        }

        else if (board.model.dice.values[0] == board.model.dice.values[1])
        {
            if ((to == 26) || (to == 24))
                return fillPath(from, to, distance);
            fillMultiPath(from, to, distance);
        }

        else
        {
            if ((to == 26) || (to == 24))
                return fillHitPath(from, to, distance);
            fillTwoStepPath(from, to, distance);
        }
        return false;
    }

    /**
     * Non-double bear-off. A from above 17 is taken as player0, otherwise player1, whose dice are
     * negated so that from + die moves the right way. If either die alone leaves the board, one
     * label straight to the tray is written and true returned. Otherwise two labels are written,
     * playing first the die whose landing board.reachable marks.
     */
    public boolean fillHitPath(byte from, byte to, byte distance)
    {
        //filling the supposed landing point
        byte die1;
        byte die2;

        if (from > 17) //player0
        {
            die1 = board.model.dice.values[0];
            die2 = board.model.dice.values[1];
        }
        else
        {
            die1 = (byte) (-board.model.dice.values[0]);
            die2 = (byte) (-board.model.dice.values[1]);
        }

        if (from + die1 > 24 || from + die2 > 24 || from + die1 <= -1 || from + die2 <= -1) //at least one die leaves the board
        {
            if (from > 17)
                board.labels[0] = board.frame.pointLabel(from, 24);
            else
                board.labels[0] = board.frame.pointLabel(from, 26);
            return true;
        }

        // Reads board.reachable as last set by countDestinations or countFromBar.
        if (board.reachable[from + die1] == true) //first die first
        {
            board.labels[0] = board.frame.pointLabel(from, from + die1);
            if (from > 17)
                board.labels[1] = board.frame.pointLabel(from + die1, 24);
            else
                board.labels[1] = board.frame.pointLabel(from + die1, 26);
        }

        else //second die first
        {
            board.labels[0] = board.frame.pointLabel(from, from + die2);
            if (from > 17)
                board.labels[1] = board.frame.pointLabel(from + die2, 24);
            else
                board.labels[1] = board.frame.pointLabel(from + die2, 26);
        }

        return false;
    }

    /**
     * Pips between from and to, with bar and tray measured from the edge of the board. Examples:
     * 25 to 3 is 4, 27 to 20 is 4, 2 to 26 is 3, 21 to 24 is 3, 10 to 4 is 6.
     */
    public byte distance(byte from, byte to)
    {
        byte distance; //this step to overcome the bar and bearoff

        if (from == 25)
            distance = (byte) (to + 1); //from player0's bar
        else if (from == 27)
            distance = (byte) (24 - to); //from player1's bar
        else if (to == 26)
            distance = (byte) (from + 1); //player1 bearing off
        else if (to == 24)
            distance = (byte) (24 - from); //player0 bearing off
        else
            distance = (byte) Math.abs(from - to);

        return distance;
    }

    /**
     * Doubles ending in a bear-off: one label per hop until the next hop would reach the tray,
     * then a last label to 24 or 26. Example: player0 from 15 with 3s gives 15 to 18, 18 to 21, 21
     * to 24. Returns true with no labels when the first hop already bears off.
     */
    public boolean fillPath(byte from, byte to, byte distance)
    {
        byte labelID = 0;
        byte fromCopy = from;

        byte dieValue = getStep(from, to);

        if (fromCopy + dieValue >= 24 || fromCopy + dieValue <= -1) //there is bearing off
            return true;

        for (byte i = 0; i < 4; i++)
        {
            board.labels[labelID] = board.frame.pointLabel(fromCopy, fromCopy + dieValue);
            labelID++;

            if (fromCopy + dieValue + dieValue >= 24) //then bearoff
            {
                board.labels[labelID] = board.frame.pointLabel(fromCopy + dieValue, 24);
                break;
            }
            if (fromCopy + dieValue + dieValue <= -1) //then bearoff
            {
                board.labels[labelID] = board.frame.pointLabel(fromCopy + dieValue, 26);
                break;
            }
            fromCopy += dieValue;
        }
        return false;
    }

    /**
     * Hop count is distance / die with integer division. Example: from 25 to 11 with 4s: distance
     * 12, three labels 25 to 3, 3 to 7, 7 to 11. Since the step is negative for player1, a first
     * hop from 27 lands on 24 + step, e.g. 21 with 3s.
     */
    public void fillMultiPath(byte from, byte to, byte distance)
    {
        byte labelID = 0;
        int count = distance / board.model.dice.values[0];
        byte labelFrom = from;
        byte dieValue = getStep(from, to);

        for (byte i = 0; i < count; i++)
        {
            if (from == 25 && i == 0) //fill the bar move
            {
                board.labels[labelID] = board.frame.pointLabel(labelFrom, dieValue - 1);
                labelFrom = (byte) (dieValue - 1);
            }
            else if (from == 27 && i == 0) //fill the bar move
            {
                board.labels[labelID] = board.frame.pointLabel(labelFrom, 24 + dieValue);
                labelFrom = (byte) (24 + dieValue);
            }
            else if (to == 26 && i == count - 1) //last move, player1
            {
                board.labels[labelID] = board.frame.pointLabel((int) labelFrom, (int) to);
                break; //no need to probe further
            }
            else if (to == 24 && i == count - 1) //last move, player0
            {
                board.labels[labelID] = board.frame.pointLabel((int) labelFrom, (int) to);
                break; //no need to probe further
            }
            else
            {
                board.labels[labelID] = board.frame.pointLabel(labelFrom, labelFrom + dieValue);
                labelFrom = (byte) (labelFrom + dieValue);
            }
            labelID++;
        }
    }

    /**
     * Non-double move with both dice, written as two labels. For a bar start, bar is an offset
     * such that bar + die is the entry point: -1 for player0, so die d enters on d - 1; 24 with
     * negated dice for player1, so d enters on 24 - d. Example: player1 from 27 with 3 and 5 gives
     * 27 to 21, 21 to 16 when 21 is reachable, else 27 to 19, 19 to 16.
     */
    public void fillTwoStepPath(byte from, byte to, byte distance)
    {
        byte die1 = board.model.dice.values[0];
        byte die2 = board.model.dice.values[1];

        //filling the supposed landing point
        if (from == 25 || from == 27) //then it must certainly move first
        {
            int bar;
            if (from == 25) //the case of player0
                bar = -1;
            else //the case of player1
            {
                die1 = (byte) (-board.model.dice.values[0]);
                die2 = (byte) (-board.model.dice.values[1]);
                bar = 24;
            }
            if (board.reachable[bar + die1] == true) //first die first
            {
                board.labels[0] = board.frame.pointLabel(from, bar + die1);
                board.labels[1] = board.frame.pointLabel(bar + die1, bar + die1 + die2);
            }
            else //second die first
            {
                board.labels[0] = board.frame.pointLabel(from, bar + die2);
                board.labels[1] = board.frame.pointLabel(bar + die2, bar + die1 + die2);
            }
        }
        else if (to == 26) //bears off with the second die
        {
            board.labels[0] = board.frame.pointLabel(from, from - die1);
            board.labels[1] = board.frame.pointLabel(from - die1, 26);
        }
        else if (to == 24) //bears off with the second die
        {
            board.labels[0] = board.frame.pointLabel(from, from + die1);
            board.labels[1] = board.frame.pointLabel(from + die1, 24);
        }
        else
        {
            // Direction is taken from from > to; only player1's dice are negated.
            if (from > to) //player1
            {
                die1 = (byte) (-board.model.dice.values[0]);
                die2 = (byte) (-board.model.dice.values[1]);
            }
            //this is just a consequence of going backwards
            if (board.reachable[from + die1] == true) //first die first
            {
                board.labels[0] = board.frame.pointLabel(from, from + die1);
                board.labels[1] = board.frame.pointLabel(from + die1, from + die1 + die2);
            }
            else //second die first
            {
                board.labels[0] = board.frame.pointLabel(from, from + die2);
                board.labels[1] = board.frame.pointLabel(from + die2, from + die1 + die2);
            }
        }
    }

    /**
     * True only if some unused die equals the value exactly.
     */
    public boolean hasDieValue(byte die)
    {
        for (byte i = 0; i < 4; i++)
        {
            if (board.model.dice.isUsed(i) == false && board.model.dice.values[i] == die)
                return true;
        }
        return false;
    }

    /**
     * Signed value of the first die: positive for player0, negative for player1. Only the first
     * die is read; callers here run only when both dice are equal.
     */
    public byte getStep(byte from, byte to)
    {
        byte dice = 0;

        if (from == 25) //from player0's bar
            dice = (byte) board.model.dice.values[0];
        else if (from == 27)
            dice = (byte) (-board.model.dice.values[0]);
        else if (to == 26)
            dice = (byte) (-board.model.dice.values[0]);
        else if (from < to) //model.Points are increased
            dice = (byte) (board.model.dice.values[0]);
        else
            dice = (byte) (-board.model.dice.values[0]);

        return dice;
    }

    /**
     * True if any unused die gives player0 at least one legal play: entering from the bar, bearing
     * off, or an ordinary move.
     */
    public boolean canEnterHome()
    {
        boolean pathClear1;
        boolean allHome = allCheckersHome(true);
        for (byte j = 0; j < 4; j++)
        {
            if (board.model.dice.isUsed(j) == false)
            {
                byte dice1 = (byte) board.model.dice.values[j];

                if (board.model.Points[25].count > 0) //player is on the bar
                {
                    if (board.model.Points[dice1 - 1].canLandOn() == true)
                        return true; //can move from the bar to the home board
                }
                else if (allHome == true)
                {
                    // Once all are home, only points 18..23 can hold player0 checkers.
                    for (byte i = 18; i < 24; i++) //search from the home board start
                    {
                        //search for available checkers
                        if (board.model.Points[i].owner == 0 && i + dice1 == 24) //exact bear off
                        {
                            return true;
                        }
                        else if (board.model.Points[i].owner == 0)
                        {
                            if (i + dice1 > 24) //possibly bearing off
                            {
                                pathClear1 = isPathClear(i, true);
                                if (pathClear1 == true)
                                    return true;
                            }
                            else //not exact bear off
                            {
                                if (board.model.Points[i + dice1].canLandOn() == true)
                                    return true;
                            }
                        }
                    }
                }
                else //not all home and not in bar
                {
                    for (byte i = 0; i < 24; i++) //search within limits of the model.Board
                    {
                        //search for available checkers
                        if (board.model.Points[i].owner == 0 && i + dice1 <= 23) //not bring off
                        {
                            if (board.model.Points[i + dice1].canLandOn() == true)
                                return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Player1 counterpart of canEnterHome: entry at 24 - die, home board 0..5, -1 is the exact
     * bear-off.
     */
    public boolean canEnterOpponentHome()
    {
        boolean pathClear;
        boolean allHome = allCheckersHome(false);
        for (byte j = 0; j < 4; j++)
        {
            if (board.model.dice.isUsed(j) == false)
            {
                byte dice1 = (byte) board.model.dice.values[j];
                if (board.model.Points[27].count > 0) // player is on the bar
                {
                    if (board.model.Points[24 - dice1].canLandOnReverse() == true)
                        return true; //can move from the bar to the home board
                }
                else if (allHome == true)
                {
                    for (byte i = 0; i < 6; i++) //search from the home board start
                    {
                        //search for available checkers
                        if (board.model.Points[i].owner == 1 && i - dice1 == -1) //exact bear off
                            return true;
                        else if (board.model.Points[i].owner == 1)
                        {
                            if (i - dice1 < -1)
                            {
                                //possibly bearing off
                                pathClear = isPathClear(i, false);
                                if (pathClear == true)
                                    return true;
                            }
                            else
                            {
                                //not exact bear off
                                if (board.model.Points[i - dice1].canLandOnReverse() == true)
                                    return true;
                            }
                        }
                    }
                }
                else //not all home and not in bar
                {
                    for (byte i = 0; i < 24; i++) //search within limits of the model.Board
                    {
                        //we have found an available checker
                        if (board.model.Points[i].owner == 1 && i - dice1 >= 0)
                        {
                            if (board.model.Points[i - dice1].canLandOnReverse() == true)
                                return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Evaluates the position; situation 2 uses a different formula when the
     * race is not yet safe.
     *
     * @param sit
     * @return
     */
    public final int evaluatePosition(int sit)
    {
        // Starts from player0's pip total minus player1's. The other counts are all of player1
        // checkers: home1 on 0..5, achievement on 6..11, withOppChecker on 12..17, board1 on
        // 18..23. homePoints counts player1 points with 2 or more checkers in 0..5, maximum such
        // points over all 28 indices.
        int eval = 0;
        byte i = 0;
        boolean raceWin = false;
        int playerPips = pipTotal(true);
        int oppPips = pipTotal(false);
        int singles = 0;
        int deepest = 0;
        int home1 = 0;
        int board1 = 0;
        int achievement = 0;
        int withOppChecker = 0;
        byte bearOff1 = 0;
        byte bar0 = 0;
        int barPenalty = 0;
        byte homePoints = 0;
        byte maximum = 0;

        eval = playerPips - oppPips;

        bearOff1 = board.model.Points[26].count;
        bar0 = board.model.Points[25].count;

        for (i = 0; i < 6; i++)
        {
            if (board.model.Points[i].owner == 1 && board.model.Points[i].count != 0)
                home1 += board.model.Points[i].count;
        }

        for (i = 18; i < 24; i++)
        {
            if (board.model.Points[i].owner == 1 && board.model.Points[i].count != 0)
                board1 += board.model.Points[i].count;
        }
        for (i = 6; i < 12; i++)
        {
            if (board.model.Points[i].owner == 1 && board.model.Points[i].count != 0)
                achievement += board.model.Points[i].count;
        }
        for (i = 12; i < 18; i++)
        {
            if (board.model.Points[i].owner == 1 && board.model.Points[i].count != 0)
                withOppChecker += board.model.Points[i].count;
        }

        for (i = 0; i < 6; i++)
        {
            if (board.model.Points[i].owner == 1 && board.model.Points[i].count > 1)
                homePoints++;
        }
        // Each player0 checker on the bar is weighted by player1's made points in the board where
        // it must enter, e.g. 2 on the bar against 3 points gives 6.
        barPenalty = bar0 * homePoints;

        for (i = 0; i < 28; i++)
        {
            if (board.model.Points[i].owner == 1 && board.model.Points[i].count > 1)
                maximum++;
        }
        for (i = 0; i < 28; i++) //count for found pieces
        {
            // A player1 blot that player0 can still reach adds 23 - i, e.g. 18 for a blot on point
            // 5. noOpponentBelow is also false at point 0, so a blot there always adds 23.
            if (board.model.Points[i].owner == 1 && board.model.Points[i].count == 1) //single piece search
            {
                if (noOpponentBelow(i) == false)
                {
                    singles += 23 - i;
                    deepest++;
                }
            }
        }

        if (sit == 2)
        {
            raceWin = isSafeRace();

            // Once contact is over, checkers in or past home gain, and those still far back lose,
            // board1 the most.
            if (raceWin == true)
            {
                eval = eval + home1 * 2 + bearOff1 * 3 - achievement * 3 - withOppChecker * 4 - board1 * 5;
            }
            else
            {
                // Situation 2 outside a race leaves out homePoints, barPenalty and the blot total.
                eval = eval + home1 + maximum;
            }
        }
        else
        {
            raceWin = isSafeRace();
            if (raceWin == true)
            {
                eval = eval + home1 * 2 + bearOff1 * 3 - achievement * 3 - withOppChecker * 4 - board1 * 5;
            }
            else
            {
                // singles / 3 is integer division, e.g. 20 gives 6.
                eval = eval + home1 + homePoints + maximum + barPenalty - singles / 3;

            }
        }
        return eval;
    }

    /**
     * Checks that there is no opposing checker on a lower point
     */
    public boolean noOpponentBelow(byte position)
    {
        // Player0 moves upward, so only a player0 checker on its bar or on a lower index can reach
        // position.
        byte i = 0;
        if (board.model.Points[25].count != 0)
            return false; // bar0 non empty
        if (position == 0)
            return false;

        for (i = (byte) (position - 1); i >= 0; i--) // check checkers below
        {
            if (board.model.Points[i].owner == 0 && board.model.Points[i].count != 0)
                return false;
        }
        return true;

    }

    /**
     * Contact is over when both bars are empty and player1's highest checker is not above
     * player0's lowest, e.g. player0 lowest on 14, player1 highest on 9. A side with no checkers
     * on the points leaves its index at 0.
     */
    public boolean isSafeRace()
    {
        boolean safeRace = false;
        byte indexBottom = 0;
        byte indexTop = 0;
        byte i = 0;

        if (board.model.Points[27].count != 0)
            return false;
        else if (board.model.Points[25].count != 0)
            return false;
        else
        {
            for (i = 0; i < 24; i++)
            {
                if (board.model.Points[i].owner == 0
                        && board.model.Points[i].count != 0)
                {
                    indexBottom = i;
                    break;
                }
            }
            for (i = 23; i >= 0; i--)
            {
                if (board.model.Points[i].owner == 1
                        && board.model.Points[i].count != 0)
                {
                    indexTop = i;
                    break;
                }
            }
            if (indexTop > indexBottom)
                safeRace = false;
            else
                safeRace = true;
        }

        return safeRace;
    }

    /**
     * Number of unused dice, negative unless the dice direction is 1
     */
    public int countAvailableDice()
    {
        int dice = 0;
        for (byte i = 0; i < 4; i++)
        {
            if (board.model.dice.isUsed(i) == false)
                dice++;
        }
        // The sign lets the count be added straight to the player1-minus-player0 differences in
        // isMoveAcceptable.
        if (board.model.dice.player == 1)
            return dice;
        else
            return -dice;
    }

    /**
     * Sum of the unused dice, negative unless the dice direction is 1
     */
    public int sumDice()
    {
        int dice = 0;
        for (byte i = 0; i < 4; i++)
        {
            if (board.model.dice.isUsed(i) == false)
                dice += board.model.dice.values[i];
        }
        if (board.model.dice.player == 1)
            return dice;
        else
            return -dice;
    }

    /**
     * Checks whether the pip and checker differences, including the unused
     * dice, stay within the limits
     *
     * @return
     */
    public boolean isMoveAcceptable()
    {
        // Player1 minus player0, in pips and in checkers on points and bar, with the unused dice
        // added, signed by direction. In a race it is rejected above 15 pips, at 4 or more
        // checkers, or at 5 pips or more once player0 has 4 or fewer checkers left; above 56 pips
        // it is always rejected. Example: player1 200, player0 190, unused 3 and 4 with direction
        // 1 gives 17, rejected in a race.
        int dice = 0;
        int sum = 0;
        int pips = 0;
        int checker = 0;

        dice = countAvailableDice();
        sum = sumDice();

        pips = pipTotal(false) - pipTotal(true);
        checker = countCheckers(false) - countCheckers(true);

        pips += sum;
        checker += dice;

        if (isSafeRace() == true)
        {
            if (pips > 15)
                return false;
            if (checker >= 4)
                return false;
            if (countCheckers(true) <= 4) //endgame
            {
                if (pips >= 5)
                    return false;
            }
        }

        if (pips > 56)
            return false;
        else
            return true;
    }


    /**
     * Same thresholds as isMoveAcceptable, 15 in a race and 56 otherwise, but on player0 minus
     * player1 and without the dice.
     */
    public boolean isWinning()
    {
        boolean win = false;
        int playerPips = pipTotal(true);
        int oppPips = pipTotal(false);
        int raceDiff = playerPips - oppPips;

        if (isSafeRace() == true && raceDiff > 15)
            return true;
        if (raceDiff > 56)
            return true;

        return win;
    }


    /**
     * Scales the cube value by the state of the race
     *
     * @param cube
     * @return
     */
    public int scaleByRace(int cube)
    {
        // playerPips is player1's total here. The cube is tripled when player0's weighted rear
        // count exceeds it, doubled when it is below player0's distance to home, else unchanged.
        // Example: cube 2, countPips(true) 30 against 25 gives 6.
        int raceResult = cube;
        int playerPips = pipTotal(false);

        if (countPips(true) > playerPips)
            raceResult *= 3;
        else if (playerPips < countPipsFromHome(true))
            raceResult *= 2;
        else
            raceResult = cube;

        return raceResult;
    }

    /**
     * False only when the scaled limit setting exceeds score; an equal score passes.
     */
    public boolean isWithinLimit(int score)
    {
        boolean ret = true;
        int russianRule = scaleByRace(board.frame.gameController.stakeMultiplier);

        if (russianRule > score)
            ret = false;
        return ret;

    }

    /**
     * Weighted count of the player's checkers on the bar and on the six
     * points farthest from home
     *
     * @param player0
     * @return
     */
    public int countPips(boolean player0)
    {
        // A bar checker counts 7; on the six rearmost points a checker counts its distance out of
        // that zone: for player0 point 0 counts 6 and point 5 counts 1, for player1 point 23
        // counts 6 and point 18 counts 1. Example: two player0 checkers on point 1 plus one on the
        // bar give 2 * 5 + 7 = 17.
        int totalPips = 0;
        int i = 0;
        if (player0)
        {
            totalPips = board.model.Points[25].count * 7; //pips on the bar
            for (i = 0; i < 6; i++)
            {
                if (board.model.Points[i].owner == 0 && board.model.Points[i].count != 0)
                    totalPips += board.model.Points[i].count * (6 - i);
            }
        }
        else
        {
            totalPips = board.model.Points[27].count * 7; //pips on the bar
            for (i = 0; i < 6; i++)
            {
                if (board.model.Points[i + 18].owner == 1
                        && board.model.Points[i + 18].count != 0)
                    totalPips += board.model.Points[i + 18].count * (i + 1);
            }
        }

        return totalPips;
    }

    /**
     * Pips needed to bring the player's checkers into the home board
     *
     * @param player0
     * @return
     */
    public int countPipsFromHome(boolean player0)
    {
        // For player0 a checker on i needs 18 - i pips to reach point 18, and the bar counts 19,
        // one more than point 0. Example: three checkers on point 10 give 24.
        int totalPips = 0;
        int i = 0;
        if (player0)
        {
            totalPips = board.model.Points[25].count * 19; //pips on the bar
            for (i = 0; i < 18; i++)
            {
                if (board.model.Points[i].owner == 0 && board.model.Points[i].count != 0)
                    totalPips += board.model.Points[i].count * (18 - i);
            }
        }
        else
        {
            totalPips = board.model.Points[27].count * 19; //pips on the bar
            for (i = 6; i < 24; i++)
            {
                if (board.model.Points[i].owner == 1 && board.model.Points[i].count != 0)
                    totalPips += board.model.Points[i].count * (i - 5);
            }
        }

        return totalPips;
    }

    // Checks if the player still has checkers on the bar or on the six points farthest from home
    public boolean hasCheckersBack(boolean player0)
    {
        // The rear zone is 0..5 for player0 and 18..23 for player1, together with that player's
        // bar.
        if (player0)
        {
            if (board.model.Points[25].count != 0)
                return true;
            for (byte i = 0; i < 6; i++)
            {
                if (board.model.Points[i].count != 0 && board.model.Points[i].owner == 0)
                    return true;
            }
            return false;
        }
        else
        {
            if (board.model.Points[27].count != 0)
                return true;
            for (byte i = 18; i < 24; i++)
            {
                if (board.model.Points[i].count != 0 && board.model.Points[i].owner == 1)
                    return true;
            }
            return false;
        }
    }

    // Checks if a move goes against the player's direction
    public boolean isReverseMove(byte from, byte to, boolean player0)
    {
        // The tray tests run before the bar tests, so a move from a tray is always reverse, even
        // to a bar, and a move to a tray never is.
        if (from == 26 || from == 24) //from a bear-off point
            return true;
        if (to == 26 || to == 24) //bearing off
            return false;
        if (from == 27 || from == 25) //from the bar
            return false;
        if (to == 27 || to == 25) //back to the bar
            return true;
        if (player0)
            return to < from;
        return to > from;
    }

    /**
     * Bar plus points not owned by the other player; borne-off checkers are not counted.
     */
    public int countCheckers(boolean player0)
    {
        int Count = 0;
        int i = 0;

        if (player0)
        {
            Count = board.model.Points[25].count;
            for (i = 0; i < 24; i++)
            {
                if (board.model.Points[i].count != 0 && board.model.Points[i].owner != 1)
                {
                    Count += board.model.Points[i].count;
                }
            }
        }
        else
        {
            Count = board.model.Points[27].count;
            for (i = 0; i < 24; i++)
            {
                if (board.model.Points[i].count != 0 && board.model.Points[i].owner != 0)
                {
                    Count += board.model.Points[i].count;
                }
            }
        }

        return Count;
    }

    /**
     * Player0 on point i needs 24 - i pips, player1 i + 1, and a bar checker counts 24 for either.
     * Example: player0 on 23 and player1 on 0 each count 1.
     */
    public int pipTotal(boolean player0)
    {
        int Count = 0;
        int i = 0;

        if (player0)
        {
            Count = board.model.Points[25].count * 24;
            for (i = 0; i < 24; i++)
            {
                if (board.model.Points[i].count != 0 && board.model.Points[i].owner != 1)
                {
                    Count += (24 - i) * board.model.Points[i].count;
                }
            }
        }
        else
        {
            Count = board.model.Points[27].count * 24;
            for (i = 0; i < 24; i++)
            {
                if (board.model.Points[i].count != 0 && board.model.Points[i].owner != 0)
                {
                    Count += board.model.Points[i].count * (i + 1);
                }
            }
        }

        return Count;
    }
}
