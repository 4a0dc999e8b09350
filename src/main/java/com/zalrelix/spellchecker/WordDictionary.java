/*
 * Loads a word list from a UTF-8 text, read either from a plain file or from a jar entry, and
 * answers whether a token is spelled correctly. The text starts with "name: value" header lines
 * ending at a blank line, followed by one word per line. The Word-Count and Content-Length headers
 * must be read before load, because they size the arrays. load packs the words into one
 * 0-terminated char buffer and builds an index of words by length. contains first skips tokens
 * that need no check, then containsToBinarySearch binary searches only the run of dictionary words
 * whose length equals the token's.
 */
package com.zalrelix.spellchecker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;

/*
 * Represent the word dictionary
 * 
 */
public class WordDictionary {
	/**
	 * All words stored back to back, each followed by a 0 char, so Content-Length must count every
	 * character plus one per word.
	 */
	public char[] words;

	/**
	 * Offset in words where each non-empty line's word begins.
	 */
	public int[] wordsIndex;

	/**
	 * Indexed by word length: start is the index of the first word of that length, or -1 if there
	 * is none, and size is how many words follow it. Lookups rely on each length forming a single
	 * contiguous run.
	 */
	public LengthStartData[] lengthStarts;

	public short[] wordLengths;

	/**
	 * Lowercase table indexed by char value; load builds it with Character.toLowerCase when the
	 * caller passes null.
	 */
	public char[] lowcaseChars;

	private int wordCount;

	public int maxLength;

	public int minLength;

	private int contentLength;

	public int startAlphabetLettersCount;

	public char firstStartAlphabetLetter;

	public char lastStartAlphabetLetter;

	/**
	 * Lowest and highest char found anywhere in the words; tokens whose lowered first char falls
	 * outside this range are rejected early.
	 */
	public char firstAlphabetLetter;

	public char lastAlphabetLetter;

	/**
	 * Header names are lowercased, so lookups ignore case; if a name repeats, its last value wins.
	 */
	private Hashtable headers;

	/**
	 * Holds one of the codes below as returned by load. Count and length mismatches do not throw,
	 * so callers must check getStatus.
	 */
	private int status;

	final public static int DICTIONARY_LOADED = 0;

	final public static int WORD_COUNT_INVALID = 1;

	final public static int CONTENT_LENGTH_INVALID = 2;

	final public static int DATA_FORMAT_EXCEPTION = 3;

	final public static int IO_EXCEPTION = 4;

	final public static int EXCEPTION = 5;

	public static final int UNICODE_CHARS_NUM = 65536;

	private Pattern emailPattern = null;

	private Pattern containsDigitPattern = null;

	private Pattern mixedCasePattern = null;

	private Pattern allUpperCasePattern = null;

	private Pattern urlPattern = null;

	private Pattern containsLetterPattern = null;

	public WordDictionary(String jarFileName, String entryName,
			char[] lowcaseChars) throws IOException, DataFormatException {
		JarFile jarFile = new JarFile(jarFileName);
		try {
			JarEntry jarEntry = jarFile.getJarEntry(entryName);
			// Closing the JarFile in the finally block also closes this entry stream.
			InputStream is = jarFile.getInputStream(jarEntry);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"utf-8"));

