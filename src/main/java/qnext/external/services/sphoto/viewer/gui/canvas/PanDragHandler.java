package qnext.external.services.sphoto.viewer.gui.canvas;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.sphoto.common.PhotoSettings;
import qnext.external.services.sphoto.common.gui.BasePhotoPanel;
import qnext.external.services.sphoto.common.gui.DoubleRect;

/** Handles dragging of an image in a viewer window. */
class PanDragHandler extends PanFling implements PointerHandler
{
	/**
	 * Offset in screen pixels, added to the view bounds in buildViewState and subtracted again
	 * before zooming.
	 */
	private Point dragOffset = new Point();
	private Robot robot;
	private boolean dragging;
	private ZoomController tools;
    private BasePhotoPanel host;
	private static final boolean USE_ROBOT = false; 
	
	public PanDragHandler(BasePhotoPanel host, ZoomController tools)
	{
		super(1);
		
		this.tools = tools;
        this.host = host;
	} // PanDragHandler
	
	@Override
	public void destroy()
	{
	    host = null;
	    dragOffset = null;
	    robot = null;
	    super.destroy();
	} // destroy
	
	private boolean isInsideImage(int x, int y)
	{
		DoubleRect bounds = buildViewState();
	    double left = bounds.getX1();
	    double top = bounds.getY1();
	    double right = bounds.getX2(); 
	    double bottom = bounds.getY2();
	     
		// Half-open test: the left and top edges count as inside, the right and bottom edges do
		// not.
		return x >= left && x < right && y >= top && y < bottom; 
	} // isInsideImage

	public synchronized boolean onPress(int x, int y)
	{
		boolean allow = false;
		
		// A drag starts only when zooming by SQRT_2 is allowed and the press lands inside the
		// offset image. Otherwise dragging stays false.
		if (true == tools.isZoomAllowed(ZoomController.SQRT_2) && 
			true == isInsideImage(x, y))
		{
			dragging = true;
			moveTo(x, y);			
			setCorner(x, y); 
			allow = true;
		}
		return allow;
	} // onPress
	
	public synchronized boolean onDrag(int x, int y)
	{
		boolean handled = false;
		if (true == dragging)
		{
			// computes the maxiaml possible viewable area corresponding to the image area.
			recenterView(x, y, tools.getZoomModel().getViewBounds());

			// After recentering, the drag rectangle is shifted back by the drag offset into view
			// coordinates before zooming.
			Rectangle rect = rectangle.toRectangle();
			rect.x -= dragOffset.x;
			rect.y -= dragOffset.y;  
			tools.zoomToRect(rect);
			
			// The drag ends after one zoom step, so further drag events are ignored until the next
			// press.
			endDrag();
			handled = true;
		}
		return handled;
	} // onDrag
	
	public synchronized boolean onRelease(int x, int y)
	{
		if (true == isDragging())
		{
		    host.getComponent().repaint();
		}
		
		// Always ends the drag and reports the event handled. A release during a drag repaints
		// twice, here and in endDrag.
		endDrag();
		return true;
	} // onRelease
	
	protected void endDrag()
	{
		dragging = false;
		setPaused(false);
		// Collapses the drag rectangle to a zero-size rectangle at the origin and unpauses.
		rectangle.setP1(0, 0);
		rectangle.setP2(0, 0); 
		host.getComponent().repaint();
	} // endDrag
	
    /** Compute the current image view parameters. */
    protected DoubleRect buildViewState()
    {
        DoubleRect adjustedRect = new DoubleRect();
        Rectangle rectView = tools.getZoomModel().getViewBounds();
        adjustedRect.setP1(rectView.x + dragOffset.x, rectView.y + dragOffset.y);
        adjustedRect.setWidth(rectView.width);
        adjustedRect.setHeight(rectView.height);
        return adjustedRect;
    } // buildViewState
        	
	public synchronized boolean onMove(int x, int y)
	{
		// Updates only during a drag and inside the image. The return value tells the caller
		// whether the move was consumed.
		if (true == dragging)
		{
			// only allow motion inside the image.
			if (true == isInsideImage(x, y))
			{
				// translate the view state by the drag rectangle's origin.
				host.getAspectRatio();
                DoubleRect rect = buildViewState();			
				int oldX = (int)rectangle.getX1();
				int oldY = (int)rectangle.getY1();
				ViewTransform model = tools.getZoomModel();
				rect.translate(-model.toViewX(oldX), -model.toViewY(oldY));
			    // Moves the far corner of the drag rectangle to the pointer and pauses while the
			    // drag is in progress.
			    setCorner(x, y);
				setPaused(true);			
				host.getComponent().repaint();
			}
		}
		
		return dragging;
	} // onMove

	public boolean isDragging()
	{
		return dragging;
	} // isDragging

    /** Set an offset for dragging the image.
     * @param x offset of image in screen pixels in the x dimension
     * @param y offset of image in screen pixels in the y dimension */
	public synchronized void setDragOffset(int x, int y)
	{
		dragOffset.x = x;
		dragOffset.y  = y;
	} // setDragOffset
	
	/** Recenter the view rectangle.  the proper aspect ratio will be applied based on the bounds
	 * of the viewing rectangle.
     * @param view Rectangle in screen pixels, holding the rectangle in which the image is
     *          displayed. */
	protected void recenterView(int x, int y, Rectangle view)
	{
		// A view height of 0 makes this ratio infinite.
		final double aspectRatio = view.width / (double)view.height;
		// Locked so the four reads and the two writes of the rectangle are not interleaved with
		// other holders of this lock.
		synchronized(rectangle)
		{
        	double left = rectangle.getMinX();
        	double top = rectangle.getMinY();
        	double width = rectangle.getWidth();
        	double height = rectangle.getHeight();
        	double rectAspectRatio = width / height;
        	
        	if (null != PhotoSettings.startPhoto)
        	{
                DebugLog.printToNamedStreamDefault(PhotoSettings.startPhoto, "Rect In: " +
                        "(" + left + ", " + top + ", " + width + ", " + height + ")");
        	} // if 
        	
        	double newWidth = width;
        	double newHeight = height; 
        	// Widens or heightens the rectangle to match the view ratio, keeping it centered. A
        	// 800x400 view (ratio 2) with a 100x100 rectangle at (50, 50) widens it to 200, moves
        	// left to 0, and gives (0, 50)-(200, 150).
        	if (rectAspectRatio < aspectRatio)
        	{
        		double previousWidth = width;
        		// The aspect ratio of the rectangle is less then the aspect ratio of the 
        		// view, so height is the fixed dimension.
        		newWidth = height * aspectRatio;
        		// shift left so the new region is centered on the old.
        		left = left - ((newWidth - previousWidth) / 2);
        	} // if
        	else
        	{
        		double previousHeight = height;
        		// The aspect ratio of the rectangle is greater then the aspect ratio of the
        		// view, so width is the fixed dimension. 
        		newHeight = width / aspectRatio;
        		top = top - ((newHeight - previousHeight) / 2);
        	} // else
        	
        	if (null != PhotoSettings.startPhoto)
        	{
                DebugLog.printToNamedStreamDefault(PhotoSettings.startPhoto, "Rect New: " +
                        "(" + left + ", " + top + ", " + newWidth + ", " + newHeight + ")");
        	} // if

        	// Origin and corner are set together while still holding the rectangle lock.
        	setOrigin(left, top);
        	setCorner(left + newWidth, top + newHeight);
        } // synchronized block
	} // recenterView
}
