package com.zalrelix.common.dialog.choosers.base;

/**
 * An interface for components that are able to confirm user input and
 * to have the confirmation enabled or disabled.
 * <p>
 */

public interface IConfirmationListener
{
	public void confirmed();
	/**
	 * BasicChooserDialog implements this by enabling or disabling its OK button.
	 */
	public void setEnabled(boolean enabled);
}
