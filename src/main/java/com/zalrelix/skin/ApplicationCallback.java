package com.zalrelix.skin;

/**
 * Receives the actions of a window's components. The action string is split on ':' into tokens
 * and count is the number of tokens.
 */
public interface ApplicationCallback
{
	public void parseAction(InstanceQuery query, String[] tokens, int count);
}
