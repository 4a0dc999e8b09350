package com.zalrelix.spellchecker;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class implements spell checking algorithm based on the dictionary. In case when the word being checked is not found
 * in the dictionary this class will try to offer spelling suggestions.
 */
public class SpellChecker {

	/**
	 * All matching state lives in these fields and is shared by getSpellingSuggestions,
	 * prepareWord and search, so calls on one instance must not overlap.
	 */
	private int window, //indicates maximum number of characters which could be added/removed/replaced/transposed
               maxErrors, //indicates maximum number of errors
			   lengthTolerance,
			   wordLength,
			   maxSuggestions = 100,
			   inputLength, //length of the word being checked
			   minMatchLength,
			   maxMatchLength,
               lengthIndex,
			   paddedLength,
			   limit,
			   pos,
			   matchIndex,
			   errorCount, // keeps track of number of errors
			   pendingInserts, //keep track of inserted characters which we didn't attribute anywhere
			   matchCount;
	
	private WordMatchData currentMatch = new WordMatchData();
	/**
	 * Sized from maxSuggestions at construction; changing maxSuggestions later does not resize it.
	 */
	private WordMatchData[] suggestions = new WordMatchData[maxSuggestions];
	
	/**
	 * Indexed by positions up to max(inputLength, wordLength) + 1, so both lengths must stay below
	 * 254.
	 */
	private int[] forwardMap = new int[255],
                  backwardMap = new int[255];
	
	private WordDictionary dictionary;
	
	private int dictIndex, //current dictionary index
	            endIndex;//ending index of the words
	
	private char[] inputChars;
	private boolean matchFound;
    private int wordOffset;

	public SpellChecker(WordDictionary dictionary) {
		this.dictionary = dictionary;
	}
	
