package qnext.peernode.video;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtil;
import qnext.services.api.BroadcastNode;

/**
 * AvcXmlHandler - handles events that are incoming from AVCSerializables.
 */
public final class AvcXmlHandler
{
    /** XML format root element name */
    private static final String ROOT_ELEMENT = "avc";
    /**
     * Node event handler contains function to handle incoming data
     */
    private static final NodeEventHandler handler = new NodeEventHandler();
    
    /**
     * Process an incoming AVCSerializable 
     * and process events of whatever call to do
     * @param node the client server network connction
     * @param param the call parameter
     * @return true if handled, otherwise false
     */
    protected static boolean handleIncoming( BroadcastNode node, Object param )
    {
        // Only AVCSerializable payloads are handled. Anything else is logged and reported as not
        // handled.
        if ( param instanceof AVCSerializable )
        {
            try
            {
                Object data = parseSerializable(
                        (AVCSerializable)param );
                // Returns false without logging, although parseSerializable as shown either
                // returns data or throws.
                if( null == data )
                    return false;
                // The handler result is returned as is. Only the three parsed types are
                // dispatched.
                if( data instanceof RequestHeader )
                {
                    return handler.handleCallOffer( node,
                            (RequestHeader) data );
                }
                else if( data instanceof CaptureResponse )
                {
                    return handler.handleMediaChange( node,
                            (CaptureResponse) data );
                }
                else if( data instanceof CallResponse )
                {
                    return handler.handleParticipantStatus( node,
                            (CallResponse) data );
                }
                else
                {
                    VideoLog.logWarning( 8, "Unknown parsed data type: "
                            + data );
                }
            }
            catch( IOException ioexc )
            {
                // Parse failures are logged as warnings and reported as not handled, not thrown to
                // the caller.
                VideoLog.logWarning( 8, ioexc.getMessage() );
            }
            catch( Throwable t )
            {
                // Any other Throwable from parsing or from a handler is caught here too.
                VideoLog.logErrorWithCause( 8, null, t);
            }
        }
        else
        {
            VideoLog.logWarning( 8, "Unknown incomming data type: "
                    + param );
        }
        return false;
    }
    
    /**
     * Parses the XML carried by a serializable
     * @param param the serializable to parse
     * @return the parsed data
     */
    private static Object parseSerializable( AVCSerializable param )
            throws IOException
    {
        // The full XML is logged only when protocol logging is on.
        if ( VideoLog.LOG_PROTOCOL_CMD)
            VideoLog.logInfo( 8, "Processing XML: "
                    + param.getString() );

        // A null document becomes an IOException, so handleIncoming logs it as a warning.
        Document xml = XmlUtil.parse(param.getString() );
        if( null != xml )
            return parseDocument( xml );
        throw new IOException( "No valid XML doc in stream: "
                + param.getString() );
    }
    
    /**
     * Depending in the root element, parse another command
     * @param doc the document from stream
     * @return a request date or reply data
     * @throws IOException
     */
    private static Object parseDocument( Document doc )
        throws IOException
    {
        // the children of the root element determine the type of request
        Element rootElem = doc.getDocumentElement(); 
        // The root name is compared case-insensitively, so "AVC" is accepted as well.
        if ( ROOT_ELEMENT.equalsIgnoreCase( rootElem.getNodeName() ) )
        {
            // Parsers are tried in this fixed order, and the first non-null result wins. A parser
            // that does not recognise the element must return null so the next one is tried.
            Object data = CallResponse.fromXml(rootElem);
            if (null == data)
                data = RequestHeader.fromElement( rootElem );
            if (null == data)
                data = CaptureResponse.parse( rootElem );
            if (null == data)
                throw new
                    IOException("Unknown children elements under root: "
                            + rootElem );
            return data;
        }
        else
        {
            throw new IOException( "Unknown root node name "
                    + rootElem.getNodeName() + " in " + rootElem );
        }
    }
    
    /**
     * Broadcast a serializable object to the server
     * @param node the client server connection
     * @param data the data to send
     */
    protected static void broadcast( BroadcastNode node, Object data )
    {
        // Anything not XmlSerializable is logged and dropped, and nothing is sent.
        if( data instanceof XmlSerializable )
            broadcastDocument(node, (XmlSerializable)data);
        else
            VideoLog.logError(8,  "Invalid object for broadcast: " + data);
    }


    /**
     * Submit a serializable object to the server
     * @param node the client server connection
     * @param data the data to send
     */
    private static void broadcastDocument( BroadcastNode node, XmlSerializable data )
    {
        // Each broadcast builds a fresh document with the "avc" root, the name parseDocument
        // requires on receipt.
        Element elem = createRootElement();
        data.writeXml(elem);
        String xmlString = XmlUtil.serialize( elem.getOwnerDocument(),
                false );
        if ( VideoLog.LOG_PROTOCOL_CMD)
            VideoLog.logInfo( 8, "Broadcasting XML: "
                    + xmlString );        
        node.broadcast( new AVCSerializable( xmlString ) );
    }
    
    /** 
     * @return a valid root element for all document trees 
     */
    private static Element createRootElement()
    {
        return XmlUtil.createDocumentElement( ROOT_ELEMENT );
    }
    
    /////////////////////////////////////////////////////////////////////
    // Helper Functions
    ///////////////////////////////////////////////////////////////////////
    
    /**
     * Gets a required attribute from the map set
     * @param attributes the set to search
     * @param name the name to find
     * @return String the found item
     */
    static final String getRequiredAttribute(
            NamedNodeMap attributes, String name )
            throws IOException
    {
        // A missing attribute becomes an IOException, which handleIncoming logs as a warning.
        String result = XmlUtil.getAttribute( attributes, name, null );
        if( null == result )
            throw new IOException( "Cannot find obligatory attribute "
                    + name + " in attributes: " + attributes );
        return result;
    }
    
    /**
     * Gets a boolean valued attribute.
     * @param attributes the set to search
     * @param name the name of the value
     * @return true if "true", or false if "false", otherwise throws IOException
     */
    static final boolean getBooleanAttribute(
            NamedNodeMap attributes, String name )
            throws IOException
    {
        String str = getRequiredAttribute( attributes, name );
        // Case-insensitive, so "TRUE" and "False" are accepted. Anything else, such as "1" or
        // "yes", throws.
        if( 0 == str.compareToIgnoreCase( "true" ) )
            return true;
        if( 0 == str.compareToIgnoreCase( "false" ) )
            return false;
        throw new IOException( "Invalid boolean attribute " + name + "="
                + str );
    }
    
    /**
     * Gets a integer valued attribute.
     * @param attributes the set to search
     * @param name the name of the value
     * @return int the represented integer,
     * otherwise throws IOException
     */
    static final int getIntAttribute(
            NamedNodeMap attributes, String name )
            throws IOException
    {
        try
        {
            // parseInt accepts a sign, as in "-5", but not " 5" or "5.0". Failures are rethrown as
            // IOException carrying only the message.
            return Integer.parseInt( getRequiredAttribute( attributes,
                    name ) );
        }
        catch( NumberFormatException e )
        {
            throw new IOException( e.getMessage() );
        }
    }
        
}
