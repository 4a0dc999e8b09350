/*
 * Holds one of two control-right codes, set at most once, with shared ALLOWED and DENIED instances
 * and an XML round trip through a single ControlRights child element. Instances built from XML
 * start UNSET and take their code from load, while toString, equals and hashCode all work off that
 * one integer.
 */
package qnext.external.services.qnextmypc.messages;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debug.Debug;
import qnext.external.services.debug.Debug.ErrorLevel;
import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtil;

public class ControlRights implements XmlSerializable
{
    private static final String TAG_NAME = "ControlRights";
    /**
     * Indexed directly by type: UNSET (0) shows "Not Set!", code 1 the first resource string and
     * code 2 the second.
     */
    private static final String[] LABELS = { "Not Set!", MyPCResource.getString( MyPCResource.CONTROL_RIGHT_VIEW_ONLY ), MyPCResource.getString( MyPCResource.CONTROL_RIGHT_FULL ) };

    private static final int UNSET = 0;
    private static final int ALLOWED_CODE = 1;
    private static final int DENIED_CODE = 2;

    public static final ControlRights ALLOWED = new ControlRights( ALLOWED_CODE );
    public static final ControlRights DENIED = new ControlRights( DENIED_CODE );

    private int type = UNSET;

    private ControlRights( int t )   { setType( t ); }

    /**
     * If the node has no ControlRights child, or setType rejects its value, the object keeps UNSET
     * and prints as "Not Set!".
     */
    ControlRights( Element node )
    {
        load( node );
    }

    public String toString()
    {
        return LABELS[type];
    }

    /**
     * Returns the code itself, so objects that are equal, having the same code, share a hash.
     */
    public int hashCode()
    {
        return type;
    }

    public boolean equals( Object obj )
    {
        if (obj == this)
        {
            return true;
        }
        else if (obj instanceof ControlRights)
        {
            return ((ControlRights)obj).type == type;
        }
        else
        {
            return false;
        }
    }

    /**
     * Each matching child calls setType, so a second ControlRights element raises
     * IllegalStateException, which is logged while the first value stays; invalid codes are logged
     * the same way. ALLOWED_CODE is the default handed to XmlUtil.getInt.
     */
    public void load( Element node )
    {
        NodeList l = node.getChildNodes();
        for (int ii = 0; ii < l.getLength(); ++ii)
        {
            try
            {
                Node n = l.item( ii );
                if (n.getNodeType() == Node.ELEMENT_NODE)
                {
                    if (TAG_NAME.equalsIgnoreCase( n.getNodeName() ))
                    {
                        setType( XmlUtil.getInt( n, ALLOWED_CODE ) );
                    }
                }
            }
            catch (Throwable e)
            {
                Debug.logExceptionAt( e, ErrorLevel.WARN );
            }
        }
    }

    public void save( Element node )
    {
        XmlUtil.setText( node, TAG_NAME, String.valueOf( type ) );
    }

    /**
     * Initialize the control type of this object.
     *
     * The type can be set at most once during this object's life.
     *
     * @param   t The control type: either ALLOWED_CODE or DENIED_CODE.
     * @throws  IllegalArgumentException If the type is invalid.
     * @throws  IllegalStateException If the type has already been set.
     */
    private void setType( int t )
    {
        // Write-once guard: calling load on an object that already has a code, such as ALLOWED,
        // only yields a logged IllegalStateException and keeps the code.
        if (UNSET == type)
        {
            if (t == DENIED_CODE || t == ALLOWED_CODE)
            {
                type = t;
                return ;
            }
            else
            {
                throw new IllegalArgumentException( "Invalid control type: " + t );
            }
        }
        else
        {
            throw new IllegalStateException( "Cannot change immutable object!" );
        }
    }

    public void writeXml(Element target) {
        save(target);
    }

    public void readXml(Element source) {
        load(source);
    }
}
