/*
 * Picks a numeric action code for the seat at table.actingSeat from the table's betting figures,
 * the game state number and random rolls. decideAction compares a hand score from the betting
 * engine with a threshold that chooseBetSize takes from one of two tables. The game type picks the
 * table, and the state and number of active seats pick the entry. Weaker hands fall back to chance
 * rolls whose odds also depend on the state.
 */
package qnext.external.services.poker.strategy;

import qnext.external.services.poker.PokerPanel;
import qnext.external.services.poker.com.BettingController;
import qnext.external.services.poker.com.PokerGameState;

public class BotStrategy {
  PokerPanel playerOptions;
  PokerGameState gameState;
  BettingController table;

  public BotStrategy(PokerPanel players, PokerGameState gameEngine,
      BettingController tableController) {
    playerOptions = players;
    gameState = gameEngine;
    table = tableController;
  }

  public int randomIndex() {
    double randomValue = Math.random() * 3D;
    return (int) randomValue;
  }

  public boolean rollChance(int i) {
    // j is uniform over 0 to i - 1, so the result is true with chance 1/i for i of 3 or more, such
    // as 10% for 10 and 25% for 4. For i of 2 or less, 2 cannot come up and the result is always
    // false.
    int j = (int) (Math.random() * (double) i);
    return j == 2;
  }

  public int chooseBetSize() {
    int betSize = 1;
    if (playerOptions.settings.getGameType() == 1) {
      betSize = smallBetSize();
    } else {
      betSize = largeBetSize();
    }
    return betSize;
  }

  public boolean rollHandChance() {
    boolean flag = false;
    // States other than 6, 8, 10 and 12 never roll and return false.
    if (gameState.state == 6) {
      flag = rollChance(10);
    } else if (gameState.state == 8) {
      flag = rollChance(8);
    } else if (gameState.state == 10) {
      flag = rollChance(4);
    } else if (gameState.state == 12) {
      flag = rollChance(2);
    }
    return flag;
  }

  public boolean rollHandChanceFallback() {
    boolean flag = false;
    if (gameState.state == 6) {
      flag = rollChance(10);
    } else if (gameState.state == 8) {
      flag = rollChance(8);
    } else if (gameState.state == 10) {
      flag = rollChance(4);
    } else if (gameState.state == 12) {
      flag = rollChance(2);
    }
    return flag;
  }

  public boolean shouldRaiseByHand() {
    boolean flag = false;
    int i = 0;
    if (playerOptions.settings.getGameType() == 1) {
      flag = rollHandChance();
    } else {
      flag = rollHandChanceFallback();
    }
    return flag;
  }

  public boolean rollDrawChance() {
    boolean flag = false;
    if (gameState.state == 6) {
      flag = rollChance(6);
    } else if (gameState.state == 8) {
      flag = rollChance(10);
    }
    return flag;
  }

  public boolean rollDrawChanceFallback() {
    boolean flag = false;
    if (gameState.state == 6) {
      flag = rollChance(6);
    } else if (gameState.state == 8) {
      flag = rollChance(10);
    }
    return flag;
  }

  public boolean shouldDrawCard() {
    boolean flag = false;
    int i = 0;
    if (playerOptions.settings.getGameType() == 1) {
      flag = rollDrawChance();
    } else {
      flag = rollDrawChanceFallback();
    }
    return flag;
  }

  public int smallBetSize() {
    int i = 1;
    int j = table.countActiveSeats();
    // With 5 active seats, state 10 gives 2 and state 12 gives 3; an unlisted state keeps the
    // default 1.
    if (gameState.state == 6 || gameState.state == 8) {
      i = 2;
    } else if (gameState.state == 10) {
      if (j < 6) {
        i = 2;
      } else {
        i = 3;
      }
    } else if (gameState.state == 12) {
      if (j < 4) {
        i = 2;
      } else if (j < 6) {
        i = 3;
      } else {
        i = 4;
      }
    }
    return i;
  }

  public int largeBetSize() {
    int i = 2;
    int j = table.countActiveSeats();
    // Thresholds rise with later states and with more active seats, from 3 up to 8, and unlisted
    // states keep 2; state 12 with 3 active seats gives 6.
    if (gameState.state == 6 || gameState.state == 8) {
      if (j < 3) {
        i = 3;
      } else if (j < 5) {
        i = 4;
      } else {
        i = 5;
      }
    } else if (gameState.state == 10) {
      if (j < 3) {
        i = 4;
      } else if (j < 5) {
        i = 5;
      } else {
        i = 6;
      }
    } else if (gameState.state == 12) {
      if (j < 3) {
        i = 5;
      } else if (j < 4) {
        i = 6;
      } else if (j < 6) {
        i = 7;
      } else {
        i = 8;
      }
    }
    return i;
  }

  public int decideAction() {
    int botSeat = table.actingSeat;
    int slot_status = table.seats[botSeat].getStatus();
    boolean idle_seat = table.seats[botSeat].isIdle();
    if (idle_seat) {
      return 0;
    }
    if (gameState.state == 4) {
      return 5;
    }
    if (gameState.state == 5) {
      return 6;
    }
    // toCall is how far the seat's slot amount lags the current bet; zero or less means there is
    // nothing to call.
    int toCall = table.currentBet - table.seats[botSeat].getSlot();
    boolean canRaiseBet = false;
    boolean canBet = false;
    boolean isOnlySeat = false;
    int raiseSize = table.getMaxBetAllowed();
    if (table.seats[botSeat].getStatus() > toCall) {
      canBet = true;
    }
    if (table.isOnlyActiveSeat(botSeat)) {
      isOnlySeat = true;
    }
    // Raising is allowed while four times the maximum bet exceeds the current bet: with a maximum
    // of 10, a current bet of 30 allows it and 40 does not.
    if (raiseSize * 4.0 - table.currentBet > 0.0) {
      canRaiseBet = true;
    }

    int handStrength = gameState.bettingEngine.evaluateHand(botSeat);
    int betSize = chooseBetSize();
    // A score at or above the threshold takes the firm branch; with game type 1, state 10 and 7
    // active seats the threshold is 3.
    if (handStrength >= betSize) {
      if (canRaiseBet) {
        if (toCall > 0) {
          if (canBet && !isOnlySeat) {
            return 4;
          }
          return 2;
        }
        if (isOnlySeat) {
          return 0;
        }
        return 3;
      }
      return 2;
    }
    // Both rolls run before either is checked, so each call draws two random numbers in the listed
    // states; the raise roll wins when both succeed.
    boolean shouldRaiseByHand = shouldRaiseByHand();
    boolean shouldDrawCard = shouldDrawCard();
    if (shouldRaiseByHand) {
      return toCall <= 0 ? 0 : 1;
    }
    if (shouldDrawCard) {
      if (canRaiseBet) {
        if (toCall > 0) {
          if (canBet && !isOnlySeat) {
            return 4;
          }
          return 2;
        }
        if (isOnlySeat) {
          return 0;
        }
        return 3;
      }
      return 2;
    }
    return toCall <= 0 ? 0 : 2;
  }
}
