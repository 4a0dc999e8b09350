package com.zalrelix.common.dialog.find;

/**
 * Hears the answers of a find dialog shown with show().
 */
public interface IFindDlgAnswerListener
{
	public void performFindDlgAnswer(FindDlgAnswer answer);
}
