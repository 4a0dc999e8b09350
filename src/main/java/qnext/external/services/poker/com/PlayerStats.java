/*
 * Keeps a player's bank balance in cents, two open counts and two GameTime totals, and moves them
 * to and from two text forms. load and save go through the shared ProfileStore.profiles array,
 * where each record is a "key,value,\n" line found by key prefix. load creates any missing record
 * with a default, so it must run before save can write that key. toString and parseFrom use a
 * single '#'-separated line instead, and accumulate and computeDelta fold other instances into
 * this one.
 */
package qnext.external.services.poker.com;

import java.lang.ref.WeakReference;
import java.util.StringTokenizer;

public class PlayerStats {
  public static final int INITIAL_CENTS = 0;
  public static final String BANK_CENTS_KEY = "BankCents";
  public static final String GAME_ZONE_OPEN_COUNT_KEY = "GameZoneOpenCount";
  public static final String GAME_ZONE_TIME_KEY = "GameZoneTime";
  public static final String POKER_ZONE_OPEN_COUNT_KEY = "PokerZoneOpenCount";
  public static final String POKER_ZONE_TIME_KEY = "PokerZoneTime";
  int bankCents = 0;
  int gameZoneOpenCount = 0;
  GameTime gameZoneTime = null;
  int pokerZoneOpenCount = 0;
  GameTime pokerZoneTime = null;
  ProfileStore store;

  public PlayerStats(ProfileStore profileStore) {
    store = profileStore;
    new WeakReference(gameZoneTime = new GameTime());
    new WeakReference(pokerZoneTime = new GameTime());
  }

  public int findRecordIndex(String s) {
    int index = -1;
    // Scanning stops at the first empty slot, so records must sit packed from slot 0; addRecord
    // keeps that by filling the first empty slot. Matching is by prefix, so a key also matches a
    // longer stored key that starts with it. The result is -1 when nothing matches.
    for (int i = 0; i < 100; i++) {
      if (store.profiles[i] == null) {
        break;
      }
      if (!store.profiles[i].startsWith(s)) {
        continue;
      }
      index = i;
      break;
    }

    return index;
  }

  public int addRecord(String key, String value) {
    int index = -1;
    // Returns -1 without writing when none of the first 100 slots is empty.
    for (int i = 0; i < 100; i++) {
      if (store.profiles[i] != null) {
        continue;
      }
      store.profiles[i] = new StringBuffer().append(key).append(",").append(
          value).append(",").append("\n").toString();
      index = i;
      break;
    }

    return index;
  }

  public String getRecordValue(String key, String value) {
    String s1 = null;
    int index = findRecordIndex(key);
    if (index == -1) {
      index = addRecord(key, value);
    }
    if (index == -1) {
      return s1;
    }
    try {
      // For "BankCents,250,\n" the tokens are "BankCents", "250" and the newline, so "250" is
      // returned. A value holding a comma is cut there, and a record with no second token yields
      // null.
      StringTokenizer sptok = new StringTokenizer(store.profiles[index], ",");
      sptok.nextToken();
      s1 = (sptok.nextToken()).toString();
    } catch (Exception exception) {
    }

    return s1;
  }

  public int getBankCents() {
    return bankCents;
  }

  public void setBankCents(int value) {
    bankCents = value;
  }

  public void addGameZoneTime(GameTime gt) {
    gameZoneTime.add(gt);
  }

  public void resetPokerZoneTime(GameTime gt) {
    pokerZoneTime.tick();
  }

  public void accumulate(PlayerStats ps) {
    bankCents += ps.bankCents;
    gameZoneTime.add(ps.gameZoneTime);
    gameZoneOpenCount += ps.gameZoneOpenCount;
    pokerZoneOpenCount += ps.pokerZoneOpenCount;
    pokerZoneTime.add(ps.pokerZoneTime);
  }

