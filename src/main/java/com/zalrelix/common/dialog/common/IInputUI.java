package com.zalrelix.common.dialog.common;

import java.awt.Component;

/**
 * The input part of an input dialog: its component and the value in it.
 */
public interface IInputUI
{
	public Component getComponent();

	public Object getInput();

	public void setInput(Object value);
}
