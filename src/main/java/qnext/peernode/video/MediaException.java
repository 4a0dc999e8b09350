/*
 * Checked exception whose getMessage returns the text given to the constructor.
 */
package qnext.peernode.video;

/**
 * Exception carrying a message text.
 */
public class MediaException extends Exception
{
	private String message = "";
	
	public MediaException(String msg)
	{
		message = msg;
	}

	@Override
	public String getMessage()
	{
		return message;
	}
}
