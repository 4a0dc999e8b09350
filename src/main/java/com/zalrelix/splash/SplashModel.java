/*
 * Holds the splash layout: text font, color and position, window size, and the ordered list of
 * frames. Defaults are SansSerif plain 11, black, (0,0) and 320x200 until a parser replaces or
 * edits them. Frames are looked up either by position or by id.
 */
package com.zalrelix.splash;

/**
 * 
 * Implements SplashModel class
 */
public class SplashModel {

	private java.awt.Font font = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11);

	private java.awt.Color color = new java.awt.Color(0, 0, 0);

	private java.awt.Point location = new java.awt.Point(0, 0);

	/**
	 * Keeps frames in the order addFrame received them; the synchronized wrapper makes each single
	 * call atomic, but scans still need the list lock.
	 */
	private java.util.List frames = java.util.Collections.synchronizedList(new java.util.ArrayList());

	private java.awt.Dimension size = new java.awt.Dimension(320, 200);

	public SplashModel() {
		super();
	}

	public java.awt.Font getFont() {
		return this.font;
	}

	public void setFont(java.awt.Font font) {
		this.font = font;
	}

	public java.awt.Point getLocation() {
		return this.location;
	}

	public void setLocation(java.awt.Point location) {
		this.location = location;
	}

	public java.awt.Color getColor() {
		return this.color;
	}

	public void setColor(java.awt.Color color) {
		this.color = color;
	}

	/**
	 * Returns the stored Dimension itself, so a caller that changes its width or height changes
	 * the model.
	 */
	public java.awt.Dimension getSize() {
		return this.size;
	}

	public void setSize(java.awt.Dimension size) {
		this.size = size;
	}

	public int getFrameCount() {
		return this.frames.size();
	}

	/**
	 * Any index out of range, including every index on an empty list, yields null rather than an
	 * exception.
	 */
	public SplashFrame getFrame(int frameIndex) {
		if (frameIndex < 0 || frameIndex >= this.frames.size()) {
			return null;
		}
		return (SplashFrame) this.frames.get(frameIndex);
	}

	/**
	 * Holds the list lock for the whole scan so the count and indices cannot shift mid-loop; ids
	 * match ignoring case ("Intro" finds "intro"), the first match wins on duplicates, and null
	 * means no match.
	 */
	public SplashFrame findFrame(String frameId) {
		synchronized (this.frames) {
			for (int i = 0; i < getFrameCount(); i++) {
				SplashFrame f = getFrame(i);
				if (f.getId().equalsIgnoreCase(frameId)) {
					return f;
				}
			}
			return null;
		}
	}

	public void addFrame(SplashFrame frame) {
		this.frames.add(frame);
	}
}
