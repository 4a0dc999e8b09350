package qnext.external.services.sphoto.viewer.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

import qnext.external.services.common.data.interf.DataChangeListener;
import qnext.external.services.lib.framework.filter.BuildGraph;
import qnext.external.services.lib.framework.filter.DynamicFilter;
import qnext.external.services.lib.image.FrameRequest;
import qnext.external.services.lib.image.ImageSlot;
import qnext.external.services.lib.image.PaintableImage;
import qnext.external.services.sphoto.viewer.gui.ViewerPhotoImage;

/**
 * Prints frames in order, filling each page's regions in turn; every page uses the same layout.
 */
public class PrintableSheets implements Pageable, Printable {

	private final PageLayout layout;
	private final ViewerPhotoImage[] frames;
	private final int pageCount;

	public PrintableSheets(ViewerPhotoImage[] frames, PageLayout layout) {
		this.frames = frames;
		this.layout = layout;
		// Page count is frames divided by regions, rounded up: 7 frames on 3 regions give 3 pages.
		// A layout with no regions throws ArithmeticException.
		int c = frames.length / layout.getRegionCount();
		if ((0 != frames.length % layout.getRegionCount())) {
			c++;
		}
		pageCount = c;
	}

	public int getNumberOfPages() {
		return pageCount;
	}

	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		return layout.getFormat();
	}

	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		return this;
	}

	public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
		Rectangle2D.Double[] regions = layout.getRegions();
		int firstFrame = pageIndex * regions.length;
		// For example, with 7 frames and 3 regions, page 2 holds only frame 6 and page 3 returns
		// NO_SUCH_PAGE.
		if (firstFrame < frames.length) {
			int lastFrame = Math.min(firstFrame+regions.length, frames.length)-1;
			for (int i = firstFrame; i<=lastFrame; i++) {
				// Each frame gets its own Graphics copy, so the translate, scale and rotate calls
				// in paintFrame do not carry over to the next region.
				Graphics2D g2 = (Graphics2D) g.create();
				printFrame(g2, frames[i], regions[i-firstFrame]);
				g2.dispose();
			}
			return Printable.PAGE_EXISTS;
		} else {
			return Printable.NO_SUCH_PAGE;
		}
	}

	/**
	 * Builds a fresh image on the photo's graph, loads it, blocks until it has loaded and paints
	 * it into the region.
	 */
	private void printFrame(final Graphics2D g2, final ViewerPhotoImage photo, final Rectangle2D.Double region) {
		final ViewerPhotoImage copy = new ViewerPhotoImage(3, photo.getDataPair());
		BuildGraph buildGraph = photo.getBuildGraph();
		copy.setBuildGraph(buildGraph);
		copy.setDynamicFilter(buildGraph.getDynamicFilter());
		final PrintablePanel view = (PrintablePanel) copy.getView();
		DynamicFilter dynamicFilter = copy.getDynamicFilter();
		// connect the view to the filter
		try {
			dynamicFilter.bind(view, "getInUpdateView", "setOutSelectView");
			dynamicFilter.attach(view);
			// connect the copy to the filter
			dynamicFilter.bind(copy, "getInUpdateProperty", "setOutSelectProperty");
			dynamicFilter.attach(copy);
		} catch (Exception ex) {
			ex.printStackTrace();
			// If connecting the filter fails, the region is left blank and the page still prints.
			return;
		}
		final Dimension size = new Dimension();
		copy.getPhotoInfo().addListener(new DataChangeListener() {
			public void onDataChanged(Object src) {
				// the photo's size as the viewer shows it, turned as the image is (the view has
				// read the properties already)
				size.width = view.getViewState().getWidth();
				size.height = view.getViewState().getHeight();
				view.onPanelResized(size);
			}
		});
		final Object lock = new Object();
		final PaintableImage[] image = new PaintableImage[1];
		// Registered before load() so the ready notification cannot be missed.
		view.addPageListener(new PageListener() {
			public void onImageReady(Object source, ImageSlot imageSlot) {
				synchronized (lock) {
					image[0] = imageSlot.getBuffer().toPaintable();
					lock.notifyAll();
				}
			}
		});
		view.activate();
		copy.activate();
		// wait until the image has loaded
		PaintableImage loaded;
		synchronized (lock) {
			// Loops until the image is there; an interrupt ends the wait and leaves the region blank.
			while (null == image[0]) {
				try {
					lock.wait();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
					Thread.currentThread().interrupt();
					break;
				}
			}
			loaded = image[0];
		}
		// The copy is done with: its representer no longer follows the photo's tiles, and the
		// frame is painted here, on the printing thread, once.
		dynamicFilter.detach(view);
		dynamicFilter.detach(copy);
		if (null == loaded) {
			return;
		}
		paintFrame(g2, loaded, size, view.getCurrentImage(), region);
	}

	private void paintFrame(Graphics2D g2, PaintableImage image, Dimension size, FrameRequest request, Rectangle2D.Double region) {
		// region is in centimetres, 28.346... points per centimetre
		g2.translate(region.x*28.346456692913385, region.y*28.346456692913385);
		g2.setColor(Color.RED);
		g2.draw(new Rectangle2D.Double(0, 0, region.width*28.346456692913385, region.height*28.346456692913385));
		boolean pageLandscape = region.width > region.height;
		boolean pic0Landscape = size.width  > size.height;
		// Example: a 4000 x 3000 image in a 10 x 15 cm region is swapped to 3000 wide and 4000
		// high.
		boolean flipSides = (pageLandscape && size.width < size.height) ||(region.width < region.height && pic0Landscape);
		final int pic1W, pic1H;
		if (flipSides) {
			pic1W = size.height;
			pic1H = size.width;
		} else {
			pic1W = size.width;
			pic1H = size.height;
		}
		double xScale = region.width / pic1W;
		double yScale = region.height / pic1H;
		double scale;
		// Continuing that example: xScale 0.00333 beats yScale 0.00375, so the scale is about
		// 0.0945 points per pixel and the vertical offset is (15 - 13.33) / 2 = 0.83 cm.
		if (xScale < yScale) {
			scale = 28.346456692913385 * xScale;
			g2.translate(0, (region.height - (xScale * pic1H))*28.346456692913385/2);
		} else {
			scale = 28.346456692913385 * yScale;
			if (xScale > yScale) {
				g2.translate((region.width - (yScale * pic1W))*28.346456692913385/2, 0);
			}
		}
		g2.scale(scale, scale);
		if (pic1W != size.width) {
			g2.translate(pic1W, 0);
			g2.rotate(Math.PI/2);
		}
		image.drawTile(request, false, g2, 0, 0, size.width, size.height, null);
	}
}
