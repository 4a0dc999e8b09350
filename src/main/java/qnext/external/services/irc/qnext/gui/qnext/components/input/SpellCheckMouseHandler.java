/*
 * Builds a popup of spelling suggestions for the word under the mouse in a chat input line. Either
 * the press or the release can be the popup trigger depending on the platform, so both are
 * handled. The word is the run of letters around the offset the mouse points at; with no checker
 * or no letter there, the event goes to the input line instead. Picking a suggestion swaps it in
 * for that word in the document.
 */
package qnext.external.services.irc.qnext.gui.qnext.components.input;

import com.zalrelix.skin.Skin;
import com.zalrelix.spellchecker.SpellChecker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import qnext.external.services.irc.qnext.gui.qnext.components.ChatInputPane;

/**
 * The popup of a chat input line while spell checking is on: the spelling suggestions for the word
 * under the mouse, which replace it when chosen.
 */
public class SpellCheckMouseHandler extends MouseAdapter {
	private final ChatInputPane input;
	private final Skin skin;
	private SpellChecker spellChecker;

	public SpellCheckMouseHandler(ChatInputPane input, Skin skin) {
		this.input = input;
		this.skin = skin;
	}

	public void setSpellChecker(SpellChecker spellChecker) {
		this.spellChecker = spellChecker;
	}

	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showSuggestions(e);
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showSuggestions(e);
		}
	}

	private void showSuggestions(MouseEvent e) {
		final JTextComponent text = input.getTextComponent();
		int at = text.viewToModel(e.getPoint());
		String content = text.getText();
		int start = at;
		int end = at;
		// Widens the offset both ways over letters: in "helo world" with the mouse at offset 2,
		// start goes to 0 and end to 4, giving "helo".
		while (start > 0 && Character.isLetter(content.charAt(start - 1))) {
			start--;
		}
		while (end < content.length() && Character.isLetter(content.charAt(end))) {
			end++;
		}
		if (spellChecker == null || start == end) {
			input.handleMouseEvent(e);
			return;
		}
		JPopupMenu menu = new JPopupMenu();
		// The word's place is taken when the menu is built and used when an item is chosen.
		final int from = start;
		final int length = end - start;
		for (Iterator it = spellChecker.getSpellingSuggestions(content.substring(start, end)).iterator(); it.hasNext();) {
			final String word = String.valueOf(it.next());
			JMenuItem item = new JMenuItem(word);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						// Removing and then inserting at the same offset puts the suggestion where
						// the word was; a failing offset leaves the text as it is.
						text.getDocument().remove(from, length);
						text.getDocument().insertString(from, word, null);
					} catch (BadLocationException x) {
					}
				}
			});
			menu.add(item);
		}
		// With no suggestions no menu shows, and the event is not passed on either.
		if (menu.getComponentCount() > 0) {
			menu.show(text, e.getX(), e.getY());
		}
	}
}