	public SortedSet getSpellingSuggestions(String word) {
		boolean upcase = false; // whether input word starts with upcase character
		
        SortedSet rst = new TreeSet();
	    String suggstr = "";
		int currentNumberMatches = 0;
	    String tmpword;	    	    
	    
	    //check if the first character is upcase
	    char firstChar = word.charAt(0);
	    // lowcaseChars is indexed by the char value itself; a letter whose lowercase form differs
	    // counts as uppercase.
	    if((Character.isLetter(firstChar)) && (this.dictionary.lowcaseChars[firstChar] != firstChar))
	    	upcase = true;

	    inputLength = word.length();
	    paddedLength = inputLength + 1;
	    
	    // Determine approximate window, max errors and max length difference based on input word length
	    initThresholds(inputLength);

	    // specify data words minLength and maxLength - between which to search
	    setLengthRange(inputLength-lengthTolerance, inputLength+lengthTolerance);

	    // Check whether min and max length defined in settings are not out of the range with length 
	    if((minMatchLength < this.getDictionary().minLength) || (minMatchLength >= this.getDictionary().maxLength))
	        return rst;

		// The extra slot holds the 0 terminator that the search matches after every dictionary
		// word.
		inputChars = new char[paddedLength];
	    for (int i = 0; i < inputLength; i++) {
	    	inputChars[i] = this.dictionary.lowcaseChars[word.charAt(i)];
	    }
			    
	    tmpword = new String(this.inputChars);
    
	    // lowercased input without the trailing terminator, used for the exact-length lookup
        StringBuffer tstr = new StringBuffer(tmpword);
        tstr.deleteCharAt(inputLength);
        final String inputMinusLast = tstr.toString();
        inputChars[inputLength] = 0; //put end of string at position
        
	    int[]pos;
        
	    // If no length at or above the input has words, firstIndex is moved to just after the
	    // longest shorter length that has words.
	    int firstIndex = this.dictionary.getSize();
	        lengthIndex = inputLength;
	        if(lengthIndex >= this.getDictionary().maxLength)
	        	lengthIndex = minMatchLength;
	        if (findNextLength()) {//findNext
	        	if(inputLength == lengthIndex) {// find exact words with matched length
            		// Only words of exactly the input length are searched; entries strictly
            		// between pos[0] and pos[1] are hits.
            		if (null != (pos = this.dictionary.binarySearch(inputMinusLast, this.dictIndex, this.dictIndex + this.dictionary.lengthStarts[lengthIndex].size - 1))) {
            			// take every word inside the range returned by the binary search
        		        for (int i=pos[0]+1; i<pos[1]; i++) {
        		        	suggstr = this.dictionary.wordAt(i);
        		        	if(upcase) {// if original word starts with upper case character
          		        		String fst = suggstr.substring(0,1).toUpperCase();
        		        		String rst1 = "";
          		        		if(suggstr.length() > 1)
          		        			rst1 = suggstr.substring(1);
          		        		suggstr = fst + rst1;
        		        	}
        		        	int numError = 0;
        			        // Compares the original input against the suggestion with only its
        			        // first letter raised, so case differences elsewhere count as errors.
        			        // This relies on every hit having the input's length.
        			        for(int k=0; k < word.length(); k++) {
        			        	if(word.charAt(k) != suggstr.charAt(k))
        			        		numError++;
        			        }
        		        	// A score of inputLength + 3 means every character matched plus the 2
        		        	// and 1 bonuses for first and last character, e.g. 6 for a
        		        	// three-letter word.
        		        	rst.add(new WordMatchData(suggstr, inputLength+3, numError, 0, inputLength));
        		        }
        		        
        		       // An exact-length hit returns at once, skipping fuzzy matching and word
        		       // splits.
        		       return rst;
            		}
	        		countWordsInLengths();                	
                } else {
                	countWordsInLengths();                	
                }

		        firstIndex = dictIndex;
		        while (dictIndex < endIndex) {

			        matchFound = false;
			        
			        // ================================
			        prepareWord();
			        // ================================

			        if(matchFound) {
			        	// Check whether the first character is the same - + 2 otherwise + 0
			        	int lengthDiff = Math.abs(inputLength - this.dictionary.wordLengths[dictIndex]);
			        	int fixedMatch = 0;
			            if(inputChars[0] == this.dictionary.lowcaseChars[this.dictionary.words[this.dictionary.wordsIndex[dictIndex]]]) {
			            	fixedMatch+=2;
			            }
			            // Check whether last character is the same - + 1 otherwise + 0
			            if(inputChars[inputLength-1] == this.dictionary.lowcaseChars[this.dictionary.words[this.dictionary.wordsIndex[dictIndex]+this.dictionary.wordLengths[dictIndex]-1]]) {
			        		fixedMatch+=1;
			        	} 
			            
			            currentMatch.matchedCharsCount+=fixedMatch;
			        	// Find minimum errors
			        	if(currentNumberMatches == 0) {
			            	suggestions[0] = new WordMatchData(this.dictionary.wordAt(dictIndex), currentMatch.matchedCharsCount, currentMatch.numErrors, lengthDiff, 0);
			            	currentNumberMatches++;
			            } else {
			                if(suggestions[0].numErrors > currentMatch.numErrors) {
			                	suggestions[0] = new WordMatchData(this.dictionary.wordAt(dictIndex), currentMatch.matchedCharsCount, currentMatch.numErrors, lengthDiff, 0);
			                	currentNumberMatches = 1;
			                } else if((suggestions[0].numErrors == currentMatch.numErrors)&&(currentNumberMatches < maxSuggestions)) {
			                	suggestions[currentNumberMatches] = new WordMatchData(this.dictionary.wordAt(dictIndex), currentMatch.matchedCharsCount, currentMatch.numErrors, lengthDiff, 0);
			                	currentNumberMatches++;
			                }
			            }
			        }
			        dictIndex++;
		        }
	        } else {
	        	for (int l = Math.min(inputLength - 1, maxMatchLength); l >= minMatchLength; l--) {
	        		if (dictionary.lengthStarts[l].start >= 0) {
	        			firstIndex = dictionary.lengthStarts[l].start + dictionary.lengthStarts[l].size;
	        			break;
	        		}
	        	}
	        }//end find next

	        // Find previous
	        lengthIndex = minMatchLength;
	        maxMatchLength = inputLength;
	        if(maxMatchLength >= this.getDictionary().maxLength)
	        	maxMatchLength = this.getDictionary().maxLength - 1;
	        if (findPrevLength()) {//findPrev
	        	// Scans downward from the word before the forward start to the first word of the
	        	// shortest non-empty length. This relies on words being grouped by ascending
	        	// length.
	        	dictIndex = firstIndex-1;
		        while (dictIndex >= endIndex) {

			        matchFound = false;
			        
			        // ================================
			        prepareWord();
			        // ================================

			        if(matchFound) {
			        	// Check whether the first character is the same - + 2 otherwise + 0
			        	int lengthDiff = Math.abs(inputLength - this.dictionary.wordLengths[dictIndex]);
			        	int fixedMatch = 0;
			            if(inputChars[0] == this.dictionary.lowcaseChars[this.dictionary.words[this.dictionary.wordsIndex[dictIndex]]]) {
			            	fixedMatch+=2;
			            }
			            // Check whether last character is the same - + 1 otherwise + 0
			            if(inputChars[inputLength-1] == this.dictionary.lowcaseChars[this.dictionary.words[this.dictionary.wordsIndex[dictIndex]+this.dictionary.wordLengths[dictIndex]-1]]) {
			        		fixedMatch+=1;
			        	} 
			            
			            currentMatch.matchedCharsCount+=fixedMatch;
			        	// Find minimum errors
			        	if(currentNumberMatches == 0) {
			            	suggestions[0] = new WordMatchData(this.dictionary.wordAt(dictIndex), currentMatch.matchedCharsCount, currentMatch.numErrors, lengthDiff, 0);
			            	currentNumberMatches++;
			            } else {
			                if(suggestions[0].numErrors > currentMatch.numErrors) {
			                	suggestions[0] = new WordMatchData(this.dictionary.wordAt(dictIndex), currentMatch.matchedCharsCount, currentMatch.numErrors, lengthDiff, 0);
			                	currentNumberMatches = 1;
			                } else if((suggestions[0].numErrors == currentMatch.numErrors)&&(currentNumberMatches < maxSuggestions)) {
			                	suggestions[currentNumberMatches] = new WordMatchData(this.dictionary.wordAt(dictIndex), currentMatch.matchedCharsCount, currentMatch.numErrors, lengthDiff, 0);
			                	currentNumberMatches++;
			                }
			            }
			        }
			        dictIndex--;
		        }
	        }//endif
	        if (word.length() > 2) {
	        	for(int splitPos = 1; splitPos < word.length(); splitPos++) {
	        		String firstPart = this.dictionary.containsToBinarySearch(word.substring(0,splitPos), true); 
	        		if(firstPart.length() > 0) {
	        			String secondPart = this.dictionary.containsToBinarySearch(word.substring(splitPos,word.length()), true);
	        			if(secondPart.length() > 0) {
	        				if(currentNumberMatches < maxSuggestions) {
	        					// A split scores like an exact hit with one error and is added
	        					// without comparing it against the current best.
	        					suggestions[currentNumberMatches] = new WordMatchData(firstPart+" "+secondPart, inputLength+3, 1, 0, inputLength);
	        					currentNumberMatches++;
	        				}
	        			}
	        		}
	        	} 
	        }
	        for(int i = 0; i<currentNumberMatches; i++) {
	        	if(upcase) {// if original word starts with upper case character
	        		String fst = "";
	        		fst += Character.toUpperCase(suggestions[i].word.charAt(0));
	        		String rst1 = "";
	        		if(suggestions[i].word.length() > 1)
	        			rst1 = suggestions[i].word.substring(1);
	        		suggestions[i].word = fst + rst1;
	        	}
	        	// This lowercases through lowcaseChars, so the capitalization above does not
	        	// change the result.
	        	suggestions[i].longestSubstringLen = this.FindLongestCorrectSubstring(suggestions[i].word);
	            // TreeSet orders and deduplicates by WordMatchData's ordering; entries comparing
	            // equal collapse to one.
	            rst.add(suggestions[i]);
	    	}
	    
		return rst;
	}
	
