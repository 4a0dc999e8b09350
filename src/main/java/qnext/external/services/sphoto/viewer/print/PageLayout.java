/*
 * Page description for printing: turns a sheet size in centimetres into a PageFormat in points and
 * keeps the placement rectangles for that sheet.
 */
package qnext.external.services.sphoto.viewer.print;

import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

public class PageLayout {

	private final PageFormat format = new PageFormat();
	private final Rectangle2D.Double[] regions;

	public PageLayout(double widthCm, double heightCm, Rectangle2D.Double[] regions) {
		this.regions = regions;
		// centimetres to points
		double w = widthCm * 28.346456692913385;
		double h = heightCm * 28.346456692913385;
		Paper paper = new Paper();
		paper.setSize(w, h);
		// The imageable area is the whole sheet, so no margin is reserved.
		paper.setImageableArea(0D, 0D, w, h);
		format.setPaper(paper);
	}

	public PageFormat getFormat() {
		return format;
	}

	public Rectangle2D.Double[] getRegions() {
		return regions;
	}

	public int getRegionCount() {
		return regions.length;
	}
}
