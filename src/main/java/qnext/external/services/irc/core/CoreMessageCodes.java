/*
 * Numbers the IRC engine's messages as int constants, one name per message. Engine code passes
 * these codes, and the text for each comes from the skin's table.
 */
package qnext.external.services.irc.core;

/**
 * The codes of the IRC engine's messages; SkinStringResolver maps each to its text in the skin.
 * They lie below ModeFlags' codes (0x1000 on) and the alias codes (0x200 on), which share its table.
 */
public class CoreMessageCodes {
	/**
	 * The codes run without gaps from 256 (0x100) to 312 (0x138). A new code would take 313 and
	 * must stay under 0x200 (512).
	 */
	public static final int INTERPRETOR_NOT_ON_CHANNEL = 256;
	public static final int INTERPRETOR_UNKNOWN_DCC = 257;
	public static final int INTERPRETOR_INSUFFICIENT_PARAMETERS = 258;
	public static final int INTERPRETOR_BAD_CONTEXT = 259;
	public static final int INTERPRETOR_CANNOT_CTCP_IN_DCCCHAT = 260;
	public static final int INTERPRETOR_IGNORE_ON = 261;
	public static final int INTERPRETOR_IGNORE_OFF = 262;
	public static final int INTERPRETOR_MULTISERVER_DISABLED = 263;
	/**
	 * DCC codes run from 264 to 273 here; further DCC codes sit at 274 to 277 and 309 to 312.
	 */
	public static final int DCC_WAITING_INCOMING = 264;
	public static final int DCC_UNABLE_TO_OPEN_CONNECTION = 265;
	public static final int DCC_CONNECTION_ESTABLISHED = 266;
	public static final int DCC_CONNECTION_CLOSED = 267;
	public static final int DCC_ERROR = 268;
	public static final int DCC_UNABLE_TO_SEND_TO = 269;
	public static final int DCC_BAD_CONTEXT = 270;
	public static final int DCC_NOT_CONNECTED = 271;
	public static final int DCC_UNABLE_PASSIVE_MODE = 272;
	public static final int DCC_STREAM_CLOSED = 273;
	public static final int DCC_CHAT_REQUEST = 274;
	public static final int DCC_CHAT_REQUEST_SECURITY_WARNING = 275;
	public static final int DCC_GET_REQUEST = 276;
	public static final int DCC_GET_REQUEST_SECURITY_WARNING = 277;
	public static final int NOTICE_REPLY = 278;
	public static final int CLIENTINFO_REPLY = 279;
	public static final int CTCP_PING_REPLY = 280;
	public static final int CTCP_PING = 281;
	/**
	 * Ident codes occupy 282 to 292.
	 */
	public static final int IDENT_FAILED_LAUNCH = 282;
	public static final int IDENT_REQUEST = 283;
	public static final int IDENT_ERROR = 284;
	public static final int IDENT_REPLIED = 285;
	public static final int IDENT_DEFAULT_USER = 286;
	public static final int IDENT_NO_USER = 287;
	public static final int IDENT_RUNNING_ON_PORT = 288;
	public static final int IDENT_LEAVING = 289;
	public static final int IDENT_NONE = 290;
	public static final int IDENT_UNKNOWN = 291;
	public static final int IDENT_UNDEFINED = 292;
	/**
	 * Server connection codes occupy 293 to 301.
	 */
	public static final int SERVER_HOST_NAME_EMPTY = 293;
	public static final int SERVER_UNABLE_TO_CONNECT = 294;
	public static final int SERVER_UNABLE_TO_CONNECT_STILL = 295;
	public static final int SERVER_DISCONNECTING = 296;
	public static final int SERVER_CONNECTING = 297;
	public static final int SERVER_NOT_CONNECTED = 298;
	public static final int SERVER_LOGIN = 299;
	public static final int SERVER_DISCONNECTED = 300;
	public static final int SERVER_ERROR = 301;
	public static final int ASL_MALE = 302;
	public static final int ASL_FEMALE = 303;
	public static final int ASL_UNKNOWN = 304;
	public static final int REPLY_IDLE = 305;
	public static final int REPLY_SIGNON = 306;
	public static final int VERSION_PREFIX = 307;
	public static final int COMMAND_ERROR = 308;
	public static final int DCC_CHAT_REQUEST_TITLE = 309;
	public static final int DCC_CHAT_REQUEST_MESSAGE = 310;
	public static final int DCC_CHAT_FAILED = 311;
	public static final int DCC_NO_LOCAL_IP = 312;

	/**
	 * IGNORED and UNIGNORED carry the same numbers as 261 and 262, so either name finds the same
	 * text, and they add no entries to the table.
	 */
	public static final int IGNORED = INTERPRETOR_IGNORE_ON;
	public static final int UNIGNORED = INTERPRETOR_IGNORE_OFF;
}