  public void computeDelta(PlayerStats first, PlayerStats last) {
    gameZoneOpenCount = 1;
    bankCents = last.bankCents - first.bankCents;
    // The subtraction runs on last's own GameTime objects, so last holds the difference
    // afterwards. The open counts are set to 1 rather than subtracted.
    last.gameZoneTime.subtract(first.gameZoneTime);
    gameZoneTime.copy(last.gameZoneTime);
    pokerZoneOpenCount = 1;
    last.pokerZoneTime.subtract(first.pokerZoneTime);
    pokerZoneTime.copy(last.pokerZoneTime);
  }

  public boolean updateRecord(String key, String value) {
    int index = findRecordIndex(key);
    if (index == -1) {
      return false;
    }
    store.profiles[index] = new StringBuffer().append(key).append(",").append(
        value).append(",").append("\n").toString();
    return true;
  }

  public boolean save() {
    // Only keys that already have a record are written, because updateRecord never adds one; the
    // result is true even when every key is skipped.
    updateRecord("BankCents", Integer.toString(bankCents));
    updateRecord("GameZoneOpenCount", Integer.toString(gameZoneOpenCount));
    updateRecord("GameZoneTime", gameZoneTime.toString());
    updateRecord("PokerZoneOpenCount", Integer.toString(pokerZoneOpenCount));
    updateRecord("PokerZoneTime", pokerZoneTime.toString());
    return true;
  }

  public boolean load() {
    GameTime gt = new GameTime();
    String s1 = getRecordValue("BankCents", Integer.toString(0));
    String s2 = getRecordValue("GameZoneOpenCount", "0");
    String s3 = getRecordValue("GameZoneTime", gt.toString());
    String s4 = getRecordValue("PokerZoneOpenCount", "0");
    String s5 = getRecordValue("PokerZoneTime", gt.toString());
    try {
      // Integer.valueOf on a null or non-numeric value throws, and false is returned with the
      // fields parsed before the failure already overwritten.
      bankCents = Integer.valueOf(s1);
      gameZoneOpenCount = Integer.valueOf(s2);
      gameZoneTime.parse(s3);
      pokerZoneOpenCount = Integer.valueOf(s4);
      pokerZoneTime.parse(s5);
      return true;
    } catch (Exception exception) {
      return false;
    }
  }

  public String buildReport(int i) {
    // The bank line shows (bankCents - i) / 100 through Double.toString: 12345 and 45 give 12300 /
    // 100, shown as "$123.0".
    String report = new StringBuffer().append("Poker - ").append(
        pokerZoneTime.format()).append(" (").append(
        Integer.toString(pokerZoneOpenCount)).append(")").append("\n").append(
        "Games").append(" - ").append(
        gameZoneTime.format()).append(" (").append(
        Integer.toString(gameZoneOpenCount)).append(")").append("\n").append(
        "Bank").append(": $").append(
        Double.toString((double) (bankCents - i) / 100D)).toString();
    return report;
  }

  public void parseFrom(String s) {
    // Tokens must come in the order toString writes them; the trailing '#' produces no empty
    // token. A short or malformed string stops at the failing field and keeps the values set
    // before it.
    StringTokenizer sptok = new StringTokenizer(s, "#");
    WeakReference weakReference = new WeakReference(sptok);
    try {
      bankCents = Integer.valueOf(sptok.nextToken());
      gameZoneOpenCount = Integer.valueOf(sptok.nextToken());
      gameZoneTime.parse((sptok.nextToken()).toString());
      pokerZoneOpenCount = Integer.valueOf(sptok.nextToken());
      pokerZoneTime.parse((sptok.nextToken()).toString());
    } catch (Exception exception) {
    }
  }

  public String toString() {
    String plsstr = new StringBuffer().append(Integer.toString(bankCents))
        .append("#").append(Integer.toString(gameZoneOpenCount)).append("#")
        .append(gameZoneTime.toString()).append("#").append(
            Integer.toString(pokerZoneOpenCount)).append("#").append(
            pokerZoneTime.toString()).append("#").toString();
    return plsstr;
  }
}
