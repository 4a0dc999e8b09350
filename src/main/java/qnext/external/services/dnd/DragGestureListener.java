package qnext.external.services.dnd;

import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputListener;

/**
 * A MouseListener for the drag gesture on a <code>JComponent</code>
 * that is tied to a <code>TransferHandler</code> capable of
 * drag and drop.
 *
 */
public class DragGestureListener implements MouseInputListener
{

    /**
     * Turns a button-1 press followed by a drag past the threshold into
     * TransferHandler.exportAsDrag.
     */
    public DragGestureListener() {
    }

    /**
     * The press event of the pending drag, or null if no drag is pending.
     */
    private MouseEvent pressEvent = null;
    
    /**
     * Set once a drag has been exported; the following mouse released
     * event is then consumed.
     */
    private boolean dragging;


   /**
    * The dragThreshold value is the magic distance in pixels
    * a drag has to go to before we start the drag. This value
    * is read from the "DnD.gestureMotionThreshold" desktop property.
    * If the property is not set ( or not set on this platform then we use
    * a "reasonable value").
    */

    private static int getDragThreshold() {
	    return readDragThreshold();
    }
    

    /**
     * Called from mousePressed to check if a drag may be initiated.
     * Returns true when the event source is not a <code>JComponent</code>
     * or when it has a <code>TransferHandler</code>.
     */
    protected boolean canDrag(MouseEvent e) 
    {
        JComponent c = getComponent(e);
        // Sources that are not JComponents pass this check. A JComponent passes only if it has a
        // TransferHandler.
        return (c == null) ? true : (c.getTransferHandler() != null);
    }


    /**
     * Return a drop action for the given mouse event. This gets
     * called on mouse press and on mouse drag. If button 1 is not down
     * we return NONE and will not drag; otherwise the modifiers are
     * converted to an ACTION value using the SourceActions of the
     * component's TransferHandler.
     */
    protected int getDropAction(MouseEvent e) {
        int mods = e.getModifiersEx();
	// Every bit of BUTTON1_DOWN_MASK must be set, so pressing another button alone yields
	// ACTION_NONE.
	if ((mods & InputEvent.BUTTON1_DOWN_MASK) != InputEvent.BUTTON1_DOWN_MASK) {
	    // Doesn't have Button1, ignore
	    return DnDConstants.ACTION_NONE;
	}
        
	JComponent c = getComponent(e);
	// The modifier keys select an action from those the handler allows as source actions.
	return convertModifiersToDropAction(mods,
				     c.getTransferHandler().getSourceActions(c));
    }

    /**
     * Control and shift together ask for a link, control for a copy, shift for a move; without
     * them the first of move, copy and link that the source supports. The result is limited to the
     * supported actions.
     */
    private static int convertModifiersToDropAction(int mods, int supportedActions) {
        int action;
        switch (mods & (InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK)) {
        case InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK:
            action = DnDConstants.ACTION_LINK;
            break;
        case InputEvent.CTRL_DOWN_MASK:
            action = DnDConstants.ACTION_COPY;
            break;
        case InputEvent.SHIFT_DOWN_MASK:
            action = DnDConstants.ACTION_MOVE;
            break;
        default:
            action = (supportedActions & DnDConstants.ACTION_MOVE) != 0 ? DnDConstants.ACTION_MOVE
                    : (supportedActions & DnDConstants.ACTION_COPY) != 0 ? DnDConstants.ACTION_COPY
                    : supportedActions & DnDConstants.ACTION_LINK;
        }
        return action & supportedActions;
    }

    public void mouseClicked(MouseEvent e) {}

    /**
     * Remembers the press as the start of a possible drag and consumes it.
     */
    public void mousePressed(MouseEvent e)
    {
        // Any earlier pending press is dropped first, so a press that cannot start a drag leaves
        // nothing pending. A qualifying press is consumed.
        pressEvent = null;
        if (canDrag(e) && (getDropAction(e) != DnDConstants.ACTION_NONE)) {
	    pressEvent = e;
	    e.consume();
        }
    }

    public void mouseReleased(MouseEvent e) 
    {
	// The release that ends an exported drag is consumed. The pending press is cleared in every
	// case.
	if (true == this.dragging) {
	    e.consume();
	    dragging = false;
	}
	pressEvent = null;
    }

    public void mouseEntered(MouseEvent e){}


    public void mouseExited(MouseEvent e){}


    
    /**
     * Starts the drag through the component's TransferHandler once the
     * mouse has moved beyond the drag threshold since the press.
     */

    public void mouseDragged(MouseEvent e) 
    {
	if (pressEvent != null) {
	    e.consume();
	    int action = getDropAction(e);
	    if (action == DnDConstants.ACTION_NONE) return;
	    // Distance is measured per axis from the press point. Example: with threshold 5, a press
	    // at (10,10) and a drag to (14,16) starts the drag because dy is 6.
	    int dx = Math.abs(e.getX() - pressEvent.getX());
	    int dy = Math.abs(e.getY() - pressEvent.getY());
	    if ((dx > getDragThreshold()) || (dy > getDragThreshold())) {
		JComponent c = getComponent(e);
		
		// The stored press is passed to the handler, not the current drag event.
		c.getTransferHandler().exportAsDrag(c, pressEvent, action);

		// Cleared so later drag events of the same gesture do not export a second time.
		pressEvent = null;
		this.dragging = true;
	    }
	}
    }


    public void mouseMoved(MouseEvent e){}


    private TransferHandler getTransferHandler(MouseEvent e) 
    {
        JComponent c = getComponent(e);
        return (c == null) ? null : c.getTransferHandler();
    }




    protected JComponent getComponent(MouseEvent e) 
    {
        Object o = e.getSource();
        return (o instanceof JComponent) ? (JComponent)o : null;
    }


    /**
     * Precedence is the awt.dnd.drag.threshold system property if it is positive, then the
     * DnD.gestureMotionThreshold desktop property, then 5. A zero or negative system value falls
     * through. Nothing is cached, so each call reads the properties again.
     */
    public static int readDragThreshold() 
    {
    /**
      * The dragThreshold value is the magic distance in pixels
      * a drag has to go to before we start the drag. This value
      * is read from the "DnD.gestureMotionThreshold" DesktopProperty.
      * If the property is not set ( or not set on this platform then we use
      * a "reasonable value").
      *
      * We attempt to read from the -Dawt.dnd.drag.threshold= property
      * if it exists first.
      */
        int dragThreshold = Integer.getInteger("awt.dnd.drag.threshold", 0).intValue();
 
        if (dragThreshold > 0) {
            return dragThreshold;
        }

        final Integer defaultDragThreshold = Integer.valueOf(5);
	Toolkit t = Toolkit.getDefaultToolkit();
	Integer itp = (Integer)
	t.getDesktopProperty("DnD.gestureMotionThreshold");
	if (itp != null) {
	    dragThreshold = itp.intValue();
	}else{
        dragThreshold = defaultDragThreshold.intValue();
    }
	return dragThreshold;
    }
}
