/*
 * Parses single protocol lines with IrcMessage.parse and checks the prefix, the command and the
 * parameters, as well as the null result for a line that has no command.
 */
package qnext.external.services.irc.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The lines of the IRC protocol as the engine reads them. */
public class IrcMessageTest {

	@Test
	public void aLineHasAPrefixACommandAndParametersTheLastOfWhichMayHoldSpaces() {
		// The double space before "#chan" yields no empty parameter; after the first " :" the
		// rest, colon and trailing spaces included, becomes one parameter.
		IrcMessage m = IrcMessage.parse(":bob!~b@host.example PRIVMSG  #chan :hello :there  ");
		assertEquals("bob!~b@host.example", m.getPrefix());
		assertEquals("bob", m.getNick());
		assertEquals("PRIVMSG", m.getCommand());
		assertArrayEquals(new String[] { "#chan", "hello :there  " }, m.getParams());

		// Without a prefix, getPrefix gives "", and the command comes back upper-cased.
		m = IrcMessage.parse("ping :irc.test");
		assertEquals("", m.getPrefix());
		assertEquals("PING", m.getCommand());
		assertEquals("irc.test", m.getTrailing());

		m = IrcMessage.parse(":irc.test 353 me = #chan :@op +v me");
		assertTrue(m.isNumeric());
		assertEquals("#chan", m.getParam(2));
		// An index past the end gives "" rather than throwing.
		assertEquals("", m.getParam(9));
	}

	@Test
	public void theFifteenthParameterTakesTheRestAndALineWithoutACommandIsNone() {
		// With 16 words after the command, the fifteenth parameter takes "15 16", keeping the
		// space between them.
		IrcMessage m = IrcMessage.parse("CMD 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16");
		assertEquals(15, m.getParams().length);
		assertEquals("15 16", m.getParams()[14]);
		assertNull(IrcMessage.parse(":only.prefix"));
		assertNull(IrcMessage.parse("   "));
	}
}
