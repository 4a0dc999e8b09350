package com.zalrelix.common.dialog.base;

/**
 * Hears that a dialog shown with a listener was hidden.
 */
public interface IHideListener
{
	public void hidden(AbstractShowable dlg);
}
