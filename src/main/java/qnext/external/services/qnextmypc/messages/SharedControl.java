/*
 * Pairs a ControlRights value with a Vector of SharedApplication items and reads and writes both
 * as XML. A new instance starts with an empty list and ControlRights.ALLOWED; load replaces both
 * from an element, taking the rights from its ControlRights child and the items from its
 * SharedItems child, and save writes them back in the same layout. The query methods scan the list
 * for desktop, fully shared or window-flagged items, while copyItems and clone hand out Vector
 * copies, so changes to a returned list do not alter this one.
 */
package qnext.external.services.qnextmypc.messages;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debug.Debug;
import qnext.external.services.debug.Debug.ErrorLevel;
import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtil;

public class SharedControl implements XmlSerializable
{
    private static final String SHARED_ITEMS_TAG = "SharedItems";                  // One central tag for shared items
    private static final String SHARED_ITEM_TAG = "SharedItem";                   // Tag of each shared item.

    private Vector items = null;                                                       // The collection of shared items
    private ControlRights control = null;

    public SharedControl()
    {
        this.items = new Vector();
        this.control = ControlRights.ALLOWED;
    }

    /**
     * Called only by clone; it keeps the given Vector itself, so the caller must pass its own
     * copy.
     */
    private SharedControl( Vector otherItems, ControlRights otherControl  )
    {
        items = otherItems;
        control =  otherControl;
    }


    /**
	 * Adds all items of the given list.
	 *
	 * @param list  The items to add (ignored when null).
	 */
	public void addAll( List list )
	{
	    if (null != list)
	    {
	    	// Items are appended with no duplicate or type check; the casts to SharedApplication
	    	// in the other methods rely on every element being one.
	    	items.addAll( list );
	    }
    }

	/**
	 * @return  A copy of the shared items.
	 */
	public final List copyItems()
	{
		// Vector.clone copies the list but not its elements, so the returned list shares its
		// SharedApplication objects with this one.
		return (List)items.clone();
	}

	/**
	 * @param item  The item to add.
	 */
	public void addItem( SharedApplication item )
	{
		items.add( item );
	}

	/**
	 * Removes all shared items.
	 */
	public void clear()
	{
		items.clear();
	}

    /**
     * Update the current controls for this account.
     *
     * @param controls  The new controls to allow for this account/connection.
     */
    public void setControlRights( ControlRights controls )
    {
        control = controls;
    }

    /**
     * @return  The current controls.
     */
    public ControlRights getControlRights()
    {
        return control;
    }

    public ControlRights getAccessLevel()
    {
        return getControlRights();
    }

    /**
     * @return  True if the desktop itself is one of the shared items.
     */
    public boolean isFullAccess()
    {
        // An item counts as the desktop when it is a shared window whose window id and process id
        // are both 0; the first such item ends the scan.
        for (int ii = 0; ii < items.size(); ++ii)
        {
            SharedApplication app = (SharedApplication)items.elementAt( ii );
            if (app.isSharedWindow() && 0 == app.getWindowId() && 0 == app.getProcessId())
            {
                return true;
            }
        }
        return false;
    }

    /**
	 * @return  The application names of the shared items, comma separated.
	 */
	public String describeItems()
	{
         // Builds the text by concatenation and adds ", " only when another item follows: items A
         // and B give "A, B", and an empty list gives an empty string.
         String label = new String();
         Iterator iter = items.iterator();
         while (iter.hasNext())
         {
             SharedApplication a = (SharedApplication)iter.next();
             label = label + a.getAppName() + (iter.hasNext() ? ", " : "");
         }
         return label;
	}

    public void load( Element node )
    {
        // Cleared first so that a node with no SharedItems child is caught by the check below; the
        // rights are replaced before that check, so a failing load still keeps the newly parsed
        // rights.
        items = null;

        control = new ControlRights( node );

        NodeList list = node.getChildNodes();
        for (int ii = 0; ii < list.getLength(); ++ii)
        {
            try
            {
                Node n = list.item( ii );
                if (n.getNodeType() == Node.ELEMENT_NODE)
                {
                    // If there are several SharedItems children, the last one replaces the items
                    // loaded from the earlier ones.
                    if (n.getNodeName().equalsIgnoreCase( SHARED_ITEMS_TAG ))
                    {
                        Vector loadedItems = new Vector();
                        loadItems( n, loadedItems );
                        items = loadedItems;
                    }
                }
            }
            catch (Throwable e)
            {
                Debug.logExceptionAt( e, ErrorLevel.WARN );
            }
        }

        // Thrown when no SharedItems child was found; items is left null in that case.
        if (null == items)
        {
            throw new IllegalArgumentException( "Invalid parsed data: " + items );

        }
    }

