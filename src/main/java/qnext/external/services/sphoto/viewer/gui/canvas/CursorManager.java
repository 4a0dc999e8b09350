/*
 * Keeps one cursor table per zoom mode, built from the viewer's expanded skin, and applies cursors
 * to the viewer's component. setMode picks the table that applyCursor reads, and applyCursor falls
 * back to that table's default key when the requested key is missing. applyDefaultCursor ignores
 * the mode and uses the zoom-max table.
 */
package qnext.external.services.sphoto.viewer.gui.canvas;

import java.awt.Cursor;

import qnext.external.services.sphoto.common.gui.BasePhotoPanel;
import qnext.external.services.sphoto.viewer.gui.expanded.ExpandedViewerSkin;

class CursorManager
{
	private BasePhotoPanel viewer;
	private ZoomMode mode = ZoomMode.PAN;
	
	// cursor cache
	private CursorTable panCursors;
	private CursorTable zoomInCursors;
	private CursorTable zoomMaxCursors;
	private CursorTable zoomOutCursors;
	private CursorTable zoomInAltCursors;
	
	// cursor cache for the current state.
	private CursorTable activeCursors;
	
	public CursorManager(BasePhotoPanel viewer)
	{
		this.viewer = viewer;
		
		// load cursors.
		ExpandedViewerSkin skin = (ExpandedViewerSkin)viewer.getSkin();
		panCursors = new CursorTable();
		zoomInCursors = new CursorTable();
		zoomOutCursors = new CursorTable();
		zoomInAltCursors = new CursorTable();
		zoomMaxCursors = new CursorTable();
		// activeCursors starts as the zoom-in table while mode starts as PAN, so applyCursor shows
		// the zoom-in cursor until setMode is called.
		activeCursors = zoomInCursors; // set the defaults. 
		
		// pan cursor
		panCursors.setDefaultKey(502);
		// The pan table is the only one with two entries. All five tables use 502 as their default
		// key, so any other key maps to the 502 entry.
		panCursors.putCursor(502, "PanReleased", skin.getPanCursorImage().getIcon().getImage());
		panCursors.putCursor(501, "PanPressed", skin.getPanPressedCursorImage().getIcon().getImage());
		
		// zoom in cursor
		zoomInCursors.setDefaultKey(502);
		zoomInCursors.putCursor(502, "zoomin", skin.getZoomInCursorImage().getIcon().getImage());
		
		zoomMaxCursors.setDefaultKey(502);
		zoomMaxCursors.putCursor(502, "zoom_max", skin.getZoomMaxCursorImage().getIcon().getImage());
		
		zoomOutCursors.setDefaultKey(502);
		zoomOutCursors.putCursor(502, "zoomout", skin.getZoomOutCursorImage().getIcon().getImage());
		
		zoomInAltCursors.setDefaultKey(502);
		zoomInAltCursors.putCursor(502, "zoomin", skin.getZoomIntoCursorImage().getIcon().getImage());
	} // CursorManager

	public void setMode(ZoomMode mode)
	{
		this.mode = mode;
		
		// A mode other than these four is still recorded, but the previous table stays active.
		if (ZoomMode.PAN == this.mode)
		{
			activeCursors = panCursors;
		} // if
		else if (ZoomMode.ZOOM_IN == this.mode)
		{
			activeCursors = zoomInCursors;
		} // else if
		else if (ZoomMode.ZOOM_OUT == this.mode)
		{
			activeCursors = zoomOutCursors;
		} // else if
		else if (ZoomMode.ZOOM_REGION == this.mode)
		{
			activeCursors = zoomInAltCursors;
		} // else if
	} // setMode
	
	public ZoomMode getMode() {return mode;}
	
	public void applyDefaultCursor()
	{
		// The zoom-max table holds only key 502, so this shows the zoom-max cursor whatever the
		// current mode.
		Cursor cursor = zoomMaxCursors.getCursor(502);
		if (null != cursor)
			viewer.getComponent().setCursor(cursor);
	} // applyDefaultCursor
	
	/** Apply the cursor with the specified key,  if the key is not in the table
	 * the default key is used. */
	public void applyCursor(int key)
	{
		// getCursor returns null only when neither the key nor the default key is present; the
		// component's cursor is then left unchanged.
		Cursor cursor = activeCursors.getCursor(key);
		if (null != cursor)
			viewer.getComponent().setCursor(cursor);
	} // applyCursor
	
	public void dispose()
	{
		// first deallocate the cursor objects.
		panCursors.destroy();
		zoomInCursors.destroy();
		zoomMaxCursors.destroy();
		zoomOutCursors.destroy();
		zoomInAltCursors.destroy();
		// The manager must not be used after dispose, because activeCursors is left pointing at
		// one of the destroyed tables.
		panCursors = null;
		zoomInCursors = null;
		zoomMaxCursors = null;
		zoomOutCursors = null;
		zoomInAltCursors = null;
	} // dispose
} // CursorManager
