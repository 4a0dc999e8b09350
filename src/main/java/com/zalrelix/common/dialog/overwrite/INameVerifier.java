package com.zalrelix.common.dialog.overwrite;

/**
 * Checks the name typed into the overwrite dialog's rename field; it may change the name in the
 * buffer.
 */
public interface INameVerifier
{
	/**
	 * @return null when the item may be renamed to newName, else the message why not
	 */
	public String canRename(StringBuffer newName, String oldName);
}
