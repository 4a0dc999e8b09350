/*
 * Feeds one connection a scripted run of server lines through handleLine and checks the channel
 * state it keeps: members and their prefix signs from a NAMES reply, channel and member mode
 * changes, a rename, a kick, the topic and leaving. Each step relies on the state the earlier
 * lines left, so the order matters.
 */
package qnext.external.services.irc.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** What a connection keeps of a channel from the lines of the server. */
public class ChannelStateTest {

	@Test
	public void membersModesAndNicksFollowTheServer() {
		IrcContext context = new IrcContext(null, null, null);
		IrcConnection c = new IrcConnection(context, "irc.test", 6667, "", "me", "", "", "", false, "", "");
		c.handleLine(":irc.test 001 me :Welcome");
		c.handleLine(":me!u@h JOIN #c");
		// The 353 reply lists members with their signs, and 366 ends it; the arrays below expect
		// "@op" split into nick "op" and mode "@", with "" for "me".
		c.handleLine(":irc.test 353 me = #c :@op +voiced me");
		c.handleLine(":irc.test 366 me #c :End of NAMES");
		// The channel was joined as "#c" but is asked for as "#C", and isOperator gets "OP": both
		// lookups are expected to ignore case.
		IrcChannel channel = c.getChannel("#C");
		assertArrayEquals(new String[] { "op", "voiced", "me" }, channel.getNicks());
		assertArrayEquals(new String[] { "@", "+", "" }, channel.getNickModes());
		assertTrue(channel.isOperator("OP"));

		// Here k and l take "secret" and "10" in that order, and getModes keeps the arguments
		// after the letters.
		c.handleLine(":op!u@h MODE #c +ntkl secret 10");
		assertEquals("+ntkl secret 10", channel.getModes());
		// The -k consumes "secret" and drops the key, +o gives "me" "@", and -v clears the "+" of
		// "voiced", leaving "+ntl 10".
		c.handleLine(":op!u@h MODE #c -k+o-v secret me voiced");
		assertEquals("+ntl 10", channel.getModes());
		assertEquals("@", channel.getPrefix("me"));
		assertEquals("", channel.getPrefix("voiced"));

		c.handleLine(":voiced!v@h NICK :loud");
		assertTrue(channel.hasNick("loud"));
		assertFalse(channel.hasNick("voiced"));
		c.handleLine(":op!u@h KICK #c loud :bye");
		assertFalse(channel.hasNick("loud"));
		c.handleLine(":op!u@h TOPIC #c :new topic");
		assertEquals("new topic", channel.getDescription());
		// A PART by the connection's own nick drops the whole channel.
		c.handleLine(":me!u@h PART #c");
		assertNull(c.getChannel("#c"));
	}
}
