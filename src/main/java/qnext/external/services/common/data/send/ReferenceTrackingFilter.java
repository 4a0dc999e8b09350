/*
 * Tracks send handlers wired to nodes and disconnects the filters linked to a node after the
 * garbage collector enqueues that node's phantom reference. attachNode links a handler and a
 * subtree sender in both directions, gives the handler's callback the node's duid, registers the
 * callback on the node, records the handler and passes it to the data handler. trackReference maps
 * a phantom reference of the node to its filters, and cleanupReferences drains the reference
 * queue, passing each filter to accepts. Cleanup runs when called or on Ctrl+Alt+C through an AWT
 * key post-processor; destroy disconnects every recorded handler once.
 */
package qnext.external.services.common.data.send;

import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import qnext.external.services.common.data.FilterDataHandler;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.lib.framework.filter.FilterControl;
import qnext.external.services.lib.framework.filter.FilterListener;
import qnext.external.services.lib.framework.filter.StatefulFilter;

/**
 * Keeps the send handlers attached to nodes and disconnects the filters
 * linked to a node once that node has been garbage collected.
 */

public class ReferenceTrackingFilter implements FilterListener
{
	/**
	 * Phantom reference to its collection of filters. The map also keeps each reference object
	 * reachable, which it must be for the collector to enqueue it.
	 */
	private Map referenceMap;

	private ReferenceQueue referenceQueue;

	protected Vector nodes = new Vector();
    
    private KeyEventPostProcessor keyProcessor;

    /**
     * 0 while live, 1 once destroyed.
     */
    private int state;
    
    public ReferenceTrackingFilter()
    {
        referenceMap = new HashMap();
        referenceQueue = new ReferenceQueue();
        state = 0;
    }

    protected void attachNode(DataTreeNode node, SendHandler handler,
    		SubTreeSender subTree, FilterDataHandler dataHandler)
    {
    	// Each side is given the other's endpoint: the handler gets the subtree's callbacks, and
    	// the subtree gets the handler's update listener.
    	handler.setListInterface(subTree.getCallbacks());
        subTree.setListeners(handler.getUpdateListener());
        // Propagate the duid to the handler's listener.
        handler.getSendCallback().onNode(node.getDuid());
        // Register the handler's listener on the node.
        node.onExtractionEvent(handler.getSendCallback());
        nodes.add(handler);
        dataHandler.handleFilter(handler);
    }

    public void invoke(Object object, String methodName, String destName)
    {
        matches(object);
    }

    public boolean matches(Object object)
    {
        return false;
    }

    public boolean accepts(Object object)
    {
        // Disconnects FilterControl instances and drops any object from nodes; it always returns
        // true.
        if (object instanceof FilterControl)
        {
            ((FilterControl) object).disconnect();
        }
        nodes.remove(object);
        return true;
    }
    
    protected void trackReference(DataTreeNode node,
            Collection activeFilters)
    {
        PhantomReference reference =
            new PhantomReference(node, referenceQueue);
        // The filter collection is stored as given, not copied.
        referenceMap.put(reference, activeFilters);
    }

    protected synchronized void cleanupReferences()
    {
    	// After destroy the map and queue are gone, so cleanup is skipped.
    	if (1 == state)
    		return;
    	
        Reference reference;
        Collection links;
        Iterator it;
        StatefulFilter filter;

        do
        {
            reference = referenceQueue.poll();
            if (null == reference)
            {
                // In a do-while, continue jumps to the condition, which ends the loop once poll
                // returns null.
                continue;
            }
            links = (Collection) referenceMap.remove(reference);
            for (it = links.iterator(); true == it.hasNext();)
            {
                filter = (StatefulFilter) it.next();
                accepts(filter);
            }
        } while (null != reference);
    }
    
    public void registerKeyProcessor()
    {
        KeyboardFocusManager manager;

        keyProcessor = new KeyShortcutProcessor();
        // Uses the current focus manager; unregisterKeyProcessor removes the processor last stored
        // by this method.
        manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        manager.addKeyEventPostProcessor(keyProcessor);
    }

    public void unregisterKeyProcessor()
    {
        KeyboardFocusManager manager;

        manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        manager.removeKeyEventPostProcessor(keyProcessor);
    }

    private class KeyShortcutProcessor implements KeyEventPostProcessor
    {
        public boolean postProcessKeyEvent(KeyEvent e)
        {
            if (e.getID() != KeyEvent.KEY_PRESSED)
            {
            	return false;
            }

            // Manually cleanup all dead references if ctrl+alt+c is pushed.
            if (true != e.isAltDown())
            {
            	return false;
            }

            if (true != e.isControlDown())
            {
                return false;
            }

            // The key code is compared with the character 'C', whose value equals KeyEvent.VK_C.
            if ('C' != e.getKeyCode())
            {
                return false;
            }

            cleanupReferences();
            // Always false, so the key event still reaches later post-processors.
            return false;
        }
    }
    
    protected boolean isDestroyed()
    {
    	return (1 == state) ? true : false;
    }
    
    public void destroy()
    {
    	if (0 == state)
    	{
    		synchronized(this)
    		{
    			if (0 == state)
    			{
    				state = 1;
    			}
    			else
    			{
    				return;
    			}
    		}
    	}
    	else if (1 == state)
    	{
    		return;
    	}
    	// A copy is walked because accepts removes each handler from nodes.
    	Vector clone = (Vector) nodes.clone();
    	for (int i = clone.size() - 1; i >= 0; i--)
    	{
    		accepts(clone.get(i));
    	}
        nodes = null;
        referenceMap.clear();
        referenceMap = null;
        referenceQueue = null;
    }
}
