package com.zalrelix.common.dialog.common;

/**
 * Decides whether an input dialog may close with the result of the pressed button (OK, CANCEL...)
 * and the input given.
 */
public interface IInputVerifier
{
	public boolean verify(int result, IInputUI inputUI);
}
