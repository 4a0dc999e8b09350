package qnext.external.services.irc.qnext.gui.qnext.components;

/**
 * The output of a chat window: lines with mIRC colour and style codes.
 */
public interface TextOutput {
	/** Appends a line; false when it could not be shown. */
	boolean sendText(String text);

	boolean sendText(String text, boolean bold);

	void clear();

	void setAutoScroll(boolean autoScroll);

	void setLineLimit(int lineLimit);
}
