package qnext.external.services.irc.qnext;

/**
 * The connection the settings show and change while it runs: its window's target, where the
 * settings send their commands.
 */
public abstract class IrcEventListener extends IrcCommandSender {
}
