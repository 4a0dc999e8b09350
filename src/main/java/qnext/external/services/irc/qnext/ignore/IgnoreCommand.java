/*
 * Handles the ignore and unignore commands by updating the IgnoreList passed in, and passes every
 * other command to the CommandModule superclass. An argument error from requireArgs is reported as
 * a command error.
 */
package qnext.external.services.irc.qnext.ignore;

import qnext.external.services.irc.core.CoreMessageCodes;
import qnext.external.services.irc.core.IrcContext;
import qnext.external.services.irc.core.IrcSession;
import qnext.external.services.irc.core.command.CommandException;
import qnext.external.services.irc.core.command.CommandModule;
import qnext.external.services.irc.core.command.CommandTable;

/**
 * This class defines commands for ignoring users.
 */
public class IgnoreCommand extends CommandModule {

  private final IgnoreList ignoreList;

  public IgnoreCommand(IrcContext context, CommandTable commands, IgnoreList ignoreList) {
    super(context, commands);
    this.ignoreList = ignoreList;
  }

  @Override
  protected void handleCommand(IrcSession session, String command,
                               String[] commandWords, String[] arguments) {
    try {
      if ("ignore".equals(command)) {
        requireArgs(command, commandWords, 1);
        // Nothing is done or reported when ignoring is disabled or the nick is already ignored.
        // isEnabled stays false until settings are bound to the list.
        if (!ignoreList.isEnabled() || ignoreList.isIgnored(commandWords[1])) {
          return;
        }
        // An optional third word is stored as the message with the ignore entry; without it an
        // empty message is used.
        if (commandWords.length > 2) {
          ignoreList.ignoreNickWith(commandWords[1], commandWords[2]);
        } else {
          ignoreList.ignoreNick(commandWords[1]);
        }
        session.report(format(CoreMessageCodes.IGNORED, commandWords[1]));

      } else if ("unignore".equals(command)) {
        requireArgs(command, commandWords, 1);
        // Unignoring a nick that is not ignored, or unignoring while disabled, is likewise skipped
        // silently.
        if (!ignoreList.isEnabled() || !ignoreList.isIgnored(commandWords[1])) {
          return;
        }
        ignoreList.unignoreNick(commandWords[1]);
        session.report(format(CoreMessageCodes.UNIGNORED, commandWords[1]));

      } else {
        super.handleCommand(session, command, commandWords, arguments);
      }
    } catch (CommandException ex) {
      session.report(format(CoreMessageCodes.COMMAND_ERROR, ex.getMessage()));
    }
  }
}
