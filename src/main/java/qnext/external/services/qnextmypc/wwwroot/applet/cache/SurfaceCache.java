package qnext.external.services.qnextmypc.wwwroot.applet.cache;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Hashtable;

import qnext.external.services.qnextmypc.wwwroot.applet.AppletErrorException;
import qnext.external.services.qnextmypc.wwwroot.applet.data.ResourceIds;
import qnext.external.services.qnextmypc.wwwroot.applet.gui.MessageDialog;

public class SurfaceCache
{
	/**
	 * Surfaces are keyed by their id boxed as a Long, so every lookup must box the same long
	 * value.
	 */
	private Hashtable            pages = new Hashtable();
	/**
	 * Holds a surface's rectangle only after its allocation or update failed with
	 * OutOfMemoryError, so restoreSurface can retry with the same rectangle.
	 */
	private Hashtable			 bounds= new Hashtable();
	private String path = "";

	/**
	 * Cache constructor
	 */
	public SurfaceCache()
	{
		reset();
	}

	/**
	 * Reset the cache to the initial state
	 */
	protected void reset()
	{
		this.path = ".";
	}
	
	/**
	 * Reset the cache path; the cached surfaces are kept.
	 * @param backstorePath		The path to the backing store (not used).
	 */
	public void refresh( String backstorePath )
	{
		reset();
	}
	
	public void setPath( String path )
	{
		this.path = path;
	}

	public String getPath()
	{
		return this.path;		
	}

	public CachedImage getSurface( long id )
	{
		// Returns null when no surface is cached under this id.
		return (CachedImage)pages.get( new Long( id ) );
	}

	/**
	 * Add a surface to the cache
	 * @param id			Identifier for the new surface
	 * @param cfg			Description for the new surface
	 * @param caller		The component that is the caller
	 * @return INT 			1 if the image could not be allocated, else 0
	 */
	public int addSurface( long id, CacheTypes.Config cfg, Component caller )
	{
		try
		{
			CachedImage sfc = new CachedImage( path );
			// A result of 1 from configure leaves the new surface out of the map.
			if ( 1 == sfc.configure( id, cfg, caller) )
			{
				return 1;
			}
			pages.put( new Long( id ), sfc );
			return 0;
		}
		catch(OutOfMemoryError e)
		{
			MessageDialog.showDialog( null, ResourceIds.getString(13) );
			// Keeps the requested rectangle so restoreSurface can retry this id later.
			this.bounds.put(new Long( id), cfg.bounds);
			return 1;
		}
	}
	/**
	 * Add a surface that previously ran into out of memory errors
	 * @param id			Identifier for the new surface
	 * @param caller		The component that is the caller
	 * @return INT 			1 if the image could not be allocated, else 0
	 */
	public int restoreSurface( long id, Component caller)
	{
		Rectangle rect = (Rectangle)this.bounds.get(new Long(id));
		if(rect != null)
		{
			// The entry is dropped before the retry; if the retry runs out of memory again,
			// addSurface records it anew.
			this.bounds.remove(new Long(id));
			CacheTypes.Config c = new CacheTypes.Config();
			// Only a surface of KIND_TWO allocates an image, so the one that ran out of memory comes
			// back as KIND_TWO.
			c.bounds = rect;
			c.kind = CacheTypes.Config.KIND_TWO;
			return addSurface(id, c, caller);
		}
		// An id with no recorded bounds reports 0, the same as a successful restore.
		return 0;
	}
	/**
	 * Offset a rectangle by the bounds recorded for a cache page.
	 * 
	 * @param cachePageId identifier for a primary surface cache page.
	 * @param rcS    rectangle to offset.
	 * @return RECT  the offset rectangle.
	 * @exception AppletErrorException if no bounds are recorded for the cache page.
	 */
	public Rectangle translateRect( long cachePageId, Rectangle rcS )
		throws AppletErrorException
	{
		// Works on a copy so the caller's rectangle is left unchanged.
		Rectangle rcL = new Rectangle( rcS );

		// Looks at the bounds of the live cached surface. With rcS
		// (5,5,10,10) and recorded page origin (100,20), the result is (105,25,10,10).
		CachedImage page = (CachedImage)pages.get(new Long(cachePageId));
		Rectangle rcPage = (page != null) ? page.bounds : null;
		if(rcPage != null)
		{
			rcL.x += rcPage.x;
			rcL.y += rcPage.y;
		}
		else
		{
			throw new AppletErrorException( 30011 );
		}
		return rcL;
	}

	public void clear()
	{
		if( pages != null)
		{
			this.pages.clear();
			this.pages = null;
		}
	}

	/**
	 * Release a surface and remove it from the cache
	 * @param id		The surface to delete.
	 * @return INT 		1 if the surface could not be found or released, else 0.
	 */
	public int removeSurface( long id )
	{
		CachedImage target = (CachedImage)pages.get(new Long(id));
		if(target == null)
			return 1;
		// If release reports failure, the surface stays cached.
		if(target.release() == 1)
			return 1;
		pages.remove( new Long( id ) );
		return 0;
	}

	/**
	 * Update a surface in the cache
	 * @param id		The surface to update.
	 * @return INT 		1 if the surface could not be found or updated, else 0.
	 */
	public int updateSurface(long id, CacheTypes.CacheUpdate upd, Component caller)
	{
		CachedImage target = (CachedImage) pages.get(new Long(id));
		if (target == null)
			return 1;
		int rc = 0;
		try
		{
			target.update(upd, caller);
		}
		catch(OutOfMemoryError e)
		{
			MessageDialog.showDialog( null, ResourceIds.getString(13) );
			// Records the requested rectangle before the surface is dropped, so restoreSurface can
			// rebuild it at the new size.
			this.bounds.put(new Long( id), upd.bounds);
			removeSurface( id );
			rc = 1;
		}
		return rc;
	}

	/**
	 * Get boundaries for a surface
	 * @param id		Identifier for the surface
	 * @return RECT		Boundaries for the surface
	 */
	public final Rectangle getBounds(long id)
	{
		// The id must be cached; otherwise the cast value is null and this throws
		// NullPointerException.
		return ((CachedImage)pages.get(new Long(id))).bounds;
	}
}
