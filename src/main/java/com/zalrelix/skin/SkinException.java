package com.zalrelix.skin;

/**
 * Error raised while loading a skin or realizing one of its frames.
 */
public class SkinException extends Exception
{
	public SkinException(String message)
	{
		super(message);
	}
}
