package qnext.external.services.games.go.game;

import java.util.Random;

import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.data.MessageKind;

/**
 * The Class RandomPlayer.
 */
public class RandomPlayer extends NetworkPlayer {

    /** The row. */
    private int row;
    
    /** The col. */
    private int col;
    
    /** The board size. */
    private int boardSize;
    
    /** The random. */
    private Random random = new Random();
    
    /**
     * Instantiates a new random player.
     *
     * @param profile the profile
     */
    public RandomPlayer(Profile profile) {
       
        // Only board size and the first-player flag are taken from the profile.
        boardSize = profile.getBoardSize();
        isFirstPlayer = 0 != profile.getFirstPlayer();
    }
    
    @Override
	public int tryPlaceStone(int x, int y) {
    	
    	// Noop
    	return 0;
	}

    @Override
	public void propagateMove(int x, int y) {
    	
    	// Noop
	}
    
    /**
     * Try place.
     *
     * @param x the x
     * @param y the y
     * @return the int
     */
    private int tryPlace(int x, int y) {
        // The move is played on the opponent's board, and its result code is returned.
        return opponent.placeStone(x, y);
    }

    /**
     * Pass turn.
     */
    public void passTurn() {
        
        sendObject(MessageKind.END_TURN);
        opponent.endTurn();
    }
    
    @Override
	public void startTurn() {
    	
		// Do Nothing
	}

    /**
     * Announce move.
     *
     * @param by the by
     */
    public void announceMove(String by) {
        
        sendObject(MessageKind.move(by));
        opponent.receiveMove(name);
    }
    
    @Override
	public void sendMove(String by) {
    	
		// Do Nothing
	}

    /**
     * On idle.
     */
    public void onIdle() {
        
        // Do Nothing
    }
    
    @Override
    public int placeStone(int x, int y) {
        
        // The requested point is sent before a random point is picked. The first move asks for
        // the off-board point (boardSize, boardSize), which is not sent.
        if (x < boardSize && y < boardSize) {
            sendObject(MessageKind.placeStone(x, y));
        }
        
        int result = 22;
        // Up to boardSize * boardSize random points are tried, for example 81 on a 9 board. Points
        // can repeat. If none returns 20, the move is announced and the last result is returned;
        // that is 22 if boardSize is 0.
        for (int i = 0; i < boardSize * boardSize; i++) {

            do {

                // nextInt(boardSize) is always below boardSize, so the do-while condition never
                // repeats. A boardSize of 0 makes nextInt throw.
                row = random.nextInt(boardSize);
                col = random.nextInt(boardSize);

            } while (row > boardSize - 1 || col > boardSize - 1);

            result = tryPlace(row, col);

            if (result == 20) {
            	
                sendObject(MessageKind.placeStone(row, col));
                
                return result;
            }
        }
        announceMove(name);
        return result;
    }
    
    @Override
	public void endTurn() {

    	sendObject(MessageKind.END_TURN);
    	// END_TURN is sent here once before the opponent ends its turn.
    	opponent.endTurn();
	}
    
    @Override
	public void receiveMove(String by) {
		
    	sendObject(MessageKind.move(by));
	}
    
    /**
     * Starts play by scheduling a move.
     */
    public void start() {
        
        scheduleMove();
    }
    
    @Override
	public void setOpponent(Player player) {
    	
        // The link is made both ways. The first move waits 500 ms on a separate thread, and only
        // the first player makes it.
        opponent = null;
        super.setOpponent(player);
        player.setOpponent(this);
        new Thread() {
        @Override
        public void run() {
            
            try {
                
                sleep(500);
                
            } catch (InterruptedException ex) {
                
                ex.printStackTrace();
            }
            
            if (isFirstPlayer) {
                
                placeStone(boardSize, boardSize);
            }
        }
  	}.start();
    }
    
    @Override
	public void reset() {
		
		// Do Nothing
	}

    /**
     * Schedule move.
     */
    public void scheduleMove() {
        
        sendObject(MessageKind.SYNC_PROFILE);
        opponent.syncProfile();

        new Thread() {
        @Override
        public void run() {
            
            try {
                
                sleep(500);
                
            } catch (InterruptedException ex) {
                
                ex.printStackTrace();
            }

            if (isFirstPlayer) {
                
                placeStone(boardSize, boardSize);
            }
        }
        }.start();

    }
    
    public void onPause() {
        
    }
    
    public void onConnected() {
       
    }
    
    public void onGameOver() {
        
    }

    public void onDisconnected() {
        
    }
    
    @Override
	public void stop() {
		
		// Do Nothing
	}
    
    @Override
	public void forfeit() {
		
		opponent.announceWinner();
	}
    
    @Override
	public void setProfile(Profile profile) {

    	boardSize = profile.getBoardSize();
    	// The opponent syncs to the profile before any first move is made.
    	reloadProfile();
        if (0 != profile.getFirstPlayer()) {
            
        	placeStone(boardSize, boardSize);
        }
    }
}
