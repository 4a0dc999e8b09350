package qnext.external.services.irc.qnext.alias2;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.irc.core.IrcChannel;
import qnext.external.services.irc.core.IrcSession;
import qnext.external.services.irc.core.IrcTarget;
import qnext.external.services.irc.core.IrcUtil;
import qnext.external.services.irc.core.command.CommandTable;

/**
 * One alias: its name ("/j") and its text ("/join #$1"), read into tokens: $1 a parameter,
 * $2- the parameters from the second on, $2-3 a range, $nick (or $me) the user's nick, $chan
 * the channel and $target the window the alias runs in, $+ glues two words, anything else is text.
 * '|' separates the commands of the text.
 */
public class AliasEntry {
	final String name;
	private final String match;
	private final Token[] tokens;
	private int minArgs;
	private int maxArgs;

	/** A part of the alias text. */
	public abstract static class Token {
		private final String text;

		Token(String text) {
			this.text = text;
		}

		/** The text of the token as the alias holds it, or what it stands for now. */
		public String getValue() {
			return text;
		}
	}

	public static class TextToken extends Token {
		TextToken(String text) {
			super(text);
		}

		public String getText() {
			return getValue();
		}
	}

	public static class ParamToken extends Token {
		private final int index;

		ParamToken(String text, int index) {
			super(text);
			this.index = index;
		}

		/** The number of the parameter, from 1. */
		public int getIndex() {
			return index;
		}
	}

	public static class RangeToken extends Token {
		private final int start;
		private final int end;

		RangeToken(String text, int start, int end) {
			super(text);
			this.start = start;
			this.end = end;
		}

		public int getStart() {
			return start;
		}

		/** The last parameter, from 1; -1 for all the rest. */
		public int getEnd() {
			return end;
		}
	}

	public static class NickToken extends Token {
		NickToken(String text) {
			super(text);
		}
	}

	/** The channel of the window the alias runs in; "" elsewhere. */
	public static class ChannelToken extends Token {
		ChannelToken(String text) {
			super(text);
		}

		public String getValue() {
			IrcSession session = CommandTable.getExecutingSession();
			return (session instanceof IrcChannel) ? ((IrcChannel) session).getName() : "";
		}
	}

	/** The channel or nick of the window the alias runs in; "" in a status window. */
	public static class TargetToken extends Token {
		TargetToken(String text) {
			super(text);
		}

		public String getValue() {
			IrcSession session = CommandTable.getExecutingSession();
			return (session instanceof IrcTarget && !((IrcTarget) session).isStatus()) ? ((IrcTarget) session).getName() : "";
		}
	}

	public AliasEntry(String name, String match) {
		this.name = name;
		this.match = match;
		List list = new ArrayList();
		String[] words = IrcUtil.split(match);
		for (int i = 0; i < words.length; i++) {
			list.add(read(words[i]));
		}
		this.tokens = (Token[]) list.toArray(new Token[list.size()]);
	}

	private Token read(String word) {
		String lower = word.toLowerCase();
		if ("$nick".equals(lower) || "$me".equals(lower)) {
			return new NickToken(word);
		}
		if ("$chan".equals(lower)) {
			return new ChannelToken(word);
		}
		if ("$target".equals(lower)) {
			return new TargetToken(word);
		}
		if (word.matches("\\$[1-9][0-9]*")) {
			int index = Integer.parseInt(word.substring(1));
			minArgs = Math.max(minArgs, index);
			maxArgs = Math.max(maxArgs, index);
			return new ParamToken(word, index);
		}
		if (word.matches("\\$[1-9][0-9]*-([1-9][0-9]*)?")) {
			int dash = word.indexOf('-');
			int start = Integer.parseInt(word.substring(1, dash));
			int end = dash == word.length() - 1 ? -1 : Integer.parseInt(word.substring(dash + 1));
			maxArgs = Math.max(maxArgs, Math.max(start, end));
			return new RangeToken(word, start, end);
		}
		return new TextToken(word);
	}

	public String getCommand() {
		return name;
	}

	public String getMatch() {
		return match;
	}

	/** The parameters the alias needs: the highest single parameter it names. */
	public int getMinArgs() {
		return minArgs;
	}

	/** The highest parameter it names. */
	public int getMaxArgs() {
		return maxArgs;
	}

	public Token[] getTokens() {
		return tokens;
	}

	public boolean equals(Object other) {
		return other instanceof AliasEntry && ((AliasEntry) other).name.equals(name);
	}

	public int hashCode() {
		return name.hashCode();
	}
}
