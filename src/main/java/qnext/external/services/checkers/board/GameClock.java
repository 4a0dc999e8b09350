/*
 * Holds a duration as separate hours, minutes and seconds ints and does carry-aware arithmetic,
 * comparison and ticking on them. It travels as text in two forms: toString and parse use "h&m&s",
 * while format gives zero-padded "hh:mm:ss" for display.
 */
package qnext.external.services.checkers.board;

import java.util.StringTokenizer;

public class GameClock {

  int seconds = 0;
  int minutes = 0;
  int hours = 0;

	public void reset() {
			seconds = 0;
			minutes = 0;
			hours = 0;
	}

  public void set(int h, int m, int s) {
			seconds = s;
			minutes = m;
			hours = h;
	}

  public void copy(GameClock clock) {
			seconds = clock.seconds;
			minutes = clock.minutes;
			hours = clock.hours;
	}

  /**
   * Each carry happens at most once, so results stay normalised only when both operands have
   * seconds and minutes below 60; e.g. 1:30:45 plus 0:40:30 gives seconds 75 → 15 with a carry,
   * minutes 71 → 11 with a carry, ending at 2:11:15.
   */
  public void add(GameClock clock) {

			// add the seconds
			seconds += clock.seconds;

			// adjust minutes and seconds for carry of seconds
			if (seconds >= 60) {
					seconds -= 60;
					minutes++;
			}

			// add the minutes
			minutes += clock.minutes;

			// adjust hours and minutes for carry of minutes
			if (minutes >= 60) {
					minutes -= 60;
					hours++;
			}

			// add the hours
			hours += clock.hours;
	}

  /**
   * Borrows run upward from the low field; e.g. 1:00:10 minus 0:00:20 gives seconds -10 → 50,
   * minutes -1 → 59, hours 0, so 0:59:50. A larger subtrahend leaves hours negative.
   */
  public void subtract(GameClock clock) {

			//subtract hours
			hours -= clock.hours;

			// subtract minutes
			minutes -= clock.minutes;
			if (minutes < 0) {
					minutes += 60;
					hours--; //borrow
			}

			// subtract seconds
			seconds -= clock.seconds;
			if (seconds < 0) {
					seconds += 60;
					minutes--; //borrow
					if (minutes < 0) {
							minutes += 60;
							hours--; //borrow
					}

			}
	}

  /**
   * Orders by hours, then minutes, then seconds, returning 1, -1 or 0.
   */
  public int compareTo(GameClock clock) {
			if (hours > clock.hours) {
					return 1;
			} else if (hours < clock.hours) {
					return -1;
			}

			if (minutes > clock.minutes) {
					return 1;
			} else if (minutes < clock.minutes) {
					return -1;
			}

			if (seconds > clock.seconds) {
					return 1;
			} else if (seconds < clock.seconds) {
					return -1;
			}

			return 0;
	}

  public void tick() {
			seconds++;
			if (seconds == 60) {
					seconds = 0;
					minutes++;
			}
			if (minutes == 60) {
					minutes = 0;
					hours++;
			}
	}

  /**
  * & delimited
  * 01&21&00
  */
  public void parse(String str) {

			StringTokenizer sToken = new StringTokenizer(str, "&");

			// Fields are assigned in order and errors are swallowed, so "2&x" sets hours to 2 and
			// keeps the old minutes and seconds.
			try {
					hours = (Integer.valueOf(sToken.nextToken())).intValue();
					minutes = (Integer.valueOf(sToken.nextToken())).intValue();
					seconds = (Integer.valueOf(sToken.nextToken())).intValue();
			} catch (Exception e) {}
	}

  public String toString() {
  	return new StringBuffer().append(Integer.toString(hours)).append("&").append(Integer.toString(minutes)).append("&").append(Integer.toString(seconds)).toString();
	}

  // hh:mm:ss with each part padded to two digits
  public String format() {
			String buff = "";
			// Only single digits are padded, so hours above 99 print wider, e.g. 123:05:09.
			if (hours > 9)
					buff = Integer.toString(hours) + ":";
			else
					buff = "0" + Integer.toString(hours) + ":";
			if (minutes > 9)
					buff += Integer.toString(minutes) + ":";
			else
					buff += "0" + Integer.toString(minutes) + ":";
			if (seconds > 9)
					buff += Integer.toString(seconds);
			else
					buff += "0" + Integer.toString(seconds);
			return buff;
	}

}
