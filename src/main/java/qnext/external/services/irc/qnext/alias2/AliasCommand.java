/*
 * Handles the say and alias commands and runs any alias stored in the shared AliasRegistry,
 * passing every other command to the CommandModule superclass. Defining an alias stores its
 * expansion in the registry. Typing the alias name later looks it up, expands it with the user's
 * arguments and sends each resulting sub-command as if typed. Failures are caught here and
 * reported to the session.
 */
package qnext.external.services.irc.qnext.alias2;

import qnext.external.services.irc.core.CoreMessageCodes;
import qnext.external.services.irc.core.IrcContext;
import qnext.external.services.irc.core.IrcSession;
import qnext.external.services.irc.core.command.CommandException;
import qnext.external.services.irc.core.command.CommandModule;

/**
 * This class defines commands related to creating aliases.
 */
public final class AliasCommand extends CommandModule {
  /**
   * The single registry instance, so aliases set through any AliasCommand are seen by all of them.
   */
  private AliasRegistry registry = AliasRegistry.getInstance();

  public AliasCommand(IrcContext context) {
    super(context);
  }

  @Override
  protected void handleCommand(IrcSession session, String command,
      String[] commandWords, String[] arguments) {
    try {
      if ("say".equals(command)) {
        requireArgs(command, commandWords, 1);
        session.sendUserString(arguments[1]);
      } else if ("alias".equals(command)) {
        requireArgs(command, commandWords, 1);
        // Alias names must start with a slash; otherwise the InvalidAliasException is reported
        // below as an invalid name.
        if (commandWords[1].charAt(0) != '/') {
          throw new InvalidAliasException(command);
        }
        if (commandWords.length == 2) {
          registry.removeAlias(commandWords[1]);
          session.report(format(AliasMessageCodes.ALIAS_REMOVED, commandWords[1]));
        } else {
          // An expansion that does not start with a slash is stored as a say command, so the text
          // hello is kept as /say hello.
          if (commandWords[2].charAt(0) != '/') {
            registry.setAlias(commandWords[1], "/say "+arguments[2]);
          } else {
            registry.setAlias(commandWords[1], arguments[2]);
          }
          session.report(format(AliasMessageCodes.ALIAS_SET, commandWords[1]));
        }
      } else if (registry.find(command) != null) {
        AliasEntry alias = registry.find(command);
        String userArgs = arguments.length > 1 ? arguments[1] : "";
        String[] expanded = registry.expand(session, alias, userArgs);
        for (int i=0; i < expanded.length; i++) {
          session.sendUserString(expanded[i]);
        }
      } else {
        super.handleCommand(session, command, commandWords, arguments);
      }
    } catch (CommandException ex) {
      session.report(format(CoreMessageCodes.COMMAND_ERROR, ex.getMessage()));
    } catch (InvalidAliasException ex) {
      session.report(text(AliasMessageCodes.ALIAS_NAME_INVALID));
    } catch (AliasException ex) {
      session.report(format(AliasMessageCodes.ALIAS_FAILED, ex.getMessage()));
    }
  }

}
