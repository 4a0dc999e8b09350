package com.zalrelix.spellchecker;

/**
 * Where the words of one length start in the sorted dictionary, and how many there are.
 */
public class LengthStartData
{
	public int start;
	public int size;
}
