package qnext.external.services.qnextmypc.wwwroot.applet.cache;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * An off-screen image surface held by the cache.
 */

public class CachedImage
{
	/**
	 * Position is in parent coordinates; its size is the visible size, which may be smaller than
	 * the allocated buffer.
	 */
	public Rectangle     bounds;
	protected String path;
	protected Image		 image;
	protected Graphics   graphics;
	/**
	 * width and height are the allocated buffer size; they only ever grow, in resizeBuffer.
	 */
	protected int width;
	protected int height;
	public static final short TYPE_SIMPLE          = 1;
	public static final short TYPE_BUFFERED        = 2;

	/**
	 * CachedImage constructor
	 */
	public CachedImage()
	{
		this.bounds = new Rectangle();
		path = ".";
		graphics = null;
		image = null;
	}

	/**
	 * CachedImage constructor
	 */
	public CachedImage(String path)
	{
		this.bounds = new Rectangle();
		this.path = path;
		graphics = null;
		image = null;
	}

	/**
	 * Initialize the cacheable object with parameters provided by the caller.
	 * @param id		The surface ID.
	 * @param cfg		A configuration object for the surface.
	 * @param caller	The UI component calling this object
	 * @return INT		Initialization status
	 */
	public int configure(long id, CacheTypes.Config cfg, Component caller)
	{
		// Fields are copied, so later changes to cfg.bounds do not move this surface.
		this.bounds.x = cfg.bounds.x;
		this.bounds.y = cfg.bounds.y;
		this.bounds.width = cfg.bounds.width;
		this.bounds.height = cfg.bounds.height;
		width = this.bounds.width;
		height = this.bounds.height;

		// Only KIND_TWO gets an off-screen image; other kinds leave image and graphics null, so
		// drawImage and paintTo return 1.
		if ( cfg.kind == CacheTypes.Config.KIND_TWO )
		{
			// Component.createImage returns null when the component is not displayable, so caller
			// must be displayable here.
			image = caller.createImage(bounds.width, bounds.height);
			graphics = image.getGraphics();
		}
		return 0; // If I'm here, I was successful.
	}


	/**
	 * Dispose the graphics context of the off-screen buffer.
	 */
	public int release()
	{
		// Only the graphics context is disposed; image stays set, so paintTo still works
		// afterwards.
		if ( graphics != null )
		{
			graphics.dispose();
			graphics = null;
		}
		return 0; // If I'm here, I was successful.
	}


	/**
	 * Copy a region of an image into the off-screen buffer.
	 * @param srcImage		Image to copy from
	 * @param xSrc			The x-coordinate of the upper-left corner.
	 * @param ySrc			The y-coordinate of the upper-left corner.
	 * @param cx			The width of the region to be filled.
	 * @param cy			The height of the region to be filled.
	 * @param caller		The component that is the caller
	 * @return INT			Operation status
	 */
	public int drawImage(Image srcImage, int xSrc, int ySrc, int cx, int cy, Component caller)
	{
		if ( graphics != null )
		{
			Rectangle rc = new Rectangle( xSrc, ySrc, cx, cy );
			// The source rectangle is taken in parent coordinates. With bounds at (100,50), source
			// (110,60,20,10) lands at local (10,10,20,10).
			rc = toLocal( rc );

			graphics.setClip(rc.x, rc.y, rc.width, rc.height);
			graphics.drawImage(srcImage, rc.x, rc.y, rc.x+rc.width, rc.y+rc.height, xSrc, ySrc, xSrc+cx, ySrc+cy, null);
			// Clip is reset to the whole visible surface for later draws.
			graphics.setClip(0, 0, bounds.width, bounds.height);
			return 0;
		}
		return 1;
	}


