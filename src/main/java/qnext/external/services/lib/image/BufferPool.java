package qnext.external.services.lib.image;

import java.awt.Image;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Iterator;
import java.util.Vector;

/**
 * Simple buffer manager to reuse a given set of image buffers.
 */
public class BufferPool
{
	/** Debugging flag. */
	private static final boolean DEBUG = false;

	/** The list of image buffers available. */
	private Vector freeBuffers = new Vector();

	/** The list of image buffers used. */
	private Vector usedBuffers = new Vector();

	/** The singleton instance. */
	private static BufferPool instance = new BufferPool();

	/**
	 * Creates the image buffer manager.
	 */
	private BufferPool()
	{
	}

	/**
	 * Returns the singleton instance of the buffer cache.
	 */
	public static BufferPool getInstance()
	{
		// Created eagerly during class initialization, so all callers share one pool.
		return instance;
	}

	/**
	 * Gets a buffer of specified width and height. The contents of the
	 * buffer must not be used, since it may contain image data.
	 *
	 * @param width  The required buffer width.
	 * @param height The required buffer height.
	 * @return The buffer kept in the manager.
	 */
	private BufferedImage allocateBuffer(int width, int height)
	{
		// Three bytes per pixel: 640x480 needs 921,600 bytes. The int product overflows above
		// about 715 million pixels.
		final int requested = width * height * 3;

		// Starting gap: a free buffer more than 32,000,000 bytes larger than requested is never
		// chosen.
		int delta = 32000000;
		DataBuffer buff = null;

		// Try to find the closest free buffer that is large enough.
		for( Iterator it = freeBuffers.iterator(); it.hasNext(); )
		{
			final DataBuffer candBuff = (DataBuffer) it.next();

			// Compute the offset for this buffer from the requested.
			final int candDel = requested - candBuff.getSize();

			// Bigger buffer available? Try a best match.
			if( (candDel <= 0) && (Math.abs(candDel) < Math.abs(delta)) )
			{
				// Keeps the smallest free buffer that is still large enough; candDel <= 0 means it
				// fits.
				buff = candBuff;
				delta = candDel;
			}
		}

		// No buffer available?
		if( null == buff )
		{
			buff = new DataBufferByte(requested);
		}
		else
		{
			freeBuffers.remove(buff);
		}

		usedBuffers.add(buff);

		// Create the color model.
		final ColorSpace colorspace =
				ColorSpace.getInstance(ColorSpace.CS_sRGB);

		final int[] bannks = {8, 8, 8};
		// Band offsets 2, 1, 0 with a 3-byte pixel stride store blue first, the same layout as
		// TYPE_3BYTE_BGR.
		final int[] offset = {2, 1, 0};

		final ColorModel destColorModel = new ComponentColorModel(colorspace, bannks,
				false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

		// Create a static raster.
		WritableRaster raster = Raster.createInterleavedRaster(buff,
				width, height, width * 3, 3, offset, null);

		return new BufferedImage(destColorModel, raster, false, null);
	}

	/**
	 * Recycle the buffer.
	 *
	 * @param buffer The image buffer to recycle.
	 */
	public void recycleBuffer(final BufferedImage buffer)
	{
		// Moves the backing data buffer, not the image, from the used list to the free list.
		final DataBuffer raw = buffer.getRaster().getDataBuffer();

		if( usedBuffers.remove(raw) )
		{
			freeBuffers.add(raw);
		}
	}

	/**
	 * Creates a buffer image of the specified dimension.
	 *
	 * @param width  The image width.
	 * @param height The image height.
	 * @return A blank image of the required format and dimension.
	 */
	public synchronized BufferedImage createImage(final int width,
	                                              final int height)
	{
		// Every call returns a new zero-filled (black) image; the free list is not consulted.
		return new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
	}

	/**
	 * Hands the buffer back to the pool. Buffers are currently not recycled.
	 *
	 * @param buffer The image buffer to flush.
	 */
	public synchronized void flush(final Image buffer)
	{
	}
}
