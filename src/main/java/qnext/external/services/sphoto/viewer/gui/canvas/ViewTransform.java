/*
 * Maps between the host component's screen pixels and image units, where one unit is the longer
 * side of the image bounds held by ImageMetrics. A ZoomState holds the zoom factor (scale), the
 * derived pixels per unit (mode) and the offset of the visible top-left corner in units. setZoom,
 * or getContentSize, derives mode from the resolution that fits the image in the component. Every
 * conversion multiplies or divides by mode, so mode must be positive first. getState and setState
 * pass states through clone().
 */
package qnext.external.services.sphoto.viewer.gui.canvas;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.image.ImageGeometry;
import qnext.external.services.sphoto.common.gui.BasePhotoPanel;
import qnext.external.services.sphoto.viewer.gui.ImageMetrics;

/** Transform class defining a bidirectional mapping from screen to image pixels. */
public class ViewTransform implements Disposable
{
    // member variables
    private ZoomState state = new ZoomState();
    private ZoomListener listener;
    private BasePhotoPanel host;
    private ImageMetrics metrics;
    
    public ViewTransform(BasePhotoPanel host)
    {
        this.host = host;
        // Metrics are read once, here. Their width and height stay -1 until
        // ImageMetrics.loadConfig succeeds.
        metrics = host.getViewState();
    } // ViewTransform

    public void setZoom(double zoom)
    {
    	// The listener receives the live state object, not a clone, after mode has been
    	// recomputed.
    	state.scale = zoom;
    	updateScale();
    	if (null != listener)
    		listener.onZoomChanged(state);
    } // setZoom

    public void setListener(ZoomListener zoomListener)
    {
    	listener = zoomListener;
    }
    
    protected void updateScale()
    {
    	// Example: a fit resolution of 400 with zoom 1.5 gives a mode of 600 pixels per unit; zoom
    	// 1 keeps the fit value.
    	int fitScale = ImageGeometry.resolutionFor(host.getComponent().getWidth(), host.getComponent().getHeight(), metrics.getWidth(), metrics.getHeight());
    	state.mode = (int)Math.round(fitScale * state.scale);
    } // updateScale
    
    protected int scaleToPixels(double units)
    {
        // Rounds to whole pixels, e.g. 0.75 units at mode 400 gives 300.
        return (int)Math.round(units * state.mode);
    } // scaleToPixels

    /** The x position of the right border of the visible image in image pixels. */
    public double getViewEndX() 
    {
        return state.offsetX + getViewWidth();
    }

    /** The y position of the bottom border of the visible image in image pixels. */
    public double getViewEndY() 
    {
        return state.offsetY + getViewHeight();
    }
    
    /**
     * Visible extent in units: an 800-pixel-wide component at mode 400 shows 2.0 units.
     */
    public double getViewWidth() {return((double)host.getComponent().getWidth())/state.mode;}
    public double getViewHeight() {return((double)host.getComponent().getHeight())/state.mode;}

    public double toImageX(int pixel)
    {
        double endX = getViewEndX();
        int width = host.getComponent().getWidth();
        // endX minus offsetX is the view width, so this returns offsetX plus pixel/mode. With
        // offset 0.25, width 800, mode 400 and pixel 200 it gives 0.75. A component of zero width
        // returns the offset.
        return (0 < width) ? state.offsetX + (endX - state.offsetX) * (pixel / (double)width) : state.offsetX;
    }

    public double toImageY(int pixel)
    {
        double endY = getViewEndY();
        int height = host.getComponent().getHeight();
        // Same mapping as toImageX, on the vertical axis.
        return (0 < height) ? state.offsetY + ((endY - state.offsetY) * (pixel / (double)height)) : state.offsetY;
    }
    
    public double toImageUnits(double delta)
    {
        return delta / state.mode;
    } // toImageUnits
    
    public Rectangle getViewBounds() 
    {
        Rectangle rect = new Rectangle();
        // The image bounds start at 0,0 and their longer side is 1, so at mode 400 a 4:3 image
        // becomes a 400 by 300 rectangle.
        Rectangle2D.Double bounds = metrics.getBounds();
        rect.x = scaleToPixels(bounds.x);
        rect.y = scaleToPixels(bounds.y);
        rect.width = scaleToPixels(bounds.width);
        rect.height = scaleToPixels(bounds.height);
        return rect;
    } // getViewBounds
    
    public int toViewX(int width)
    {
    	// Takes the argument as a pixel distance from the view's left edge and adds the offset.
    	// 100 pixels at mode 400 with offsetX 0.25 gives 0.5 units, which is 200 pixels.
    	return scaleToPixels(toImageUnits(width) + state.offsetX);
    } // toViewX
    
    public int toViewY(int height)
    {
    	return scaleToPixels(toImageUnits(height) + state.offsetY);
    } // toViewY
    
    // ------------------- getters and setters   // 
    public double getOffsetX() {return state.offsetX;}
    public double getOffsetY() {return state.offsetY;}
    public void setOffsetX(double x) {state.offsetX = x;}
    public void setOffsetY(double y) {state.offsetY = y;}
    public double getFitWidth() {return state.getScale();} 
    
    public int getContentSize() 
    {
    	int value = state.getMode();
    	// A mode that is not positive means the scale has not been derived yet, so it is computed
    	// here when needed.
    	if (value <= 0) {
    		updateScale();
    		value = state.getMode();
    	} // if
    	
        return value;
    } // getContentSize
    
    public void setState(ZoomState newState)
    {
        ZoomState state = null;
        
        try
        {
            // Stores the result of clone(), not the caller's object. If cloning throws, the stored
            // state becomes null.
            state = (ZoomState)newState.clone();
        }
        catch(CloneNotSupportedException ex)
        {
            ex.printStackTrace();
        }
        
        this.state = state;
    } // setState
    
    public ZoomState getState()
    {
        ZoomState state = null;
        
        try
        {
            // Hands out a clone rather than the live state, or null if cloning throws.
            state = (ZoomState)this.state.clone();
        }
        catch(CloneNotSupportedException ex)
        {
            ex.printStackTrace();
        }
        
        return state;
    } // getState
    
	public void destroy()
	{
		// Disposes the state and clears every reference, so no other method may be called after
		// destroy.
		Disposer.dispose(state);
		
		state = null;
		host = null;
		metrics = null;
	}
} // ViewTransform