	/**
	 * Bit blit from this image to a graphics context
	 *  @param dc			Destination graphics context
	 *  @param dstSurface	Region in the local coordinates of this object, drawn at its parent coordinates
	 *  @param srcSurface	Not used
	 *  @param caller		The component that is the caller
	 *  @param cx			The width of the surface on the dc
	 *  @param cy			The height of the surface on the dc
	 *  @return INT			Operation status
	 */
	public int paintTo(Graphics dc, Rectangle dstSurface, Rectangle srcSurface, Component caller, int cx, int cy)
	{
		if ( image == null )
		{
			return 1;
		}
		Rectangle parentSurface = toParent( dstSurface );
		// The region, mapped to parent coordinates, must lie wholly inside bounds. With bounds
		// (100,50,200,100), local (0,0,200,100) fits; local (10,0,200,100) ends at x 310 and is
		// rejected.
		if (parentSurface.x >= bounds.x && parentSurface.y >= bounds.y && parentSurface.x + parentSurface.width <= bounds.x+bounds.width && parentSurface.y + parentSurface.height <= bounds.y+bounds.height)
		{
			dc.setClip(parentSurface.x,parentSurface.y,parentSurface.width,parentSurface.height);
			dc.drawImage(image, parentSurface.x,parentSurface.y,parentSurface.x+parentSurface.width,parentSurface.y+parentSurface.height,
				dstSurface.x,dstSurface.y,dstSurface.x+dstSurface.width,dstSurface.y+dstSurface.height,null);
			// Clip is reset to the full destination size cx by cy.
			dc.setClip(0, 0, cx, cy);
		}
		else
			return 1;
		return 0;
	}


	/**
	 * Update this object with attributes and data from the updt object
	 *  @param update		The update descriptor
	 *  @param caller		The component that is the caller
	 *  @return INT			Operation status
	 */
	public int update(CacheTypes.CacheUpdate update, Component caller)
	{
		// Position changes before the resize, so it stays changed even if the resize runs out of
		// memory.
		bounds.x = update.bounds.x;
		bounds.y = update.bounds.y;
		return resizeBuffer(update.bounds.getSize(), caller);
	}


	/**
	 * Resize off-screen buffer to new width and length specified by the size argument.
	 * @param size    The new size
	 * @param caller			The component that is the caller
	 * @return INT    errorcode, always zero
	 */
	private int resizeBuffer(Dimension size, Component caller)
	{
		// Compares with the visible size, not the allocated buffer.
		if (size.width != bounds.width || size.height != bounds.height)
		{
			int cxCopy;
			int cyCopy;
			boolean bResized = false;
			// The buffer only grows; each axis copies the smaller of old capacity and new size.
			// Buffer 200x100 resized to 300x80 becomes 300x100, copying 200x80.
			if (width < size.width)
			{
				cxCopy = width;
				width = size.width;
				bResized = true;
			}
			else
				cxCopy = size.width;
			if (height < size.height)
			{
				cyCopy = height;
				height = size.height;
				bResized = true;
			}
			else
				cyCopy = size.height;
			if ( bResized )
			{
				// Copy contents to new buffer if the size has changed.
				Image newImage = caller.createImage(width, height);
				Graphics newGraphics = newImage.getGraphics();
				newGraphics.drawImage(image, 0,0,cxCopy,cyCopy,0,0,cxCopy,cyCopy, caller);
				if (graphics != null)
				{
					graphics.dispose();
					graphics=null;
				}
				image = newImage;
				graphics = newGraphics;
			}

			// The visible size changes even when the existing buffer is large enough.
			bounds.width = size.width;
			bounds.height = size.height;
		}
		return 0;
	}


	/**
	 * Map a rectangle from local to parent coordinates.
	 */
	public Rectangle toParent(Rectangle localRect)
	{
		Rectangle rcResult = new Rectangle(localRect);
		rcResult.x += bounds.x;
		rcResult.y += bounds.y;
		return rcResult;
	}


	/**
	 * Map a rectangle from parent to local coordinates.
	 * @param parentRect java.awt.Rectangle
	 */
	public Rectangle toLocal(Rectangle parentRect)
	{
		Rectangle rcResult = new Rectangle(parentRect);
		rcResult.x -= bounds.x;
		rcResult.y -= bounds.y;
		return rcResult;
	}
}
