package com.zalrelix.skin;

import java.awt.Color;

/**
 * Template of a table: grid colour and the template of its header
 * @see ComponentTemplate
 */
public class ComponentTable extends ComponentTemplate
{
	private Color gridColor = null;

	/** ID of the template of the column headers, or null */
	private String headerTemplate = null;

	public Color getGridColor() { return gridColor; }
	protected void setGridColor(Color gridColor) { this.gridColor = gridColor; }

	public String getHeaderTemplate() { return headerTemplate; }
	protected void setHeaderTemplate(String headerTemplate) { this.headerTemplate = headerTemplate; }
}
