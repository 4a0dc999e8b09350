/*
 * Offers a skin combo box, filled once with the given values in their order, and uses its selected
 * item as the input.
 */
package com.zalrelix.common.dialog.common;

import com.zalrelix.skin.InstanceComboBox;

import java.awt.Component;

import qnext.services.api.SkinAPI;

/**
 * An input chosen among given values: a combo box of the skin.
 */
public class ComboInputUI implements IInputUI
{
	private final InstanceComboBox comboBox;

	public ComboInputUI(SkinAPI skinAPI, Object[] values)
	{
		comboBox = skinAPI.getUtility().createTemplateComboBox();
		for (int i = 0; i < values.length; i++)
			comboBox.addItem(values[i]);
	}

	public Component getComponent()
	{
		return comboBox;
	}

	public Object getInput()
	{
		return comboBox.getSelectedItem();
	}

	public void setInput(Object value)
	{
		// A null value is ignored, so the selection stays as it was.
		if (value != null)
			comboBox.setSelectedItem(value);
	}
}
