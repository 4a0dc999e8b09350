package qnext.external.services.sphoto.common.imaging;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.Diagnostics;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.image.FrameRequest;
import qnext.external.services.lib.image.ImageGeometry;
import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.ImageProvider;
import qnext.external.services.lib.image.TilePaintBuffer;
import qnext.external.services.lib.image.ImageTransforms;
import qnext.external.services.lib.image.PaintableImage;
import qnext.external.services.lib.image.PyramidParams;
import qnext.external.services.lib.image.PyramidTileGrid;
import qnext.external.services.lib.image.TileId;
import qnext.external.services.sphoto.common.PhotoSettings;
import qnext.external.services.sphoto.common.tiles.BinaryTileBase;
import qnext.external.services.sphoto.common.tiles.ImageRectUniTile;
import qnext.external.services.sphoto.viewer.gui.ImageMetrics;
import qnext.external.services.sphoto.viewer.gui.canvas.PanTool;

/**
 * Implementation of the tile pyramid, responsible for managing a TilePaintBuffer
 * that doesn't fit in memory. When the dimensions of the requested frame
 * rectangle have changed, the ImageBuffer bitmap is transformed to fit the new
 * size and layer suitable for the new screen resolution.
 * 
 */
public class ImageBuffer implements ImageProvider, Disposable, PhotoSettings {

	/**
	 * Debug flags are read once, when the class loads.
	 */
	public final static boolean printTileMetaData = DebugLog.getBoolean(
			"PrintImageBufferTileMetaData", false);

	/*
	 * Interpolation options for pasted tile content.
	 */
	private static final int photoInterpolationType = DebugLog.getInt(
	        "PhotoInterpolationType", 0);
	private static final double photoInterpolationThreshold = DebugLog
	        .getDouble("PhotoInterpolationThreashold", 1.1);

	/** Operation returned status. */
	public static final int RESULT_OK = 0;

	/** Generic error. */
	public static final int RESULT_ERROR = 1;

	/** Transformation failed. */
	public static final int RESULT_TRANSFORM_FAILED = 2;

	/** No image (tile). */
	public static final int RESULT_NO_IMAGE = 3;

	/** The pyramid of tiles/frames we are representing. */
	private ImagePyramid pyramid;

	/** Calculates dimensions for a layered tile/frame pyramid. */
	private PyramidParams layerCalculator;

	/** Map to track supplied Tile Id's. */
	private PyramidTileGrid tileBuffer;

	/**
	 * The maximum layer that occurs in the pyramid.
	 */
	private byte maxLayer = 0;

	/**
	 * The current layer being displayed.
	 */
	private byte currentLayer = -1;

	/**
	 * Supplies the rotation and bounds used by toRotatedRegion.
	 */
	private ImageMetrics viewport;

	/**
	 * The image buffer; null after destroy().
	 */
	private PaintableImage tileTransform;

	/** Have we rendered anyhting (maybe transformed buffer yet)? */
	private boolean initialized = false;

	/** The aspect ratio of the image we present in this buffer. */
	private double zoom;

	/** Actual buffer image width last time we transformed or created it. */
	private int bufferWidth;

	/** Actual buffer image height last time we transformed or created it. */
	private int bufferHeight;

	/**
	 * The region we last intsalled to this image buffer. This is NOT
	 * necessarily in sync with the tile transform.
	 */
	private FrameRequest bufferRegion;

	/** Should we always go all out and update the buffer? */
	private boolean forced;

	/**
	 * Callback associated with this buffer.
	 */
	protected ImageRectUniTile callback;

    /**
     * Returns the image buffer for painting directly to GUI objects.
     * 
     * @return image buffer
     */
    public PaintableImage getPaintable() {
        // Null after destroy().
        return tileTransform;
    }

	/**
	 * Must initialize or transform buffer before use!
	 */
	public ImageBuffer(ImageMetrics viewport, ImagePyramid pyramid, AffineTransform imageTransform) {
		this.viewport = viewport;
		this.pyramid = pyramid;
		// Layer maths and the tile grid both come from the same pyramid, so pasted tiles and layer
		// changes share one geometry.
		layerCalculator = pyramid.getParams();
		tileBuffer = new PyramidTileGrid(pyramid);
		zoom = pyramid.getAspectRatio();
		tileTransform = new TilePaintBuffer( imageTransform, zoom );
		((TilePaintBuffer)tileTransform).setInterpolation(photoInterpolationType, photoInterpolationThreshold);
	}

