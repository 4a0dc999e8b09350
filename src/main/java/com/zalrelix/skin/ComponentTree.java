/*
 * Holds the four images a tree template can carry beyond the base template. Each stays null until
 * its protected setter assigns it, so code reading the getters must handle null.
 */
package com.zalrelix.skin;

import javax.swing.ImageIcon;

/**
 * Template of a tree: the expand and collapse handles and the folder icons
 * @see ComponentTemplate
 */
public class ComponentTree extends ComponentTemplate
{
	private ImageIcon expand = null;

	private ImageIcon collapse = null;

	/**
	 * The open and closed folder images are set apart, so one may be set while the other stays
	 * null.
	 */
	private ImageIcon folderOpen = null;

	private ImageIcon folderClosed = null;

	public ImageIcon getExpand() { return expand; }
	protected void setExpand(ImageIcon expand) { this.expand = expand; }

	public ImageIcon getCollapse() { return collapse; }
	protected void setCollapse(ImageIcon collapse) { this.collapse = collapse; }

	public ImageIcon getFolderOpen() { return folderOpen; }
	protected void setFolderOpen(ImageIcon folderOpen) { this.folderOpen = folderOpen; }

	public ImageIcon getFolderClosed() { return folderClosed; }
	protected void setFolderClosed(ImageIcon folderClosed) { this.folderClosed = folderClosed; }
}
