package qnext.common;

/**
 * The text of a central-server call's status: 1 is success, the codes from -1 to -99 come from
 * the server, those from -100 on from the client's own request and reply handling.
 */
public class ErrorMessages
{
	public static final int UNKNOWN_USER = -1;
	public static final int WRONG_PASSWORD = -2;
	public static final int NOT_LOGGED_ON = -3;

	public static String getMessage(int code)
	{
		switch (code)
		{
			case 1: return "OK";
			case 0: return "The server did not answer.";
			case UNKNOWN_USER: return "There is no account with this id.";
			case WRONG_PASSWORD: return "The password is not correct.";
			case NOT_LOGGED_ON: return "The account is not logged on.";
			case -9: return "The server's answer held no number.";
			case -14: return "The server's answer held no valid session id.";
			case -15: return "The server's answer held no valid private id.";
			case -104: return "The server's answer could not be read.";
			case -105: return "The server could not be reached or sent no valid message.";
			case -106: return "The server does not know this request.";
			case -108: return "A value of the request is missing or not valid.";
			case -118: return "The request could not be made.";
			default: return "Server error " + code + ".";
		}
	}
}
