package com.zalrelix.common.dialog.overwrite;

import javax.swing.Icon;

/**
 * One of the two items the overwrite dialog compares: its name, a line of attributes (size,
 * date) and an icon (may be null).
 */
public interface IOverwriteItem
{
	public String getName();

	public String getAttributes();

	public Icon getIcon();
}