    /**
     * Writes the rights first, then the items under a SharedItems wrapper with one SharedItem
     * child each, the layout that load and loadItems read.
     */
    public void save( Element node )
    {
        control.save( node );
        XmlUtil.setItems( node, items, SHARED_ITEMS_TAG, SHARED_ITEM_TAG );
    }

    public String toString()
    {
        StringBuffer    result = new StringBuffer();

        result.append( "Control: " );
        result.append( control.toString() );
        result.append( Debug.formatCollection( "; Shared items: ", items, 2 ) );

        return result.toString();
    }

    /**
     * @return  The fully shared items.
     */
    public SharedApplication[] getEnabledItems()
    {
        // This local Vector shadows the field; the loop reads the field through this.items and
        // keeps only fully shared items, in list order.
        Vector  items = new Vector();
        for (Iterator iter = this.items.iterator(); iter.hasNext();)
        {
            SharedApplication app = (SharedApplication)iter.next();
            if (app.isFullyShared())
            {
                items.add( app );
            }
        }

        SharedApplication[] result = new SharedApplication[items.size()];
        for (int ii = 0; ii < items.size(); ++ii)
        {
            result[ii] = (SharedApplication)items.get( ii );
        }

        return result;
    }

    /**
     * @return  True if any item is a shared window.
     */
    public boolean hasFlaggedItem()
    {
        for (int ii = 0; ii < items.size(); ++ii)
        {
            SharedApplication app = (SharedApplication)items.elementAt( ii );
            if (true == app.isSharedWindow())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * @param app   The item whose window id is removed.
     */
    public void removeItem( SharedApplication app )
    {
        // Matches on window id alone and skips fully shared items, so removing a window never
        // deletes a fully shared entry that has the same id.
        for (int ii = 0; ii < items.size(); ++ii)
        {
            SharedApplication active = (SharedApplication)items.elementAt( ii );
            if (!active.isFullyShared() && active.getWindowId() == app.getWindowId())
            {
                // Only the first matching item that is not fully shared is removed.
                items.removeElementAt( ii );
                break;
            }
        }
    }

    private void loadItems( Node target, Vector details )
    {
        NodeList children = target.getChildNodes();
        int count = children.getLength();
        for (int ii = 0; ii < count; ++ii)
        {
            try
            {
                Node child = children.item( ii );
                if (child.getNodeType() == Node.ELEMENT_NODE)
                {
                    if (child.getNodeName().equalsIgnoreCase( SHARED_ITEM_TAG ))
                    {
                        // A child that fails to load throws before details.add, so that item is
                        // logged and left out while its siblings still load.
                        SharedApplication item = new SharedApplication();
                        item.loadFromXml( (Element)child );
                        details.add( item );
                    }
                }
            }
            catch (Throwable e)
            {
                Debug.logExceptionAt( e, ErrorLevel.WARN );
            }
        }
    }

    public boolean equals( Object that )
    {
        if (null == that)
        {
            return false;
        }

        if (this == that)
        {
            return true;
        }

        if (that instanceof SharedControl)
        {
            SharedControl test = (SharedControl)that;

            // The rights must be equal, the lists the same size, and every item of the other
            // contained here; order is ignored, so [a, b] equals [b, a].
            if (!control.equals( test.control ))
            {
                return false;
            }

            if (items.size() != test.copyItems().size())
            {
                return false;
            }

            return items.containsAll( test.copyItems() );
        }
        else
        {
            return false;
        }
    }

    public Object clone()
    {
        // The new object gets its own Vector copy but shares the ControlRights instance and the
        // item objects.
        return new SharedControl( (Vector)items.clone(), getControlRights() );
    }

	public void writeXml(Element target) {
		save(target);
	}

	public void readXml(Element source) {
		load(source);
	}
}