			wordCount = 0;
			contentLength = 0;
			// A missing or non-numeric Word-Count or Content-Length header makes Integer.parseInt
			// throw NumberFormatException out of the constructor.
			headers = readHeaders(reader);
			wordCount = readWordCount();
			contentLength = readContentLength();
			status = load(reader, lowcaseChars);
		} finally {
			jarFile.close();
		}
	}

	public WordDictionary(String fileName, char[] lowcaseChars)
			throws IOException, DataFormatException {
		FileInputStream fileInputStream = new FileInputStream(fileName);
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				fileInputStream, "utf-8"));

		try {
			wordCount = 0;
			contentLength = 0;
			headers = readHeaders(reader);
			wordCount = readWordCount();
			contentLength = readContentLength();
			status = load(reader, lowcaseChars);
		} finally {
			reader.close();
		}
	}

	private int load(BufferedReader reader, char[] lowcaseChars)
			throws IOException {

		if (null == lowcaseChars) {
			lowcaseChars = new char[UNICODE_CHARS_NUM];
			for (int i = 0; i < UNICODE_CHARS_NUM; i++) {
				lowcaseChars[i] = Character.toLowerCase((char) i);
			}
		}

		this.lowcaseChars = lowcaseChars;

		emailPattern = Pattern
				.compile(
						"^[a-z0-9_-]+(\\.([a-z0-9_-])+)*@((\\[([0-9]{1,3}\\.){3}[0-9]{1,3}\\])|([a-z0-9_-]+(\\.([a-z0-9_-])+)*.[a-z]{2,6}))$",
						Pattern.CASE_INSENSITIVE);

		urlPattern = Pattern
				.compile(
						"^(((http|ftp|https):/{0,2})|www\\.)(([a-z0-9-]+(\\.([a-z0-9-])+)*(\\.[a-z]{2,6})+(/.*)*)|(([0-9]{1,3}\\.){3}[0-9]{1,3}))$",
						Pattern.CASE_INSENSITIVE);

		containsDigitPattern = Pattern.compile("^.*[0-9].*$");

		mixedCasePattern = Pattern
				.compile(
						"^(.*[\\p{L}&&[^\\p{Lu}]].*\\p{Lu}.*)|(.*\\p{Lu}.*[\\p{L}&&[^\\p{Lu}]].*)$",
						Pattern.UNICODE_CASE);

		allUpperCasePattern = Pattern.compile("^\\p{Lu}+$",
				Pattern.UNICODE_CASE);

		containsLetterPattern = Pattern.compile("^.*\\p{L}.*$");

		// Sentinel start values, so the first character seen sets both ends of each range.
		maxLength = minLength = 0;

		firstStartAlphabetLetter = Character.MAX_VALUE;
		lastStartAlphabetLetter = 0;

		firstAlphabetLetter = Character.MAX_VALUE;
		lastAlphabetLetter = 0;

		words = new char[contentLength];
		wordsIndex = new int[wordCount];
		wordLengths = new short[wordCount];

		String string;

		int wordNum = 0;
		int wordsStartIndex = 0;

		while (null != (string = reader.readLine())) {
			// Empty lines are skipped and are not counted as words.
			if (string.length() > 0) {
				if (string.charAt(0) > lastStartAlphabetLetter) {
					lastStartAlphabetLetter = string.charAt(0);
				}
				if (string.charAt(0) < firstStartAlphabetLetter) {
					firstStartAlphabetLetter = string.charAt(0);
				}

				int i;
				for (i = 0; i < string.length(); i++) {
					// Each word takes its length plus one slot. For example, "cat" at offset 0
					// fills 0..2 with the terminator at 3, and the next word starts at 4.
					if (wordsStartIndex + i >= contentLength) {
						return CONTENT_LENGTH_INVALID;
					}
					char c = string.charAt(i);
					words[wordsStartIndex + i] = c;
					if (c > lastAlphabetLetter) {
						lastAlphabetLetter = c;
					}
					if (c < firstAlphabetLetter) {
						firstAlphabetLetter = c;
					}
				}
				if (wordsStartIndex + i >= contentLength) {
					return CONTENT_LENGTH_INVALID;
				}
				words[wordsStartIndex + i] = 0;
				if (wordNum >= wordCount) {
					return WORD_COUNT_INVALID;
				}

				wordsIndex[wordNum] = wordsStartIndex;
				wordsStartIndex += string.length() + 1;

				wordNum++;
			}
		}

		// The constructors close this reader again in their finally blocks.
		reader.close();

		// Having fewer words than declared is also rejected. Any early return leaves lengthStarts
		// null and both length bounds at zero.
		if (wordNum != wordCount) {
			return WORD_COUNT_INVALID;
		}

		int charsNum = lastStartAlphabetLetter - firstStartAlphabetLetter + 1;
		startAlphabetLettersCount = charsNum;

		// minLength is taken from the first stored word and maxLength from the last one, which
		// holds only if the list is ordered by length.
		minLength = 0;
		for (int j = 0; 0 != words[j]; j++) {
			minLength++;
		}

		maxLength = 0;
		for (int j = wordsIndex[wordCount - 1]; 0 != words[j]; ++j) {
			maxLength++;
		}

		// maxLength becomes an exclusive bound. If the last word has 12 chars, maxLength is 13,
		// lengthStarts gets 14 slots, and 12-char tokens still pass the length check.
		maxLength++;
		int currentLength;

		currentLength = 0;
		short prevLength = 0;

		lengthStarts = new LengthStartData[maxLength + 1];
		for (int j = 0; j <= maxLength; ++j) {
			lengthStarts[j] = new LengthStartData();
			lengthStarts[j].start = -1;
			lengthStarts[j].size = 0;
		}

		// Records where each run of equal lengths starts and how long it is. With lengths 2,2,3:
		// j=0 sets start[2]=0; j=2 sets start[3]=2 and size[2]=2; the line after the loop sets
		// size[3]=1.
		for (int j = 0; j < wordCount; ++j) {
			int position = wordsIndex[j];
			char symbol = lowcaseChars[words[position]];
			short wordLength = 0;
			while (0 != symbol) {
				wordLength++;
				symbol = words[++position];
			}
			wordLengths[j] = wordLength;
			if (wordLength != prevLength) {
				lengthStarts[wordLength].start = j;
				if (0 != j) {
					lengthStarts[prevLength].size = currentLength;
				}
				currentLength = 0;
			}
			prevLength = wordLength;
			currentLength++;
		}

		lengthStarts[prevLength].size = currentLength;

		return DICTIONARY_LOADED;
	}

	public String wordAt(int index) {
		// Returns the word with its stored case.
		return new String(words, wordsIndex[index], wordLengths[index]);
	}

	public int getSize() {
		return wordCount;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public int getMinLength() {
		return minLength;
	}

	public int getLettersNum() {
		return startAlphabetLettersCount;
	}

	/**
	 * Shorter strings sort first, then characters are compared against the lowercased dictionary
	 * text. The string itself is not lowered, so callers pass it in lowercase.
	 */
	public int compareStringToDictionaryWord(String string, int index) {

		int wordIndex = wordsIndex[index];

		if (string.length() > wordLengths[index]) {
			return 1;
		} else if (string.length() < wordLengths[index]) {
			return -1;
		}

		for (int i = 0; i < wordLengths[index]; i++) {
			if (string.charAt(i) > lowcaseChars[words[wordIndex + i]]) {
				return 1;
			}
			if (string.charAt(i) < lowcaseChars[words[wordIndex + i]]) {
				return -1;
			}
		}

		return 0;
	}

	/**
	 * Expands outward from a matching position. Both returned bounds are exclusive: matches at 5
	 * and 6 give {4, 7}, and a match at index 0 gives -1 as the lower bound.
	 */
	int[] equalRange(int pos, String string) {
		int minPos, maxPos;
		minPos = pos;
		maxPos = pos + 1;
		for (; minPos >= 0
				&& 0 == compareStringToDictionaryWord(string, minPos); minPos--) {
		}
		for (; maxPos < wordCount
				&& 0 == compareStringToDictionaryWord(string, maxPos); maxPos++) {
		}
		int result[] = new int[2];
		result[0] = minPos;
		result[1] = maxPos;
		return result;
	}

	/**
	 * Searches the inclusive range minPos..maxPos. It returns null at once if the string sorts
	 * before the first word. After that, the word at minPos never sorts after the string, and the
	 * range shrinks until its bounds meet or are adjacent; both ends are then tested.
	 */
	public int[] binarySearch(String string, int minPos, int maxPos) {
		int result = compareStringToDictionaryWord(string, minPos);
		if (result < 0) {
			return null;
		}

		while (true) {
			int pos = (maxPos + minPos) / 2;
			if (pos == minPos) {
				if (0 == compareStringToDictionaryWord(string, pos)) {
					return equalRange(minPos, string);
				}
				if (minPos != maxPos
						&& 0 == compareStringToDictionaryWord(string, maxPos)) {
					return equalRange(maxPos, string);
				}
				return null;
			}
			result = compareStringToDictionaryWord(string, pos);
			if (result < 0) {
				maxPos = pos;
			} else {
				minPos = pos;
			}
		}
	}

	/**
	 * Returns "" when the word is absent. Otherwise it returns the dictionary word, with its first
	 * letter uppercased when the input's first letter is a capital.
	 */
	public String containsToBinarySearch(String string, boolean isCaseMatters) {
		if (string.length() < minLength || string.length() >= maxLength) {
			return "";
		}

		LengthStartData lengthStartData = lengthStarts[string.length()];

		if (null == lengthStartData || -1 == lengthStartData.start) {
			return "";
		}

		boolean firstLetterCapital = false;

		char firstLetter = string.charAt(0);
		if (lowcaseChars[firstLetter] < firstAlphabetLetter
				|| lowcaseChars[firstLetter] > lastAlphabetLetter) {
			return "";
		}

		char firstLowerLetter = lowcaseChars[firstLetter];
		if (firstLowerLetter != firstLetter) {
			firstLetterCapital = true;
		}

		if (firstLowerLetter < firstStartAlphabetLetter
				|| firstLowerLetter > lastStartAlphabetLetter) {
			return "";
		}

		char letterNumber = (char) (firstLowerLetter - firstStartAlphabetLetter);

		int firstLetterWordIndex = lengthStartData.start;
		if (firstLetterWordIndex < 0) {
			return "";
		}

		String stringBuffer = "";

		// The whole token is lowercased so it can be compared with compareStringToDictionaryWord.
		StringBuffer sb = new StringBuffer(string.length());

		for (int i = 0; i < string.length(); i++) {
			int temp = string.charAt(i);

			char lowcase = lowcaseChars[temp];

			sb.append(lowcase);
		}

		stringBuffer = sb.toString();

		int[] result = binarySearch(stringBuffer, firstLetterWordIndex,
				(firstLetterWordIndex + lengthStartData.size - 1));

		if (null == result) {
			return "";
		}
		String word = "";

		// Walks every entry that matches ignoring case. When case does not matter, the first entry
		// is returned. Otherwise only an exact match is returned: "Paris" matches a stored
		// "paris", but "PARIS" does not, because only the first letter is raised.
		for (int i = result[0] + 1; i < result[1]; i++) {
			word = wordAt(i);

			String capitalizeWord = word;

			if (firstLetterCapital) {
				capitalizeWord = String.valueOf(Character
						.toUpperCase(word.charAt(0)));
				if (word.length() > 1) {
					capitalizeWord += word.substring(1);
				}

				if ((isCaseMatters && 0 == capitalizeWord.compareTo(string))
						|| !isCaseMatters)
					return capitalizeWord;
			} else {
				if ((isCaseMatters && 0 == word.compareTo(string))
						|| !isCaseMatters)
					return word;
			}
		}

		return "";
	}

	/**
	 * Returns the raw word when it is exempt from checking, the dictionary form when it is found,
	 * and "" otherwise. The checks run in order, so the first exemption that applies wins.
	 */
	public String contains(String rawWord, boolean isCaseMatters,
			boolean emailIsOk, boolean urlIsOk, boolean digitWordIsOk,
			boolean mixedCaseIsOk, boolean allUpperCaseIsOk) {

		try {

			// words without any letter are not checked
			if (!containsLetterPattern.matcher(rawWord).matches()) {
				return rawWord;
			}

			// it's legal to have urls in document
			if (urlIsOk && urlPattern.matcher(rawWord).matches()) {
				return rawWord;
			}

			// it's legal to have emails in document
			if (emailIsOk && emailPattern.matcher(rawWord).matches()) {
				return rawWord;
			}

			// it's legal to have words containing digits
			if (digitWordIsOk && containsDigitPattern.matcher(rawWord).matches()) {
				return rawWord;
			}

			// it's legal to have mixed-case words
			if (mixedCaseIsOk && mixedCasePattern.matcher(rawWord).matches()) {
				return rawWord;
			}

			// it's legal to have all-upper-case words
			if (allUpperCaseIsOk
					&& allUpperCasePattern.matcher(rawWord).matches()) {
				return rawWord;
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		// it's legal to have roman numerals in document
		if (-1 != romanToDecimal(rawWord, isCaseMatters)) {
			return rawWord;
		}

		return containsToBinarySearch(rawWord, isCaseMatters);
	}

	/**
	 * Reads lines up to the first empty one. End of input before that line, a line without a
	 * colon, or an empty name throws DataFormatException. Only the value is trimmed.
	 */
	private static Hashtable readHeaders(BufferedReader reader)
			throws DataFormatException, IOException {
		Hashtable headers = new Hashtable();
		String header = null;
		while (!"".equals((header = reader.readLine()))) {
			if (null == header) {
				throw new DataFormatException();
			}
			int pos = header.indexOf(':');
			if (-1 == pos) {
				throw new DataFormatException();
			}
			String name = header.substring(0, pos);
			String value = header.substring(pos + 1).trim();
			if ("".equals(name)) {
				throw new DataFormatException();
			}
			headers.put(name.toLowerCase(), value);
		}

		return headers;
	}

	private int readWordCount() {
		return Integer.parseInt((String) headers.get("Word-Count".toLowerCase()));
	}

	private int readContentLength() {
		return Integer.parseInt((String) headers.get("Content-Length".toLowerCase()));
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Indexed by decimal digit. A, B and C pick the first, second or third symbol of the digit
	 * position's set, so 4 is "AB", which becomes "IV" with "IVX".
	 */
	String romanDigitPatterns[] = { "", "A", "AA", "AAA", "AB", "B", "BA",
			"BAA", "BAAA", "AC" };

	/**
	 * Index 1 is units, 2 tens, 3 hundreds and 4 thousands. Thousands only ever use A, because
	 * decimalToRoman stops at 3999.
	 */
	String romanDigitSymbols[] = { "", "IVX", "XLC", "CDM", "M" };

	String romanDigit(int digit, int digitPos) {
		String symbols = new String(romanDigitSymbols[digitPos]);
		String rdigit = "";
		for (int i = 0; i < romanDigitPatterns[digit].length(); i++) {
			char rdchar = romanDigitPatterns[digit].charAt(i);
			rdchar -= 'A';
			rdigit += symbols.charAt(rdchar);
		}
		return rdigit;
	}

	/**
	 * Builds the numeral from the lowest digit up, prepending each part. For 1994: 4 gives IV, 9
	 * gives XC, 9 gives CM and 1 gives M, so the result is MCMXCIV. 0 or any value outside 0..3999
	 * gives "".
	 */
	public String decimalToRoman(int decimal) {
		StringBuffer roman = new StringBuffer(0);
		int digitPos = 0;

		if (0 > decimal || 3999 < decimal) {
			return roman.toString();
		}

		while (0 != decimal) {
			int digit = decimal % 10;
			decimal /= 10;
			digitPos++;
			String rdigit = romanDigit(digit, digitPos);
			roman.insert(0, rdigit);
		}
		return roman.toString();
	}

	/**
	 * Returns the value of a canonical Roman numeral, or -1 otherwise. When caseMatters is false,
	 * lowercase letters are also accepted.
	 */
	public int romanToDecimal(String rawWord, boolean caseMatters) {

		if (0 == rawWord.length())
			return -1;

		// Starting at the largest value means the first letter can never trigger a subtraction.
		int previousValue = 1000;
		int currentValue;
		int decimal = 0;

		for (int i = 0; i < rawWord.length(); i++) {
			char letterW = rawWord.charAt(i);
			if (caseMatters) {
				switch (letterW) {
				case 'I':
					currentValue = 1;
					break;
				case 'V':
					currentValue = 5;
					break;
				case 'X':
					currentValue = 10;
					break;
				case 'L':
					currentValue = 50;
					break;
				case 'C':
					currentValue = 100;
					break;
				case 'D':
					currentValue = 500;
					break;
				case 'M':
					currentValue = 1000;
					break;
				default:
					return -1;
				}
			} else {
				switch (letterW) {
				case 'I':
					currentValue = 1;
					break;
				case 'V':
					currentValue = 5;
					break;
				case 'X':
					currentValue = 10;
					break;
				case 'L':
					currentValue = 50;
					break;
				case 'C':
					currentValue = 100;
					break;
				case 'D':
					currentValue = 500;
					break;
				case 'M':
					currentValue = 1000;
					break;
				case 'i':
					currentValue = 1;
					break;
				case 'v':
					currentValue = 5;
					break;
				case 'x':
					currentValue = 10;
					break;
				case 'l':
					currentValue = 50;
					break;
				case 'c':
					currentValue = 100;
					break;
				case 'd':
					currentValue = 500;
					break;
				case 'm':
					currentValue = 1000;
					break;
				default:
					return -1;
				}
			}

			// The smaller value was already added, so twice of it is taken off. For "XIV": 10,
			// then 11, then 11 - 2 + 5 = 14.
			if (currentValue > previousValue) {
				decimal -= 2 * previousValue;
			}
			decimal += currentValue;
			if (decimal > 3999) {
				return -1;
			}
			previousValue = currentValue;
		}
		// Converting back rejects non-canonical forms such as "IIII" or "IC", whose sums are valid
		// but whose standard numerals differ.
		if (0 != rawWord.toUpperCase().compareTo(decimalToRoman(decimal))) {
			return -1;
		}

		return decimal;
	}
}
