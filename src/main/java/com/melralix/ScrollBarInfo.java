/*
 * Holds six scroll bar measures, set once by the constructor: three for the vertical bar, then
 * three for the horizontal.
 */
package com.melralix;

/**
 * The sizes and positions of a page's scroll bars.
 */
public class ScrollBarInfo {
	public static boolean allPlatforms = false;

	public final int totalHeight;
	public final int currentHeight;
	public final int yPos;
	public final int totalWidth;
	public final int currentWidth;
	public final int xPos;

	/**
	 * Arguments follow the field order, vertical values first, then horizontal.
	 */
	public ScrollBarInfo(int totalHeight, int currentHeight, int yPos, int totalWidth, int currentWidth, int xPos) {
		this.totalHeight = totalHeight;
		this.currentHeight = currentHeight;
		this.yPos = yPos;
		this.totalWidth = totalWidth;
		this.currentWidth = currentWidth;
		this.xPos = xPos;
	}
}
