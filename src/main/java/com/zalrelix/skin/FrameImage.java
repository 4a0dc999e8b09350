package com.zalrelix.skin;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Definition for an instance of an image: one frame of a horizontal strip, animated when the
 * strip holds several
 * @see FrameComponent
 */
public class FrameImage extends FrameComponent
{
	private ImageIcon image = null;

	/** number of frames in the strip */
	private int frames = 1;

	/** milliseconds per frame */
	private int delay = 100;

	/** passes to play, negative for ever */
	private int loopCounter = -1;

	/** milliseconds between passes */
	private int loopDelay = 0;

	/** edge clip (l, t, r, b), or null to stretch the whole frame */
	private int[] edgeClip = null;

	public void output()
	{
		super.output();
		System.out.println("\t\tImage: " + image + " x" + frames);
		System.out.println("");
	}

	protected void createInstance(SkinFrame from, JComponent toParent) throws SkinException
	{
		ComponentTemplate template = findTemplate(from, ComponentTemplate.class);
		InstanceImage instance = new InstanceImage(from, template, this, getBorderInsets(from.getSkin(), template));
		setSkinBounded(true);
		realizeParent(toParent, instance);
		realizeComponent(from.getSkin(), instance, template);
	}

	public ImageIcon getImage() { return image; }
	protected void setImage(ImageIcon image) { this.image = image; }

	public int getFrames() { return frames; }
	protected void setFrames(int frames) { this.frames = Math.max(1, frames); }

	public int getDelay() { return delay; }
	protected void setDelay(int delay) { this.delay = delay; }

	public int getLoopCounter() { return loopCounter; }
	protected void setLoopCounter(int loopCounter) { this.loopCounter = loopCounter; }

	public int getLoopDelay() { return loopDelay; }
	protected void setLoopDelay(int loopDelay) { this.loopDelay = loopDelay; }

	public boolean useEdgeClip() { return edgeClip != null; }

	public int[] getEdgeClip() { return edgeClip; }
	protected void setEdgeClip(int[] edgeClip) { this.edgeClip = edgeClip; }
}