	// setLengthRange - specifies min and max length of the word for search
	private void setLengthRange(int lengthMin, int lengthMax) {
		// Check min range
		if(lengthMin < this.getDictionary().getMinLength())
			minMatchLength = this.getDictionary().getMinLength();
		else
			minMatchLength = lengthMin;
		
		// Check max range
		int maxLengthInDict = dictionary.getMaxLength();
		if(lengthMax > (maxLengthInDict-1))
			maxMatchLength = maxLengthInDict - 1;
		else
			maxMatchLength = lengthMax;
	}
	
	// window and maxErrors are based on length of the word 
	private void initThresholds(int wordLen) {
		// Example: a 7-character word gives window 3, maxErrors 3 and lengthTolerance 2, so
		// lengths 5 to 9 are searched before clipping.
		window = (wordLen / 3) + 1;
		maxErrors = (wordLen / 3) + 1;
		lengthTolerance = (wordLen / 4) + 1;
	}
	
    // Recursive search 
	private void search() {
		// This is the terminal case. Either the dictionary index has passed the terminator slot
		// (limit = wordLength + 1), or it has reached that slot with every input position
		// consumed. Dictionary characters still pending as deletes are charged here.
		if(matchIndex > limit || (matchIndex == limit && pos >= paddedLength)) {// terminal case, compute number of errors and exit
			errorCount = errorCount + pendingInserts;
	        if((errorCount <= maxErrors)&&(errorCount < currentMatch.numErrors)) {
	        	// Tightening maxErrors prunes the rest of this search and every later word in the
	        	// same call, so later candidates must do at least as well. initThresholds resets
	        	// it on the next call.
	        	if(errorCount < this.maxErrors)// set errors to minimum
	        		this.maxErrors = errorCount;
	        	currentMatch.numErrors = errorCount;
	        	// subtract the matched end of string value
	            currentMatch.matchedCharsCount = matchCount - 1;
	            matchFound = true;
	        }
	    } else {
			if (errorCount > maxErrors)// accept only valid combinations			
				return;
	        char wordChar;
	        
	    	// get a character from the dictionary word 
            if(matchIndex >= wordLength) {
	            // Past the end of the dictionary word, 0 stands for its terminator and can only
	            // match the 0 at inputChars[inputLength].
	            wordChar = 0; //Last character of the string
	        } else {
	            wordChar = this.dictionary.lowcaseChars[this.dictionary.words[this.wordOffset+matchIndex]];
        	}

	        int from,to;
	        
	        // specify starting and ending position for the match for a character in the input word within window size
	    	from = pos;
	        // The window of candidate input positions is clipped to the terminator slot. Example:
	        // inputLength 7, window 3 and pos 6 give to 9, clipped to 7.
	        to = pos + window;
	    	if(to >= paddedLength)
	    		to = inputLength;
	    	
	    	// set when the current character was matched at any position of the window
	        boolean checkPosFlag = false; 
	        // set when the current character was matched after the current position
	        boolean insertMatchFlag = false;
	        
	        // forwardMap[i] == -1 means input position i is still unpaired; a mapped position must
	        // never be matched twice.
	        if((wordChar == inputChars[from]) && (forwardMap[from] == -1)) {// match characters
		        /////////////////////////////MATCH FOUND FOR THE CHARACTER=======================
		        checkPosFlag = true;
	        	// map current character in the input word to matched character in the dictionary word 
		    	matchCount++;
		    	forwardMap[from] = matchIndex;
		    	backwardMap[matchIndex] = from;
		    	
		    	matchIndex++; //advance to next character in dictionary word

		    	// number of inserts is current position minus last match position, add it to all errors
		    	int inserts = from - pos;
		        int previousErrors = errorCount;
		    	
		    	errorCount = errorCount + Math.max(inserts, pendingInserts); 
		    	int previousPendingInserts = pendingInserts;
		    	pendingInserts = 0;
		    	
		    	// advance to the next position in input word
		    	int previousPosition = pos; //set previousPosition to pos
		    	
		    	int totalNumberAdvances = 0;
		    	
		    	// Moves pos past positions taken by out-of-order matches, so it points at the next
		    	// unmapped input character.
		    	while((pos < paddedLength) && (forwardMap[pos] != -1)) {
		    		pos++;
		    		totalNumberAdvances++;
		    	}
		    	
		    	// repPenalty counts the mapped positions stepped over. When at most one was
		    	// stepped over, it also adds the gap to the next mapped position ahead. Above 1 it
		    	// costs one extra error. Example: one step and a mapped position two ahead give 3.
		    	int repPenalty = totalNumberAdvances;
		        if(repPenalty <= 1) {
		        	for(int p = pos; p < paddedLength; p++) {
		        		if(forwardMap[p] != -1) {
		        			repPenalty+=p - pos; 
		        			break;
		        		}
		        	}
		        }
		        // A match at pos is charged only the pending deletes and the repPenalty error; the
		        // value set above is replaced here.
		        errorCount = previousErrors + previousPendingInserts;
		        
		        if(repPenalty > 1)
		            errorCount++; // penalty for inserts of more than one char	        
		        
		        // go to the next character in dictionary word and next character in the input  
		        search();

		        // restore original previous position value
		        pos = previousPosition;
		    	
		    	// Undoes the changes in reverse order, so sibling branches and the caller see
		    	// exactly the state they had.
		    	matchIndex--;

		    	// unmapped previously matched characters between dictionary and input words 
		    	forwardMap[from] = -1;
		        backwardMap[matchIndex] = -1;
		    	
		    	matchCount--;
		    	
		    	//restore  original error values
		    	pendingInserts = previousPendingInserts;
		    	errorCount = previousErrors;
		    } 
	        
	        from++;
	        
	        // Start - normal position match for inserts and transpositions
	    	for(int i = from; i <= to; i++) {
	    		if((wordChar == inputChars[i]) && (forwardMap[i] == -1)) {// match encountered
	    	        
	    	    	// 1. MATCHING THE CHARACTERS
	    	    	matchCount++;
	    	    	forwardMap[i] = matchIndex;
	    	    	backwardMap[matchIndex] = i;
	    	    	
	    	    	matchIndex++; //advance to next character in dictionary word

	    	    	// number of inserts is current position minus last match position, add it to all errors
	    	    	int inserts = i - pos;
	    	        int previousErrors = errorCount;
	    	    	
	    	    	// Skipped input characters and pending dictionary deletes overlap, so only the
	    	    	// larger is charged. Example: pos 2, a match at 4 and one pending delete give
	    	    	// max(2, 1) = 2 errors.
	    	    	errorCount = errorCount + Math.max(inserts, pendingInserts); 
	    	    	int previousPendingInserts = pendingInserts;
	    	    	pendingInserts = 0;
	    	    	insertMatchFlag = true;

	    	    	// advance to the next position in input word
	    	    	int previousPosition = pos;
	    	    	// In the first branch, the input characters between pos and i are consumed as
	    	    	// inserts.
	    	    	pos = i + 1;
	    	        checkPosFlag = true;
	    	        
	    	        // 1.1 Check the characters with the next position in the dictionary word for transposition 
	    	        //    (need to check -1 position from current position in the input string)
	    	        search();
	    	        
	    	        // 2. Calculate inserts penalties
	    	        
	    	        // restore original previous position value
	    	        pos = previousPosition;
	    	        
	    	    	// advance to the next position in input word
	    	    	int totalNumberAdvances = 0;
	    	    	
	    	    	while((pos < paddedLength) && (forwardMap[pos] != -1)) {
	    	    		pos++;
	    	    		totalNumberAdvances++;
	    	    	}
	    	    	
	    	    	int repPenalty = totalNumberAdvances;
	    	        if(repPenalty <= 1) {
	    	        	for(int p = pos; p < paddedLength; p++) {
	    	        		if(forwardMap[p] != -1) {
	    	        			repPenalty+=p - pos; 
	    	        			break;
	    	        		}
	    	        	}
	    	        }
	    	        // The second branch keeps pos at the first unmapped input position, so the
	    	        // skipped characters can still match later dictionary characters. This scores
	    	        // a transposition at the pending-delete cost plus the repPenalty error.
	    	        errorCount = previousErrors + previousPendingInserts;
	    	        
	    	        if(repPenalty > 1)
	    	            errorCount++; // penalty for inserts of more than one char	        
	    	        
	    	        // go to the next character in dictionary word and next character in the input  
	    	        search();
	    	        // 2. Complete inserts penalties
	    	        
	    	        // restore original previous position value
	    	        pos = previousPosition;
	    	    	
	    	    	matchIndex--;

	    	    	// unmapped previously matched characters between dictionary and input words 
	    	    	forwardMap[i] = -1;
	    	        backwardMap[matchIndex] = -1;
	    	    	
	    	    	matchCount--;
	    	    	
	    	    	//restore  original error values
	    	    	pendingInserts = previousPendingInserts;
	    	    	errorCount = previousErrors;
	    	        
	    	    } 
	    	    // END - normal position match for inserts and transpositions
	    	}
	        
	    	//2. DELETE - treat as if characters have been added to dictionary word
	    	if((wordChar != 0) && (!checkPosFlag || insertMatchFlag)) {
		    	matchIndex++; //move ahead to next character in the current dictionary word
		    	
		    	// add normal number of pending inserts plus 1
		    	pendingInserts++;
		    	search();
		    	
		    	//restore pending inserts
		    	matchIndex--;
		    	pendingInserts--;
	    	}
    	}
	}
	
