/*
 * Offers a skin text field twenty columns wide and uses its text as the input.
 */
package com.zalrelix.common.dialog.common;

import com.zalrelix.skin.InstanceTextField;

import java.awt.Component;

import qnext.services.api.SkinAPI;

/**
 * A free text input: a text field of the skin.
 */
public class TextInputUI implements IInputUI
{
	private static final int COLUMNS = 20;

	private final InstanceTextField field;

	public TextInputUI(SkinAPI skinAPI)
	{
		field = skinAPI.getUtility().createTemplateTextField();
		field.setColumns(COLUMNS);
	}

	public Component getComponent()
	{
		return field;
	}

	public Object getInput()
	{
		return field.getText();
	}

	public void setInput(Object value)
	{
		// Null shows as empty text, and the whole text is then selected so that typing replaces
		// it.
		field.setText(value == null ? "" : value.toString());
		field.selectAll();
	}
}