	/**
	 * Allows us to force tile paint regardless of buffer state.
	 */
	public void setForced(boolean forced) {
		this.forced = forced;
	}

	/***************************************************************************
	 * Paste tile image into buffer.
	 */
	public synchronized int pasteTile(BinaryTileBase tile) {
		// Pastes are serialized on this instance.
		return pasteTileAndRecord(tile);
	}

   /***************************************************************************
     * Paste tile image into buffer and record the posting.
     * 
     * @param tile
     *            binary tile data
     * @return paste operation result code
     */
    private int pasteTileAndRecord(BinaryTileBase tile) {
        TileId tileId = tile.getTileId();
        int result = doPasteTile(tile);
        if (RESULT_OK == result) {
            // Ensure that any preceding pyramid layers tiles are cleaned up
            tileBuffer.refreshTile(tileId);
            if( true ==printTileMetaData)
                tileBuffer.printGrid();
        }
        return result;
    }

	public Collection filterTiles(Collection allFrontiers, Collection newFrontier) {
		return tileBuffer.computeFrontier(allFrontiers, newFrontier);
	}
	
	public byte getCurrentLayer() {
		return currentLayer;
	}

    /***************************************************************************
     * Paste tile image into buffer.
     * 
     * @param tile
     *            binary tile data
     * @return paste operation result code
     */
    private int doPasteTile(BinaryTileBase tile) {
        // Returns RESULT_NO_IMAGE when there is no data or image, and RESULT_ERROR on an
        // exception. imageData is destroyed in every case.
        TileId tileId = tile.getTileId();
        int result = RESULT_OK;
        String strLog = null;
        if (true == printImprovingTiles)
            strLog = "pasteTile: " + tileId;

        boolean pastedIntoBuffer = false;
        byte targetLayerIndex = tileId.getLayer();
        // A tile above maxLayer is only logged; the paste still goes ahead.
        if (maxLayer < targetLayerIndex) {
            DebugLog
                    .log("ImageBuffer.pasteTileIntoImage cannot paste tile into layer higher than max pyramid layer.");
        }

        qnext.external.services.lib.image.ImageBuffer imageData = null;
        BufferedImage image = null;
        try {
            imageData = tile.getDataBuffer();
            if( null == imageData ) {
                result = RESULT_NO_IMAGE;
                return result;
            }
            image = imageData.toBufferedImage();
            if( null == image ) {
                result = RESULT_NO_IMAGE;
                return result;
            }

            int tileWidth = image.getWidth(null);
            int tileHeight = image.getHeight(null);

            // draw a rim around each tile with colour based on the layer
            if (viewSolidTiles) {
                Graphics g = null;
                try {
                    g = image.getGraphics();
                    // Layer 0 gives pure red (255,0,0); each layer step moves 63 from red to
                    // green, so layer 4 gives (3,252,0).
                    int shade = 255 / 4;
                    g.setColor(new Color(255 - Math.min(tileId.getLayer(), 4) * shade,
                            Math.min(tileId.getLayer(), 4) * shade, 0));
                    g.fillRect(0, 0, tileWidth, tileHeight);

                    g.setColor(Color.WHITE);
                    int borderCount = 4;
                    // Four nested rectangles form a 4-pixel white rim; the guard skips rings that
                    // would not fit a tiny tile.
                    for (int i = 0; i < borderCount; i++) {
                        if (i < tileWidth && i < tileHeight
                                && tileWidth - i > 0 && tileHeight - i > 0)
                            g.drawRect(i, i, tileWidth - 1 - 2 * i, tileHeight - 1 - 2 * i);
                    }

                    Font current = g.getFont();
                    g.setFont(current.deriveFont(Font.BOLD,
                            current.getSize() * 1.5f));

                    g.drawString(Integer.toString(tileId.getLayer()),
                            tileWidth / 2, tileHeight / 2);

                } catch (Exception e) {
                    e.printStackTrace();

                } finally {

                    if (null != g) {
                        g.dispose();
                        g = null;
                    }
                }
            }

			// //////////////////////////////////////////////////////////////////
			// Now paste into image buffer...
			// Check if we can paste into the base buffer. The buffer is only
            // capable of displaying the layer level specified! However the
            // pyramid can provide tiles at lower layer resolution (higher
			// number) when tiles from the current layer are missing...
			if (currentLayer > targetLayerIndex) {
				// This branch handles a tile whose layer number is below the current layer. It is
				// split into the current-layer child tiles it covers, and each child is pasted
				// only where isBetterTileAt allows.
				if (null != Diagnostics.traceTarget) {
					DebugLog.trace(Diagnostics.traceTarget, "pasteTile: targetLayerIndex="
							+ targetLayerIndex + "; Pyramid: "
							+ pyramid.toString());
				}

				// Tile pre-improved: target is the next layer down
				Collection childFrames = layerCalculator.getChildTiles(tileId,
						currentLayer);
				// Find the lowest and highest child tiles to size the sub-tile grid
				TileId tileMin = TileId.of((byte) 0, (byte) 127, (byte) 127);
				// The min and max start at the opposite byte extremes so that the first child
				// replaces both.
				TileId tileMax = TileId.of((byte) 0, (byte) -128, (byte) -128);
                for (Iterator j = childFrames.iterator(); j.hasNext();) {
                    TileId i = (TileId) j.next(); // Map to drawn tile
                    if (i.getTileX() < tileMin.getTileX() || i.getTileY() < tileMin.getTileY())
                        tileMin = i;
                    if (i.getTileX() > tileMax.getTileX() || i.getTileY() > tileMax.getTileY())
                        tileMax = i;
                }
                byte tileXMin = tileMin.getTileX();
                byte tileYMin = tileMin.getTileY();

                // Example: children (4,6), (5,6), (4,7) and (5,7) give a 2x2 sub-tile grid.
                int subTilesX = tileMax.getTileX() - tileXMin + 1;
                int subTilesY = tileMax.getTileY() - tileYMin + 1;

				// Example: a 256-pixel wide tile split over 2 sub-tiles gives 128.0 pixels each.
				double subWidth = (double) tileWidth / (double) subTilesX;
				double subHeight = (double) tileHeight / (double) subTilesY;
				TileId i;
				byte subTileX;
				byte subTileY;
				Rectangle2D sourceFrame;
				int transformedX;
                int transformedY;
                
				for (Iterator j = childFrames.iterator(); j.hasNext();) {
					i = (TileId) j.next(); // Map to drawn tile
					subTileX = i.getTileX();
					subTileY = i.getTileY();

					if (true == tileBuffer.isBetterTileAt(tileId, subTileY,
							subTileX)) {

						// Calculate the area in the tile we are substituting
						// for
						sourceFrame = tileRectangle(i);

						// Offset of the child within the grid, scaled to sub-tile pixels. Child
						// (5,7) with min (4,6) gives (1,1), which becomes (128,128).
						transformedX = subTileX - tileXMin;
						transformedY = subTileY - tileYMin;
						transformedX = (int) Math.round(subWidth * transformedX);
						transformedY = (int) Math
								.round(subHeight * transformedY);

						if (true == printImprovingTiles)
							DebugLog.log("improve sub-tile posX: " + transformedX
									+ " posY: " + transformedY);

						tileTransform.drawImageRegion(image, (int) sourceFrame
								.getX(), (int) sourceFrame.getY(),
								(int) sourceFrame.getX()
										+ (int) sourceFrame.getWidth(),
								(int) sourceFrame.getY()
										+ (int) sourceFrame.getHeight(),
								transformedX, transformedY, transformedX
										+ (int) subWidth, transformedY
										+ (int) subHeight);
						pastedIntoBuffer = true;
					}
				}
			} else {
				if (null != Diagnostics.traceTarget) {
					DebugLog.trace(Diagnostics.traceTarget, "pasteTile: targetLayerIndex="
							+ targetLayerIndex + "; Pyramid: "
							+ pyramid.toString());
				}

				if (true == printImprovingTiles)
					DebugLog.log("improve tile");

				// tile at the current layer or below: just paste...
				Rectangle2D tileFrame = tileRectangle(tileId);
				tileTransform.drawImageScaled(image, (int) tileFrame.getX(),
						(int) tileFrame.getY(), (int) tileFrame.getWidth(),
						(int) tileFrame.getHeight());
				pastedIntoBuffer = true;
			}

		} catch (Exception ioe) {
			ioe.printStackTrace();
			// Keeps a more specific code already set; only an unset result becomes RESULT_ERROR.
			if (RESULT_OK == result) {
				result = RESULT_ERROR;
			}
		} finally {
			if (RESULT_OK != result)
				DebugLog.log("PasteTile failed with:" + result,
						DebugLog.LogLevel.ERROR, false);
			// The early NO_IMAGE returns also run this block, so they are logged and imageData is
			// still released.
			if (null != imageData)
				imageData.destroy();
			imageData = null;
			image = null;

			if (true == printImprovingTiles)
				DebugLog.log(strLog);
		}

		return result;
	}
	/**
	 * Checks what size & layer we need to resize to based on the supplied
	 * region and transforms the buffer accordingly. If ImageBuffer is not
	 * initialized then will display the new image size and layer.
	 * 
	 * @param bufferTarget
	 *            the region to prepare the buffer for
	 * 
	 * @return RESULT_OK or something else if the buffer could not be resized
	 */
	private int resizeBuffer(FrameRequest bufferTarget) {

		Rectangle2D.Double bufferSource = bufferTarget.getRegion();
		int bufferZoom = bufferTarget.getZoom();

		// What level (inverse resolution multiplier) is requested at this zoom
		// level?
		byte layerIndexNew = computeLayer(bufferTarget);

		// Example: a region 0.5 wide at zoom 2000 needs a buffer 1000 pixels wide.
		int bufferWidthNew = (int) Math.round(bufferSource.getWidth()
				* bufferZoom);
		int bufferHeightNew = (int) Math.round(bufferSource.getHeight()
				* bufferZoom);
		boolean resizeBufferResult = true;
		if (null != Diagnostics.traceTarget) {
			DebugLog.trace(Diagnostics.traceTarget,
					"Before ImageBuffer.transformImageBuffer: LayerCur="
							+ currentLayer + "; LayerNew=" + layerIndexNew
							+ "; Init=" + initialized + "; ResizeTo="
							+ bufferWidthNew + "x" + bufferHeightNew
							+ "; FreeMem=" + Disposer.getFreeMemoryMB() + " MB");
		}
		// Transform existing image to match current view request, or create
        // new image if not yet initialized.
		if (true == initialized) {
			// Ratio of the new zoom to the zoom of the previous buffer region.
			double ratio = (double) bufferZoom / (double) bufferRegion.getZoom();

			// The panning shift is the difference between the origins of the
            // previous buffer region and the new one.
			double dX = (bufferSource.getX() - bufferRegion.getRegion().getX());
			double dY = (bufferSource.getY() - bufferRegion.getRegion().getY());
			// The shift is negated and converted to new-zoom pixels. Example: the origin moves
			// 0.01 right at zoom 2000, so dX = -20 and the content moves 20 pixels left.
			dX = -dX * bufferZoom;
			dY = -dY * bufferZoom;

			AffineTransform pixelTransformation = new AffineTransform();
			// Translate-then-scale means old pixels are scaled by ratio first and then shifted by
			// dX/dY in new pixels.
			pixelTransformation.translate(dX, dY);
			pixelTransformation.scale(ratio, ratio);

			resizeBufferResult = tileTransform.transform(bufferWidthNew,
					bufferHeightNew, pixelTransformation);
			// On failure setTile, the grid bookkeeping and currentLayer all keep their old values.
			if (false == resizeBufferResult)
				return RESULT_TRANSFORM_FAILED;

		} else {
			// On the first call there is no old content to carry over, so the buffer is only
			// sized.
			tileTransform.setOffset(bufferWidthNew, bufferHeightNew);
			initialized = true;
		}

		tileTransform.setTile( bufferTarget );
		
		// Remember these for next time!
		bufferWidth = bufferWidthNew;
		bufferHeight = bufferHeightNew;

		// /////////////////////////////////////////////////////////
		// Remember what tiles we have posted for this layer and what we
		// don't have posted yet. Clear the rest.
		tileBuffer.changeLevel(layerIndexNew);

		// At this point clear anything that is not view at the new layer from
        // the cache!
		if (null != bufferRegion) {
			// Shrinks the previous region by one tile of the new layer on every side; only tiles
			// inside it are kept. The aspect ratio's sign picks whether tile height or tile width
			// is scaled by it.
			double layerTileWidth = layerCalculator
					.getTileWidthRatio(layerIndexNew);
			double layerTileHeight = layerCalculator
					.getTileHeightRatio(layerIndexNew);
			if (zoom < 0)
				layerTileHeight *= zoom;
			else
				layerTileWidth *= zoom;

			// to=true applies the inverse viewport rotation.
			Rectangle2D.Double rectBuf = toRotatedRegion(true,
					bufferRegion.getRegion());
			Rectangle2D.Double rect = new Rectangle2D.Double ( rectBuf.x + layerTileWidth, rectBuf.y + layerTileHeight, 
																rectBuf.width - layerTileWidth * 2, rectBuf.height - layerTileHeight * 2 );

			Collection visibleFrames;
			// A region narrower than two tiles has a negative size and yields an empty list, so
			// retainOnly keeps nothing.
			if (!(rect.getWidth() < 0) && !(rect.getHeight() < 0))
				visibleFrames = pyramid.getTilesForRect(rect, layerIndexNew).getTileIds();
			else
				visibleFrames = new Vector();

			tileBuffer.retainOnly(visibleFrames);

			// In the case where we are still displaying at the same layer but
            // have scaled the image significantly, we delete the previous
            // layer in addition.
			if (currentLayer == layerIndexNew
					&& bufferRegion.getZoom() < bufferZoom) {
				tileBuffer.dropLevel(currentLayer);
			}
		}
		// Updated only on success; doPasteTile uses it to choose between sub-tile and whole-tile
		// pasting.
		currentLayer = layerIndexNew;

		if (null != Diagnostics.traceTarget) {
			DebugLog.trace(Diagnostics.traceTarget, "After resize: Layer=" + currentLayer
					+ "; FreeMem=" + Disposer.getFreeMemoryMB() + " MB");
		}
		return RESULT_OK;
	}

