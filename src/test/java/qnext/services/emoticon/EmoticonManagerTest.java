/*
 * Checks that converting a styled text pane from a start offset collapses each recognised emoticon
 * at or after that offset into one character, and gives that character a style named after the
 * emoticon.
 */
package qnext.services.emoticon;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyledDocument;

import org.junit.Test;

public class EmoticonManagerTest
{
	/**
	 * Returns the style name on the character element at the offset; after conversion the test
	 * expects "Emoticon." followed by the emoticon text.
	 */
	private static String styleAt(StyledDocument document, int offset)
	{
		return (String) document.getCharacterElement(offset).getAttributes().getAttribute(AttributeSet.NameAttribute);
	}

	@Test
	public void emoticonTextFromTheStartOffsetBecomesOneStyledCharacter() throws Exception
	{
		JTextPane pane = new JTextPane();
		EmoticonManager manager = new EmoticonManager();
		manager.initializePaneStyles(pane);
		StyledDocument document = pane.getStyledDocument();
		document.insertString(0, ":) then :-) and ;) :", null);

		// Offset 2 leaves the leading ":)" as typed. The ":-)" at 8 becomes one character, so ";)"
		// shifts from 16 to 14, and the lone trailing ":" is kept.
		manager.convertTextToEmoticons(pane, 2);

		assertEquals(":) then # and # :", document.getText(0, document.getLength()));
		assertEquals("Emoticon.:-)", styleAt(document, 8));
		assertEquals("Emoticon.;)", styleAt(document, 14));
	}
}
