/*
 * Checks that messages from ignored users open no window while ignoring is on, and that they open
 * one again once it is off. A stub application records the name of each target it is asked to
 * open, and that list is compared in order at the end.
 */
package qnext.external.services.irc.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/** The users a connection ignores: by nick, or by a mask of nick!user@host with wildcards. */
public class IgnoreFilterTest {
	private final List<String> opened = new ArrayList<String>();

	@Test
	public void anIgnoredNickOrMaskOpensNoWindowWhileIgnoringIsOn() {
		IrcContext context = new IrcContext(null, new IrcContext.Application() {
			public IrcContext.Window getActiveWindow() {
				return null;
			}

			public void open(IrcTarget target) {
				opened.add(target.getName());
			}

			public void close(IrcTarget target) {
			}
		}, null);
		IrcConnection c = new IrcConnection(context, "irc.test", 6667, "", "me", "", "", "", false, "", "");
		// The set ignores case, so "Troll" catches nick "troll"; entries with "!" and "@" are
		// masks in which * matches any run of characters and ? a single one.
		Set nicks = new TreeSet(String.CASE_INSENSITIVE_ORDER);
		nicks.addAll(Arrays.asList("Troll", "*!*@*.bad.example", "sp?m!*@*"));
		c.bindNicks(nicks);
		c.setIgnoreEnabled(true);
		c.handleLine(":troll!t@good.example PRIVMSG me :hi");
		c.handleLine(":nice!n@host.bad.example PRIVMSG me :hi");
		// The mask "sp?m" matches "spam" but not "spammer", so a mask must match the whole nick.
		c.handleLine(":spam!s@anywhere PRIVMSG me :hi");
		c.handleLine(":spammer!s@anywhere PRIVMSG me :hi");
		c.handleLine(":friend!f@good.example PRIVMSG me :hi");
		c.setIgnoreEnabled(false);
		// With ignoring off, the same line from troll opens a window, which ends the expected
		// list.
		c.handleLine(":troll!t@good.example PRIVMSG me :hi");
		assertEquals(Arrays.asList("spammer", "friend", "troll"), opened);
	}
}
