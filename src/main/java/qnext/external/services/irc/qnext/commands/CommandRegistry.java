package qnext.external.services.irc.qnext.commands;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import qnext.external.services.irc.core.command.CoreCommands;
import qnext.external.services.irc.qnext.alias2.AliasEntry;
import qnext.external.services.irc.qnext.alias2.AliasRegistry;

/**
 * The names of the slash commands the user can type, without the slash: the client's own and the
 * aliases.
 */
public class CommandRegistry {
	private static final String[] OWN = { "alias", "dcc", "ignore", "say", "unignore" };

	public static String[] getCommandNames() {
		Set names = new TreeSet();
		for (int i = 0; i < CoreCommands.NAMES.length; i++) {
			names.add(CoreCommands.NAMES[i]);
		}
		for (int i = 0; i < OWN.length; i++) {
			names.add(OWN[i]);
		}
		for (Iterator it = AliasRegistry.getInstance().getEntries().iterator(); it.hasNext();) {
			names.add(((AliasEntry) it.next()).getCommand().substring(1));
		}
		return (String[]) names.toArray(new String[names.size()]);
	}
}