	/**
	 * Sets the maximum level for this image (buffer).
	 * 
	 * @param maxLayer
	 *            max level of the pyramid
	 */
	public void setMaxLayer(byte maxLayer) {
		// Read only by doPasteTile, where exceeding it is logged but not refused.
		this.maxLayer = maxLayer;
	}

	/***************************************************************************
	 * Deallocate resources held by this buffer.
	 */
	public void destroy() {
		// Fields are nulled, so the buffer cannot be used after this.
		Disposer.destroyAll(new Object[] { tileTransform, tileBuffer });
		tileTransform = null;
		tileBuffer = null;
		layerCalculator = null;
	}

	/**
	 * Rotates the supplied region according to the rotation of the viewport.
	 */
	public Rectangle2D.Double toRotatedRegion(boolean to, Rectangle2D.Double frame) {
		return rotateRegion(to, frame, viewport);
	}

	/**
	 * Transform the supplied rectangle in a way that accounts for the
	 * rotation angle of the given metrics; when to is true the angle is
	 * inverted.
	 */
	public static Rectangle2D.Double rotateRegion(boolean to, Rectangle2D.Double frame,
			ImageMetrics metrics) {
		int rotation = metrics.getRotation();
		// Example: a rotation of 90 becomes 270, so to=true undoes to=false. A rotation of 0
		// becomes 360.
		if (true == to)
			rotation = 360 - rotation;
		return ImageTransforms.transformRegion(ImageTransforms.createRotation(rotation, true,
				metrics.getBounds().width, metrics.getBounds().height, metrics.getWidth(),
				metrics.getHeight()), frame);
	}