	/**
	 * Prepares the matching state for the dictionary word at dictIndex and runs the recursive search on it.
	 */
	private void prepareWord() {
		// 1. determine length of each word to compare with current input word
        this.wordOffset = dictionary.wordsIndex[dictIndex];
        this.wordLength = dictionary.wordLengths[dictIndex];
        limit = wordLength + 1;
	
        // 2. choose max and min values
        int max, min;
        
        if(inputLength > wordLength) {
            max = inputLength;
            min = wordLength;
        } else {
            max = wordLength;
            min = inputLength;
        }
        
        // 3. calculate matched characters, keep track for transpositions and last position matched
        matchIndex = 0;
        
        // The common prefix is mapped one to one and never revisited; search starts right after
        // it.
        while((matchIndex < min) && ((inputChars[matchIndex] == this.dictionary.lowcaseChars[this.dictionary.words[this.wordOffset+matchIndex]]))) {

        	forwardMap[matchIndex] = backwardMap[matchIndex] = matchIndex;
            matchIndex++;
        }
        
        // 4. map matched characters
        matchCount = matchIndex;
        
        // Clears both maps up to max(inputLength, wordLength) inclusive, the terminator slot, so
        // entries from the previous word cannot leak in.
        max = max + 1;
        for(int idx = matchIndex; idx < max; idx++) {
        	forwardMap[idx] = -1;
        	backwardMap[idx] = -1;
        }
        
        // This value exceeds any maxErrors, so the first result within maxErrors is taken as the
        // best.
        currentMatch.numErrors = 255; // put initial max errors
        pendingInserts = 0;
        errorCount  = 0;
        pos = matchIndex; // next position to search in the input word

        // 5. Search for the next match
        search();
	}
	
