package qnext.external.services.sphoto.viewer.gui.canvas;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Hashtable;

import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.sphoto.viewer.gui.ViewerConstants;

/** Table of keyed cursors.  Each cursor is stored by a text key. */
class CursorTable implements ViewerConstants, Disposable
{
	private Hashtable cursors = new Hashtable();
	/**
	 * No fallback applies until setDefaultKey is called, unless a cursor is stored under
	 * Integer.MIN_VALUE.
	 */
	private int defaultKey = Integer.MIN_VALUE;
	
	/** Constructs an empty table. */
	public CursorTable()
	{
	} // CursorTable	
	
	public void setDefaultKey(int key) { defaultKey = key; }
	public int getDefaultKey() { return defaultKey; } 
	
	public void putCursor(int key, String name, Image icon)
	{
      // A null name ignores the icon and stores the system default cursor. Custom cursors always
      // have their hot spot at (8, 8).
      Cursor cursor = null;
      
	  if (null != name)
      {
         Toolkit toolkit = Toolkit.getDefaultToolkit();
         Point point = new Point();
         toolkit.getBestCursorSize(32, 32);
         point.setLocation(8, 8); // set the hot spot
         cursor = toolkit.createCustomCursor(icon, point, name);
      }
      else
      {
         cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
      }
		
	  // Keys are stored as decimal strings. Reusing a key replaces the previous cursor.
	  cursors.put(String.valueOf(key), cursor);
	} // putCursor
	
	public void removeCursor(int key) 
	{
		cursors.remove(String.valueOf(key));
	} // removeCursor
	
	/** Get a cursor from the table.  Falls back to the default key; returns null
	 * if neither key is present. */
	public Cursor getCursor(int key)
	{
		Object cursor = cursors.get(String.valueOf(key));  
		
		if (null == cursor)
			cursor = cursors.get(String.valueOf(defaultKey));
			
		if (cursor instanceof Cursor)
			return (Cursor)cursor;
		
		return null;
	} // getCursor

	public void destroy()
	{
		// After destroy, every other method throws NullPointerException.
		cursors.clear();
		cursors = null;
	} // destroy
} // CursorTable
