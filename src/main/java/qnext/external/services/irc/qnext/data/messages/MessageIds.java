/*
 * Gives the server edit dialog's messages their own names; each constant is the same number as one
 * of the connect-error codes in ModeFlags, so the dialog shows those codes' texts.
 */
package qnext.external.services.irc.qnext.data.messages;

import qnext.external.services.irc.qnext.messages.ModeFlags;

/**
 * The messages of the server edit dialog, as codes of the client's texts.
 */
public class MessageIds {
	public static final int EMPTY_SERVER = ModeFlags.CONNECT_ERROR_EMPTY_SERVER_NAME;
	public static final int NO_NETWORK = ModeFlags.CONNECT_ERROR_ALL_NETWORK_ACCESS;
	public static final int INVALID_ADDRESS = ModeFlags.CONNECT_ERROR_INVALID_HOST;
	public static final int INVALID_PORT = ModeFlags.CONNECT_ERROR_INVALID_PORT;
	public static final int DUPLICATE_ADDRESS = ModeFlags.CONNECT_ERROR_DUPLICATE_SERVER_HOST;
	public static final int ERROR_TITLE = ModeFlags.CONNECT_ERROR_DIALOG_TITLE_SERVER;
}
