package qnext.external.services.irc.core;

/**
 * Base of a service of the IRC client that speaks to the user through the client's texts.
 */
public abstract class IrcServiceBase {
	protected final IrcContext context;

	protected IrcServiceBase(IrcContext context) {
		this.context = context;
	}

	protected String getText(int code) {
		return context.getText(code);
	}

	protected String formatText(int code, String argument) {
		return context.formatText(code, argument);
	}
}
