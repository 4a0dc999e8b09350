package com.melralix;

import java.util.Date;

/**
 * A page recorded in the browser history.
 */
public class HistoryPage {
	/**
	 * Constructor for HistoryPage class
	 */
	protected HistoryPage() {

	}

	/**
	 * Constructor for HistoryPage object, stamped with the current time
	 * 
	 * @param page
	 *            URL of the visited page
	 */
	public HistoryPage(String page) {
		this.url = page;
		this.date = new Date(System.currentTimeMillis());
	}

	/**
	 * Compares times to see if current HistoryPage was visited later than the
	 * parameter
	 * 
	 * @param historyItem
	 *            HistoryPage object to be passed
	 * @return True if page is newer then parameter
	 */
	public boolean isNewer(HistoryPage historyItem) {
		if (historyItem != null) {
			return date.after(historyItem.date);
		}
		return false;
	}

	/**
	 * Comparing current HistoryPage with parameter and returning whether they
	 * have the same URL property value
	 * 
	 * @param historyItem
	 *            HistoryPage object to be compared with
	 * @return True if objects have same URL string
	 */
	public boolean isSame(HistoryPage historyItem) {
		if (historyItem != null) {
			return url.equals(historyItem.url);
		}
		return false;
	}

	/**
	 * Compares this page's URL, as a Comparable, against the URL of the given
	 * HistoryPage object
	 * 
	 * @param historyItem
	 *            HistoryPage object to compare with
	 * @return True if the comparison yields zero
	 */
	public boolean sameDomain(HistoryPage historyItem) {
		if (historyItem != null) {
			if (((Comparable) url).compareTo(historyItem.url) == 0) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Return current objects URL
	 * 
	 * @return Current HistoryPage object's URL string
	 */
	public String getURL() {
		if (url == null) {
			return new String();
		}
		return url.toString();
	}

	/**
	 * Get the object's date, as stored when it was created
	 * 
	 * @return Date object represented the object's creation time
	 */
	public java.util.Date getDate() {
		return date;
	}

	/**
	 * Get a String representation of an object in HistoryPage class
	 * 
	 * @return Concatenated URL, separator and date, ending in a newline
	 */
	public String toString() {
		return getURL() + decodeString("") + getDate().toString() + "\n";
	}

	/**
	 * Page URL
	 */
	private String url;

	/**
	 * Time page was created
	 */
	private java.util.Date date;

	// Decodes a string obfuscated with a repeating five-character XOR key.
	private static String decodeString(String encodedString) {
		char[] encodedChars = encodedString.toCharArray();
		char[] decodedChars = new char[encodedChars.length];
		for (int i = 0; i < decodedChars.length; i++) {
			char c = encodedChars[i];
			switch (i % 5) {
			case 0:
				c = (char) (c ^ 0x62);
				break;
			case 1:
				c = (char) (c ^ 0x34);
				break;
			case 2:
				c = (char) (c ^ 0x42);
				break;
			case 3:
				c = (char) (c ^ 0x7B);
				break;
			default:
				c = (char) (c ^ 0x51);
				break;
			}
			decodedChars[i] = c;
		}
		return new String(decodedChars);
	}
}
