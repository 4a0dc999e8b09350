package com.zalrelix.skin;

/**
 * An entry of a combo box or list of a frame: the value the program reads and the label shown.
 */
public class FrameItem
{
	private int value = 0;

	private String label = "";

	public FrameItem(int value, String label)
	{
		this.value = value;
		this.label = label;
	}

	public int getValue()
	{
		return value;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * The label, which lists show
	 */
	public String toString()
	{
		return label;
	}
}
