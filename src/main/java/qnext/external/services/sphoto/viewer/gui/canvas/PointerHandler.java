package qnext.external.services.sphoto.viewer.gui.canvas;

/** Defines an interface for pointing devices such as a mouse. */
interface PointerHandler
{
    /** Button down event.  Coordinates are the screen coordinates. */
    public boolean onPress(int x, int y);
    
    /** Drag event. Coordinates are the screen coordinates. */
    public boolean onDrag(int x, int y);
    
    /** Drag complete. Coordinates are the screen coordinates. */
    public boolean onRelease(int x, int y);
    
    /** Mouse move event.  Coordinates are the screen coordinates. */
    public boolean onMove(int x, int y);
    
    /** Get the operation state.
     * @return true if a drag operation has been started. */
    public boolean isDragging();
} // PointerHandler
