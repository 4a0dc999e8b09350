package com.zalrelix.spellchecker;

/**
 * One spelling suggestion with its score. Suggestions order best first: fewer errors, then a
 * higher match score, a smaller length difference, a longer correct part, then the word itself.
 */
public class WordMatchData implements Comparable
{
	public String word;
	public int matchedCharsCount;
	public int numErrors;
	public int lengthDiff;
	public int longestSubstringLen;

	public WordMatchData()
	{
	}

	public WordMatchData(String word, int matchedCharsCount, int numErrors, int lengthDiff, int longestSubstringLen)
	{
		this.word = word;
		this.matchedCharsCount = matchedCharsCount;
		this.numErrors = numErrors;
		this.lengthDiff = lengthDiff;
		this.longestSubstringLen = longestSubstringLen;
	}

	public int compareTo(Object o)
	{
		WordMatchData other = (WordMatchData) o;
		if (numErrors != other.numErrors)
			return numErrors < other.numErrors ? -1 : 1;
		if (matchedCharsCount != other.matchedCharsCount)
			return matchedCharsCount > other.matchedCharsCount ? -1 : 1;
		if (lengthDiff != other.lengthDiff)
			return lengthDiff < other.lengthDiff ? -1 : 1;
		if (longestSubstringLen != other.longestSubstringLen)
			return longestSubstringLen > other.longestSubstringLen ? -1 : 1;
		return word.compareTo(other.word);
	}
}
