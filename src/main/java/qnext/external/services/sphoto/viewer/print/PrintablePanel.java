/*
 * Photo panel that prints its current image on one page and tells PageListeners when its image has
 * loaded. onPanelResized stores the size that print later reads. onImageLoaded notifies the
 * listeners once a ViewModel's tile range reaches its end. print fits the image into the margins
 * box, turning it a quarter turn when the orientations differ.
 */
package qnext.external.services.sphoto.viewer.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.image.ImageSlot;
import qnext.external.services.lib.image.PaintableImage;
import qnext.external.services.sphoto.common.gui.BasePhotoPanel;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoViewSkin;
import qnext.external.services.sphoto.common.imaging.TileRange;
import qnext.external.services.sphoto.common.album.PhotoItem;
import qnext.external.services.sphoto.viewer.model.ViewModel;

public class PrintablePanel
extends BasePhotoPanel
implements Printable, Disposable {

	//////////////////////////////////////////////////
	// Fields
	//////////////////////////////////////////////////
	
	private PaintableImage renderer;
	private List listeners;
	private static final double CM_PER_INCH = 2.54;
	private static final double POINTS_PER_INCH = 72.0;
	/** 72 / 2.54 */
	private static final double POINTS_PER_CM = 28.346456692913385;
	/**
	 * Box in centimetres: 1 from the left, 2 from the top, 6 wide, 7 high.
	 */
	private Rectangle2D.Double margins = new Rectangle2D.Double(1, 2, 6, 7);
	private int destroyPhase = 0;
	/** page size in pixels */
	private Dimension pageSize;

	//////////////////////////////////////////////////
	// Piping
	//////////////////////////////////////////////////

	@Override
	protected void onResize(Dimension containerSize) {
		// Skipping an empty container, as before layout, keeps zero sizes out of updateImageSize.
		if (0 == containerSize.getWidth() || 0 == containerSize.getHeight()) {
			return;
		}
		updateImageSize(containerSize);
	}

	//////////////////////////////////////////////////
	// Construct and Initialize
	//////////////////////////////////////////////////

	public PrintablePanel(PhotoViewSkin skin, final PhotoItem album) {
		super(skin, album);
	}

	@Override
	public void onImageLoaded(ImageSlot slot) {
		// Only ViewModel slots carry a tile range; a null range there throws.
		if (slot instanceof ViewModel) {
			ViewModel viewModel = (ViewModel) slot;
			TileRange settings = viewModel.getSettings();
			// Listeners are told only when the current position equals the end.
			if (settings.getCurrent() == settings.getEnd()) {
				notifyPageListeners(slot);
			}
		}
	}

	private void printDocument() {
		PrinterJob job = PrinterJob.getPrinterJob();
		// A fresh Paper has its default size; its imageable area is widened to the full sheet.
		PageFormat page = job.defaultPage();
		Paper paper = new Paper();
		paper.setImageableArea(0D, 0D, paper.getWidth(), paper.getHeight());
		page.setPaper(paper);
		job.setPrintable(this, page);
		try {
			job.print();
		} catch (PrinterException pex) {
			System.err.println(pex);
		}
	}

	//////////////////////////////////////////////////
	// Implement Printable
	//////////////////////////////////////////////////

	public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
		// Only page 0 exists, so one page prints.
		if (pageIndex == 0) {

			Graphics2D g2 = (Graphics2D) g;
			// Box corner in points: 1 cm is 28.35 and 2 cm is 56.69.
			g2.translate(margins.x*POINTS_PER_CM, margins.y*POINTS_PER_CM);
			g.setColor(Color.RED);
			g2.draw(new Rectangle2D.Double(0, 0, margins.width*POINTS_PER_CM, margins.height*POINTS_PER_CM));

			boolean pageLandscape = margins.width > margins.height;
			boolean pic0Landscape = pageSize.width > pageSize.height;
			// Flip when the box and image orientations differ; a square box or a square image
			// never flips. For example, a 6x7 box and an 800x600 image flip, giving pic1W 600 and
			// pic1H 800.
			boolean flipSides = (pageLandscape && pageSize.width < pageSize.height) ||(margins.width < margins.height && pic0Landscape);
			final int pic1W, pic1H;
			if (flipSides) {
				pic1W = pageSize.height;
				pic1H = pageSize.width;
			} else {
				pic1W = pageSize.width;
				pic1H = pageSize.height;
			}
			// Centimetres per pixel on each axis; the smaller one fits the whole image. Continuing
			// the example: 6/600 = 0.01 and 7/800 = 0.00875, so scale is about 0.248 and the image
			// is centred about 10.6 points in from the left.
			double xScale = margins.width / pic1W;
			double yScale = margins.height / pic1H;
			double scale;
			if (xScale < yScale) {
				scale = POINTS_PER_CM * xScale;
				g2.translate(0, (margins.height - (xScale * pic1H))*POINTS_PER_CM/2);
			} else {
				scale = POINTS_PER_CM * yScale;
				// Equal scales fill the box exactly, so no centring offset is needed.
				if (xScale > yScale) {
					g2.translate((margins.width - (yScale * pic1W))*POINTS_PER_CM/2, 0);
				}
			}
			g2.scale(scale, scale);
			// True only after a flip; shifting by pic1W brings the quarter-turned image back into
			// the box.
			if (pic1W != pageSize.width) {
				g2.translate(pic1W, 0);
				g2.rotate(Math.PI/2);
			}
			renderer.drawTile(getCurrentImage(), false, g2, 0, 0, pageSize.width, pageSize.height, null);
			return Printable.PAGE_EXISTS;
		} else {
			return Printable.NO_SUCH_PAGE;
		}
	}

	//////////////////////////////////////////////////
	// Implement Component Events
	//////////////////////////////////////////////////

	/**
	 * Paint no other content than the image.
	 */
	@Override
	public void paintContent(Graphics g) {
	}

	//////////////////////////////////////////////////
	// Implement Disposable
	//////////////////////////////////////////////////

	/**
	 * Destroys the panel on the first call only; later calls are ignored.
	 */
	@Override
	public void destroy() {
		// The first call sets the phase under the lock and falls through to the cleanup; a call
		// that sees phase 1 returns.
		if (0 == destroyPhase) {
			synchronized (this) {
				if (0 == destroyPhase) {
					destroyPhase = 1;
				}
			}
		} else if (1 == destroyPhase) {
			return;
		}
		super.destroy();
	}
	
	//////////////////////////////////////////////////
	// PageListener
	//////////////////////////////////////////////////
	
	@Override
	public void onPanelResized(Dimension panelSize) {
		// The given object is kept, not copied; print reads it, so set it first.
		pageSize = panelSize;
		super.onPanelResized(panelSize);
	}

	/**
	 * The list is made on first use; a listener added twice is notified twice.
	 */
	public void addPageListener(PageListener listener) {
		if (null == listeners) {
			listeners = new LinkedList();
		}
		listeners.add(listener);
	}

	/**
	 * could lead to concurrency problems if called from notifyPageListeners()
	 */
	public void removePageListener(PageListener listener) {
		if (null != listeners) {
			listeners.remove(listener);
		}
	}

	private void notifyPageListeners(ImageSlot slot) {
		if (null != listeners) {
			for (Iterator it=listeners.iterator(); it.hasNext(); ) {
				((PageListener) it.next()).onImageReady(this, slot);
			}
		}
	}
}
