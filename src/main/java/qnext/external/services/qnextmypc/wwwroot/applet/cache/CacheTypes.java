/*
 * Holds small value types for the surface cache. Config describes a new surface's rectangle, kind,
 * title and mode, and CacheUpdate carries a surface's new rectangle and type. Index, Bounds and
 * Stats only hold plain values.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.cache;

import java.awt.Rectangle;

public class CacheTypes
{

	public static final int MODE_NONE = 0;	
	public static final int MODE_ACTIVE = 1;	
	
	/**
	 * Configuration for a new cache surface.
	 */
	public static class Config
	{
		public static final short KIND_ONE = 1;	
		public static final short KIND_TWO = 2;	
		
		/**
		 * These fields are package-private, so classes in this package can read and set them
		 * directly without the setters.
		 */
		Rectangle      bounds;
		short          kind;
		
		public Rectangle getBounds()
		{
			return bounds;
		}
		
		// Public interface
		private String title = "No Title";
		/**
		 * Starts at 2, one of the only two values setMode accepts.
		 */
		private short mode = 2;
		
		public Config()
		{
			bounds = new Rectangle();
		}
		
		public void setTitle( String s )
		{
			// A null or empty title falls back to "No Title", so getTitle never returns null or an
			// empty string.
			if ( null == s || 0 == s.length() )
			{
				title = "No Title";
			}
			else
			{
				title = s;
			}
		}
		
		public String getTitle()
		{
			return title;
		}
		
		public short getMode()
		{
			return mode;
		}
		
		public void setMode( short i )
		{
			// For example, setMode(0) throws IllegalArgumentException and leaves mode unchanged.
			if ( 1 == i || 2 == i )
			{
				mode = i;
			}
			else
			{
				throw new IllegalArgumentException( "Invalid property value: " + i );
			}
		}
		
		public void setBounds( Rectangle r )
		{
			// Keeps the caller's rectangle object itself, so later changes to it show through
			// getBounds; null is accepted.
			bounds = r;
		}
		
		public void setKind( short i )
		{
			kind = i;
		}
	}

	/**
	 * Description of a surface update.
	 */
	public static class CacheUpdate
	{
		public static final byte KIND_PLAIN    = 0;
		public static final byte KIND_BUFFERED = 1;

		public Rectangle bounds;
		public int       type;

		public short     flags;

		public void setLabel( String s )
		{
		}

		public CacheUpdate( int id, Rectangle rc )
		{
			type = id;
			bounds = rc;
		}
	}

	public static class Index
	{
		public int index;
	}

	public static class Bounds
	{
		public Rectangle bounds;
		public Bounds()
		{
			bounds = new Rectangle();
		}
	}

	public static class Empty
	{
		Empty()
		{
		}
	}

	public static class Blank
	{
	}

	public static class Stats
	{
		public short flags = 0;
		public long  total = 0;
		public int   count = 0;

		public void setLabel( String s )
		{
		}
	}

}