	/**
	 * Using the current zoom level return the level to use.
	 */
	public byte computeLayer(FrameRequest region) {
		int bufferZoom = region.getZoom();
		// Clamped so the level never exceeds the pyramid's top level.
		return (byte) Math.min(layerCalculator.findLevelByRatio(bufferZoom, zoom), pyramid.getTopLevel());
	}

	/**
	 * The maximum viewable layer size in regards to the pyramid/
	 */
	private int computeLayerLimit(FrameRequest region) {
		int bufferZoom = region.getZoom();
		byte layerIndexNew = computeLayer(region);
		// The result becomes the request zoom in prepareBuffer, capping zoom at the pixel size of
		// the chosen level.
		return Math.min(layerCalculator.getMaxLevelSize(layerIndexNew),
				bufferZoom);
	}

	/**
	 * Forces buffer to fit requested region.
	 */
	public FrameRequest prepareBuffer(FrameRequest region) {
		Rectangle2D.Double viewRegion = region.getRegion();
		int bufferZoom = region.getZoom();

		/*
		 * To allow the user to pan without a pause in which tiles become
         * visible, we set the buffer to be larger than the view area, by a
         * border derived from the screen size.
		 */
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		// The border is one screen in image units. Example: a 1920-pixel screen at zoom 3840 gives
		// 0.5 before the SAFETY_BORDER scaling.
		double borderX = screenDim.getWidth() / bufferZoom;
		double borderY = screenDim.getHeight() / bufferZoom;
		int layerMax = computeLayerLimit(region);
		Rectangle2D.Double photoRegion = toRotatedRegion(false, ImageGeometry
                .regionForAspect(zoom));
		borderX *= PanTool.SAFETY_BORDER_X;
		borderY *= PanTool.SAFETY_BORDER_Y;
		double bufferWidth = viewRegion.getWidth() + borderX;
		double bufferHeight = viewRegion.getHeight() + borderY;
		// Make sure the region is not too big for the image.
		bufferWidth = Math.min(photoRegion.getWidth(), bufferWidth);
		bufferHeight = Math.min(photoRegion.getHeight(), bufferHeight);

		// Keep the buffer inside the image boundary.
		double bufferX = Math.max(0, viewRegion.getX() - borderX / 2);
		double bufferY = Math.max(0, viewRegion.getY() - borderY / 2);
		// The buffer width is already at most the photo width, so this keeps the right edge inside
		// the photo without going below 0.
		bufferX = Math.min(bufferX, photoRegion.getWidth()
				- bufferWidth);
		bufferY = Math.min(bufferY, photoRegion.getHeight()
				- bufferHeight);

		Rectangle2D.Double frameRect = new Rectangle2D.Double(bufferX,
				bufferY, bufferWidth, bufferHeight);

		// The request's zoom is the capped layer limit, not the caller's zoom.
		FrameRequest request = new FrameRequest(frameRect, layerMax);

		// Ask the buffer to prepare itself for a smooth transition into the
        // new image frame.
		if (RESULT_TRANSFORM_FAILED != resizeBuffer(request)
				|| forced == true) {

			// Store the buffer definition for next time: THE REGION AND
            // NOT WHAT WE PASTED INTO THE BUFFER!
			if (null == bufferRegion)
				bufferRegion = new FrameRequest();
			// A forced update records the new region even when the transform failed, so later
			// resizes measure their shift and ratio from it.
			bufferRegion.setZoom(request.getZoom());
			bufferRegion.setRegion(request.getRegion());

			if (true == printImprovingTiles)
				DebugLog.log("imageBuffer: " + this.bufferWidth + "x"
						+ this.bufferHeight + "\r\n" + "bufferRegion: "
						+ bufferRegion);

		}
		// After a failed, unforced resize this is still the previous region.
		return bufferRegion;
	}

