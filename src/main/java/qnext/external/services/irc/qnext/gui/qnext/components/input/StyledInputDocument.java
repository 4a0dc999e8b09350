/*
 * Marks misspelt words in a chat input line's document. Every insert or removal re-styles the
 * whole text: all of it is first reset to plain, then each run of letters the checker does not
 * know is underlined in red. Marking needs a checker plus both flags, checking from
 * startSpellCheck and enabled from setSpellCheckEnabled; with any one missing the text stays
 * plain.
 */
package qnext.external.services.irc.qnext.gui.qnext.components.input;

import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.spellchecker.SpellChecker;

import java.util.Iterator;
import java.util.SortedSet;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The text of a chat input line: with spell checking on, the words the checker does not know are
 * underlined red as they are typed.
 */
public class StyledInputDocument extends DefaultStyledDocument {
	private final InstanceTextPane textPane;
	private SpellChecker spellChecker;
	private boolean checking;
	private boolean enabled;

	public StyledInputDocument(InstanceTextPane textPane) {
		this.textPane = textPane;
	}

	public InstanceTextPane getTextPane() {
		return textPane;
	}

	public void setSpellChecker(SpellChecker spellChecker) {
		this.spellChecker = spellChecker;
	}

	public void startSpellCheck() {
		checking = true;
	}

	public void stopSpellCheck() {
		checking = false;
	}

	public void setSpellCheckEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
		super.insertString(offset, text, attributes);
		markWords();
	}

	public void remove(int offset, int length) throws BadLocationException {
		super.remove(offset, length);
		markWords();
	}

	/** True when the checker knows the word, or no checking runs. */
	public boolean isKnown(String word) {
		// Words of one character, or not starting with a letter, pass without a lookup.
		if (spellChecker == null || !checking || !enabled || word.length() < 2 || !Character.isLetter(word.charAt(0))) {
			return true;
		}
		// The word counts as known only when the suggestions hold it, ignoring case; other
		// suggestions alone make it unknown.
		SortedSet suggestions = spellChecker.getSpellingSuggestions(word);
		for (Iterator it = suggestions.iterator(); it.hasNext();) {
			if (String.valueOf(it.next()).equalsIgnoreCase(word)) {
				return true;
			}
		}
		return false;
	}

	private void markWords() throws BadLocationException {
		String text = getText(0, getLength());
		SimpleAttributeSet plain = new SimpleAttributeSet();
		// Replacing the attributes clears underlines from earlier passes, so a corrected word
		// loses its mark.
		setCharacterAttributes(0, text.length(), plain, true);
		if (spellChecker == null || !checking || !enabled) {
			return;
		}
		SimpleAttributeSet wrong = new SimpleAttributeSet();
		StyleConstants.setUnderline(wrong, true);
		StyleConstants.setForeground(wrong, java.awt.Color.RED);
		int start = -1;
		// Runs up to the length itself, which counts as a non-letter, so a word at the end of the
		// text is checked too: in "teh cat" the runs are 0 to 3 and 4 to 7.
		for (int i = 0; i <= text.length(); i++) {
			boolean letter = i < text.length() && Character.isLetter(text.charAt(i));
			if (letter && start < 0) {
				start = i;
			} else if (!letter && start >= 0) {
				if (!isKnown(text.substring(start, i))) {
					// The red underline is merged into the plain style rather than replacing it.
					setCharacterAttributes(start, i - start, wrong, false);
				}
				start = -1;
			}
		}
	}
}
