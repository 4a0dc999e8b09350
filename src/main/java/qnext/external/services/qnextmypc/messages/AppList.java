package qnext.external.services.qnextmypc.messages;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debug.Debug;
import qnext.external.services.debug.Debug.ErrorLevel;
import qnext.external.services.shared.lib.util.xml.XmlLoadable;
import qnext.external.services.lib.external.util.xml.XmlUtil;

/**
 * List of applications/window titles.
 */
public class AppList implements XmlLoadable
{
    private static final String APP_TAG = "App";

    private Vector items			= null;

    public AppList()
    {
        items = new Vector();
    }

    public void add( AppInfo item )
    {
        items.add( item );
    }

    public void removeAt( int idx )
    {
        items.remove( idx );
    }

    public Iterator iterator()
    {
        return items.iterator();
    }

    /**
     * Parses this object from the given xml.
     *
     * @param target   The store containing the xml data for this object.
     */
    public void load( Element target )
    {
        items.clear();
        NodeList children = target.getChildNodes();
        int count = children.getLength();
        for (int ii = 0; ii < count; ++ii)
        {
            try
            {
                Node child = children.item( ii );
                if (child.getNodeType() == Node.ELEMENT_NODE)
                {
                    if (APP_TAG.equalsIgnoreCase( child.getNodeName() ))
                    {
                        AppInfo item = new AppInfo();
                        item.load( (Element)child );
                        // Only keep the items whose custom property is CUSTOM_VALUE_ALLOWED.
                        if (AppInfo.CUSTOM_VALUE_ALLOWED == item.getCustomProperty())
                        {
                            items.add( item );
                        }
                    }
                }
            }
            catch (Throwable t)
            {
                Debug.logExceptionAt( t, ErrorLevel.INFO );
            }
        }
    }

    /**
     * Parses this object from the given xml text.
     *
     * @param receivedList  The xml text to parse.
     */
    public void loadXml( String receivedList )
    {
        try
        {
            load( XmlUtil.parse( receivedList ).getDocumentElement() );
        }
        catch (Exception t)
        {
            Debug.logExceptionAt( t, ErrorLevel.INFO );
        }
    }
}
