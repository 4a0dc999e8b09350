package com.zalrelix.skin;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Paints a slider from its template: the base image stretched over the track (with the edge
 * clip) and the thumb image, when the template is a ComponentSlider that has them; the basic
 * look otherwise.
 */
public class SkinSliderUI extends BasicSliderUI
{
	private ComponentTemplate template = null;

	public SkinSliderUI(JSlider slider, ComponentTemplate template)
	{
		super(slider);
		this.template = template;
	}

	public void paintTrack(Graphics g)
	{
		if (template.getBaseImage() == null)
		{
			super.paintTrack(g);
			return;
		}
		BackgroundImage.paintFrame(g, template.getBaseImage(), 0, 1, template.hasEdgeClip() ? template.getEdgeClip() : null,
				trackRect.x, trackRect.y, trackRect.width, trackRect.height);
	}

	public void paintThumb(Graphics g)
	{
		ImageIcon thumb = (template instanceof ComponentSlider) ? ((ComponentSlider) template).getThumbImage() : null;
		if (thumb == null)
		{
			super.paintThumb(g);
			return;
		}
		Image image = thumb.getImage();
		g.drawImage(image, thumbRect.x, thumbRect.y, thumbRect.width, thumbRect.height, null);
	}
}
