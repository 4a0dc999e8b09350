package qnext.external.services.irc.qnext.gui;

/**
 * The commands of the nick list's menu and file drops, as templates: $0 stands for the nick, $1
 * for the channel, $2 for the nick's info without codes, $3 for the info as it is.
 */
public final class CommandUtil {
	public static final String[] NONE = {};
	public static final String[] USER_INFO = { "/who $0" };
	public static final String[] USER_QUERY = { "/query $0" };
	public static final String[] USER_WHOIS = { "/whois $0" };
	public static final String[] USER_PING = { "/ctcp $0 ping" };
	public static final String[] USER_VERSION = { "/ctcp $0 version" };
	public static final String[] USER_IGNORE = { "/ignore $0" };
	public static final String[] USER_OP = { "/mode $1 +o $0" };
	public static final String[] USER_DEOP = { "/mode $1 -o $0" };
	public static final String[] USER_KICK = { "/kick $1 $0" };
	public static final String[] USER_VOICE = { "/mode $1 +v $0" };
	public static final String[] USER_DEVOICE = { "/mode $1 -v $0" };
	public static final String[] USER_BAN = { "/mode $1 +b $0!*@*" };
	public static final String[] USER_KICKBAN = { "/mode $1 +b $0!*@*", "/kick $1 $0" };
	public static final String[] USER_DCC_CHAT = { "/dcc chat $0" };
	public static final String[] USER_DCC_FILE = { "/dcc send $0" };
	public static final String[] USER_NOTIFY_ADD = { "/notify $0" };
	public static final String[] USER_NOTIFY_REMOVE = { "/unnotify $0" };
	/** The command a file dropped on a nick runs, followed by the file. */
	public static final String[] FILE_COMMANDS = { "/dcc send" };

	private CommandUtil() {
	}

	/** The template with $0, $1... replaced by the values of those indexes. */
	public static String expand(String template, String[] values) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < template.length(); i++) {
			char c = template.charAt(i);
			if (c == '$' && i + 1 < template.length() && Character.isDigit(template.charAt(i + 1))) {
				int index = template.charAt(++i) - '0';
				b.append(index < values.length && values[index] != null ? values[index] : "");
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	/** The command of a file command with the nick put after its two words: "/dcc send nick file". */
	public static String buildCommand(String command, String nick) {
		int first = command.indexOf(' ');
		int second = first < 0 ? -1 : command.indexOf(' ', first + 1);
		if (second < 0) {
			return command + ' ' + nick;
		}
		return command.substring(0, second) + ' ' + nick + command.substring(second);
	}
}