	/**
	 * Get the region associated with this image buffer.
	 * 
	 * @return the buffer region
	 */
	public FrameRequest getBufferRegion() {
		return bufferRegion;
	}

	/**
	 * Return a rectangle representing the pixel position of a Tile of the size
	 * expected for the current buffer zoom.
	 * 
	 * @param tileId
	 *            photo tile
	 * @return tile rectangle
	 */
	private Rectangle2D tileRectangle(TileId tileId) {
		// bufferRegion must already be set by prepareBuffer. Example: a normalized width of 1.0 at
		// zoom 2000 passes 2000 pixels as the full image width.
		int zoomLevel = bufferRegion.getZoom();
		Rectangle2D.Double tileRatios = ImageGeometry
				.regionForAspect(zoom);
		int tileWidth = (int) Math.round(tileRatios.getWidth() * zoomLevel);
		int tileHeight = (int) Math.round(tileRatios.getHeight() * zoomLevel);
		return layerCalculator.getScaledTileRect(tileId, tileWidth, tileHeight);
	}

    /**
     * @return the callback
     */
    public ImageRectUniTile getCallback() {
        return callback;
    }

    /**
     * @param callback the callback to set
     */
    public void setCallback(ImageRectUniTile callback) {
        this.callback = callback;
    }
	
}
