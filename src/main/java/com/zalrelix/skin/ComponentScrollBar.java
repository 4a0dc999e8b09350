package com.zalrelix.skin;

import javax.swing.ImageIcon;

/**
 * Template of a scrollbar: the base image is the track, the thumb image the thumb
 * @see ComponentTemplate
 */
public class ComponentScrollBar extends ComponentTemplate
{
	private ImageIcon thumbImage = null;

	public ImageIcon getThumbImage() { return thumbImage; }
	protected void setThumbImage(ImageIcon thumbImage) { this.thumbImage = thumbImage; }
}
