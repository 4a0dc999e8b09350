package com.melralix.linux;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

/*
 * Holds the canvas, and shows a picture of its page in its place while a lightweight dialog covers it
 * (the native browser would paint over the dialog).
 */
class LightWeightPanel extends Panel {
	protected MozillaBrowserCanvas canvas;
	protected Image buffered;

	LightWeightPanel(MozillaBrowserCanvas canvas, Image buffered) {
		this.canvas = canvas;
		this.buffered = buffered;
	}

	void setBuffered(Image buffered) {
		this.buffered = buffered;
		repaint();
	}

	public void paint(Graphics g) {
		if (buffered != null) {
			g.drawImage(buffered, 0, 0, this);
		}
		super.paint(g);
	}
}