	private boolean findNextLength(){
		while (lengthIndex <= maxMatchLength){
			// A negative start means no words of that length; this returns the first non-empty
			// length up to maxMatchLength.
			dictIndex = dictionary.lengthStarts[lengthIndex].start;
			if(dictIndex >= 0)
				return true;
			lengthIndex++;
		}
		return false;
	}
	
	private boolean findPrevLength(){
		while (lengthIndex <= maxMatchLength){
			// Same walk, but the start found becomes endIndex, the lower bound of the backward
			// scan.
			endIndex = dictionary.lengthStarts[lengthIndex].start;
			if(endIndex >= 0)
				return true;
			lengthIndex++;
		}
		return false;
	}
	
	private void countWordsInLengths(){
		int cnt = 0;
		 // The body runs at least once and leaves lengthIndex past maxMatchLength. Example:
		 // dictIndex 500 and sizes 10, 12, 8 give an exclusive endIndex of 530.
		 do {
           cnt += dictionary.lengthStarts[lengthIndex].size;
           lengthIndex++;
       	} while(lengthIndex <= maxMatchLength);
		 endIndex = cnt+dictIndex;
	}

	/**
	 * Scores the best input substring of two or more characters found in foundWord. It reads
	 * inputChars, inputLength and maxMatchLength from the last getSpellingSuggestions call.
	 */
	public int FindLongestCorrectSubstring (String foundWord){
		int lenstr = foundWord.length();
		int maxlen = 0;
		int foundlen = 0;
		int inp_len = inputLength;
		int foundcnt = 0;
		int curlen = 0;
		char fchrs[] = foundWord.toCharArray();
		
		for (int i=0; i < inp_len-1; i++) {// all inputs
			for (int j=i+1; j< inp_len; j++) { // sub string of inp string
				curlen = j-i+1;
				for (int k=0; k<= (lenstr-curlen); k++) {// all found words
					int nf = 1;
					foundcnt = k;
					for (int l = i; l <= j; l++) {
						if(inputChars[l] != dictionary.lowcaseChars[fchrs[foundcnt]]) {
							nf = 0;
							break;
						} else
							foundcnt++;
					}
					if(nf == 1) {//matching substr found
						// Earlier positions score higher. Example: with maxMatchLength 9, a
						// 4-character match at k 0 gives 13, and at k 2 gives 11.
						foundlen = curlen+(maxMatchLength-k);
						if(foundlen > maxlen) {
							maxlen = foundlen;
						}
					}
				}
			}
		}
		
		// Returns 0 when no two-character substring matches or the input is shorter than 2.
		return maxlen;
	}

	public WordDictionary getDictionary() {
		return this.dictionary;
	}

}
