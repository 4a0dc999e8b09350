/*
 * Tests how aliases expand through the shared AliasRegistry singleton: setAlias stores an alias's
 * text, find looks it up by name, and expand turns it into commands using the user's arguments and
 * the stub session below. Because every test uses the same instance, aliases set in one test stay
 * registered for the others.
 */
package qnext.external.services.irc.qnext.alias2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import qnext.external.services.irc.core.IrcContext;
import qnext.external.services.irc.core.IrcSession;

/** The expansion of an alias with the arguments the user gives it. */
public class AliasExpansionTest {
	/**
	 * A stub session with no connection: report and say do nothing, and getNickname gives the "me"
	 * that $nick expands to.
	 */
	private final IrcSession session = new IrcSession(new IrcContext(null, null, null)) {
		public void report(String text) {
		}

		public String getNickname() {
			return "me";
		}

		public void say(String text) {
		}
	};

	@Test
	public void parametersRangesNickAndGlueFillTheCommandsBetweenTheBars() throws Exception {
		AliasRegistry registry = AliasRegistry.getInstance();
		// With "chan bob go away now", $1 is chan, $2 is bob and $3- is "go away now". "# $+ $1"
		// glues into "#chan", and each bar starts a new command, so the result has three commands.
		registry.setAlias("/Kb", "/mode # $+ $1 +b $2 | /kick # $+ $1 $2 $3- | /msg $2 from $nick");
		assertArrayEquals(new String[] { "/mode #chan +b bob", "/kick #chan bob go away now", "/msg bob from me" },
				registry.expand(session, registry.find("kb"), "chan bob go away now"));
		// With only two words, $3- has nothing to take and the kick command ends at "bob" instead
		// of failing.
		assertArrayEquals(new String[] { "/mode #chan +b bob", "/kick #chan bob", "/msg bob from me" },
				registry.expand(session, registry.find("/kb"), "chan bob"));
	}

	@Test
	public void anAliasSetAgainInAnotherCaseTakesTheNewText() throws Exception {
		AliasRegistry registry = AliasRegistry.getInstance();
		registry.setAlias("/hi", "/say one");
		registry.setAlias("/Hi", "/say two");
		assertArrayEquals(new String[] { "/say two" }, registry.expand(session, registry.find("hi"), ""));
	}

	@Test
	public void tooFewArgumentsFailTheAlias() {
		AliasRegistry registry = AliasRegistry.getInstance();
		registry.setAlias("/j", "/join # $+ $1");
		try {
			// $1 needs an argument, so an empty string must throw AliasException; fail() catches a
			// normal return.
			registry.expand(session, registry.find("j"), "");
			fail();
		} catch (AliasException e) {
		}
	}
}
