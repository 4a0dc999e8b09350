package qnext.external.services.irc.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of the IRC protocol (RFC 1459, 2812): an optional prefix ":nick!user@host", the
 * command (a word or a three digit reply) and up to 15 parameters, the last of which may follow
 * " :" and hold spaces.
 */
public class IrcMessage {
	private final String prefix;
	private final String command;
	private final String[] params;

	private IrcMessage(String prefix, String command, String[] params) {
		this.prefix = prefix;
		this.command = command;
		this.params = params;
	}

	/** The line without its CR LF; null when it holds no command. */
	public static IrcMessage parse(String line) {
		int at = 0;
		int length = line.length();
		String prefix = "";
		if (line.startsWith(":")) {
			int space = line.indexOf(' ');
			if (space < 0) {
				return null;
			}
			prefix = line.substring(1, space);
			at = space;
		}
		while (at < length && line.charAt(at) == ' ') {
			at++;
		}
		int end = line.indexOf(' ', at);
		if (end < 0) {
			end = length;
		}
		String command = line.substring(at, end).toUpperCase();
		if (command.length() == 0) {
			return null;
		}
		List params = new ArrayList();
		at = end;
		while (at < length) {
			while (at < length && line.charAt(at) == ' ') {
				at++;
			}
			if (at >= length) {
				break;
			}
			if (line.charAt(at) == ':' || params.size() == 14) {
				params.add(line.substring(line.charAt(at) == ':' ? at + 1 : at));
				break;
			}
			end = line.indexOf(' ', at);
			if (end < 0) {
				end = length;
			}
			params.add(line.substring(at, end));
			at = end;
		}
		return new IrcMessage(prefix, command, (String[]) params.toArray(new String[params.size()]));
	}

	public String getPrefix() {
		return prefix;
	}

	/** The nick of the prefix: the part before '!' (the server's name for a server prefix). */
	public String getNick() {
		int bang = prefix.indexOf('!');
		return bang < 0 ? prefix : prefix.substring(0, bang);
	}

	public String getCommand() {
		return command;
	}

	public String[] getParams() {
		return params;
	}

	/** Parameter i, or "" past the last. */
	public String getParam(int i) {
		return i < params.length ? params[i] : "";
	}

	/** The last parameter, the message text of most commands, or "". */
	public String getTrailing() {
		return params.length == 0 ? "" : params[params.length - 1];
	}

	public boolean isNumeric() {
		return command.length() == 3 && Character.isDigit(command.charAt(0));
	}
}
