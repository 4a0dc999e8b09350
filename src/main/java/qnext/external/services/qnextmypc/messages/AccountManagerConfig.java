/*
 * Converts between XML text and three boolean settings plus an AccountManager. toXml builds a
 * "config" root element and adds the flags as text elements, followed by an AccountManager element
 * that holds a copy of the caller's accounts. fromXml parses the text and resets the flags to
 * their defaults. It then reads matching child elements by case-insensitive tag name and returns a
 * new AccountManager. The flags live in this object, so every fromXml call overwrites them, and
 * the getters report the last parsed or set values.
 */
package qnext.external.services.qnextmypc.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debug.Debug;
import qnext.external.services.lib.external.util.xml.XmlUtil;

public class AccountManagerConfig {
    private final static String CONFIG_TAG = "config";
    private final static String ACCEPT_NO_ASK_TAG = "AcceptNoAsk";    
    private final static String FRAME_ON_DRAGGING_TAG = "frameOnDragging";
    private final static String LAUNCH_TAG = "launch";
    /**
     * Package-visible, unlike the other tags.
     */
    final static String ACCOUNT_MANAGER_TAG = "AccountManager";

    private boolean launch;
    private boolean acceptNoAsk;
    private boolean frameOnDragging;
    
    
    /**
     * Creates object with all default values set
     */
    public AccountManagerConfig()
    {
        resetDefaults();
    }
    
    /**
     * Returns Object's default text; the settings are not included.
     */
    public String toString()
    {
        return super.toString();
    }
    /**
     * Reads the settings and the accounts from the children of the given element.
     * @param root configuration root element
     * @return the loaded accounts' manager
     */
    private AccountManager parseAccounts( Element root )
    {
        // Resetting first means that any tag missing from the XML keeps its default: launch false,
        // acceptNoAsk false, frameOnDragging true.
        resetDefaults();
        AccountManager accountManager = new AccountManager();
        NodeList childNodes = root.getChildNodes();
        for( int i = 0, l = childNodes.getLength();
             l > i; i++ ) {
            // Each child has its own try, so one bad element is logged and skipped, and the
            // remaining children are still read.
            try {
                Node currentNode = childNodes.item( i );
                if( Node.ELEMENT_NODE == currentNode.getNodeType() ) {
                    String nodeType = currentNode.getNodeName();
                    if( LAUNCH_TAG.equalsIgnoreCase( nodeType ) ) {
                        // The second argument of each getBooleanValue call matches that flag's
                        // reset default.
                        launch = XmlUtil.getBooleanValue( currentNode, false );
                    } 
                    else
                    if( ACCEPT_NO_ASK_TAG.equalsIgnoreCase( nodeType ) ) {
                        acceptNoAsk = XmlUtil.getBooleanValue( currentNode, false );
                    } 
                    else
                    if( FRAME_ON_DRAGGING_TAG.equalsIgnoreCase( nodeType ) ) {
                        frameOnDragging = XmlUtil.getBooleanValue( 
                                                        currentNode, true );
                    }
                    else
                    if( ACCOUNT_MANAGER_TAG.equalsIgnoreCase( nodeType ) )
                    {
                        synchronized( accountManager )
                        {
                            Element currentElement = (Element)currentNode; 
                            accountManager.loadAccounts( currentElement );
                            // An empty account list is only traced; it is still returned.
                            if( 0 >= accountManager.size() )
                            {    
                                Debug.log("Initial manager account is empty", Debug.ErrorLevel.TRACE, false);
                            }
                        }
                    }
                }
            }
            catch( Throwable e ) {
                Debug.logExceptionAt(e, Debug.ErrorLevel.INFO );
            }
        }
        return accountManager;
    }
    
    /**
     * Writes frameOnDragging, launch and acceptNoAsk before the AccountManager element.
     * parseAccounts does not depend on this order.
     */
    private void writeAccounts( Element root, AccountManager accountsManager)
    {
        XmlUtil.addTextElement( root, 
                              FRAME_ON_DRAGGING_TAG, 
                              frameOnDragging + "" );
        XmlUtil.addTextElement( root, LAUNCH_TAG, launch + "" );
        XmlUtil.addTextElement( root, 
                               ACCEPT_NO_ASK_TAG, 
                               acceptNoAsk + "" );
        Element element = XmlUtil.addElement( null,
                                                   root,
                                                   ACCOUNT_MANAGER_TAG, 
                                                   null );
        // The lock on the caller's manager is held while the copy is taken and saved, so the XML
        // reflects a single snapshot of the accounts.
        synchronized( accountsManager )
        {
            if( 0 >= accountsManager.size() )
            {    
                Debug.log("Current Manager account is empty!", Debug.ErrorLevel.TRACE, false);
            }
            AccountManager saved = accountsManager.copy(); 
            if( 0 >= saved.size() )
            {    
                Debug.log("Saved Manager account is empty!", Debug.ErrorLevel.TRACE, false);
            }
            saved.saveAccounts( element );
            
        }
    }
    
    /**
     * 
     * @param accountsManager not NULL argument
     * @return XML text, or an empty string if serialization failed
     */
    public final String toXml(AccountManager accountsManager)
    {
        // A null manager fails immediately, before any XML is built.
        if( null == accountsManager )
        {        
            throw new IllegalArgumentException("Cannot serialize to XML with null accounts' manager!");
        }
        String xml = "";
        // Root creation happens outside the try, so an exception here reaches the caller instead
        // of producing the empty string.
        Element root = XmlUtil.createRootElement( CONFIG_TAG );
        try {
            writeAccounts( root, accountsManager);
            xml = XmlUtil.toXmlString( 
                                         root.getOwnerDocument() );
        } catch( Exception e ) {
            Debug.logExceptionAt(e, Debug.ErrorLevel.INFO );
        }
        return xml;
    }

    /**
     * 
     * @param config XML text
     * @return the loaded accounts' manager, or null if parsing failed
     */
    public AccountManager fromXml( String config )
    {
        // Stays null when parsing throws, including for null or malformed text, so callers must
        // check the result.
        AccountManager accountsManager = null;
        try
        {
            Document configDoc = 
                XmlUtil.parse( config );
            Element configElement = configDoc.getDocumentElement();
            // The root tag name is not checked; the children of any root element are read.
            accountsManager = parseAccounts( configElement );
        }
        catch(Throwable e)
        {
            Debug.logExceptionAt(e, Debug.ErrorLevel.INFO );
        }
        return accountsManager;
    }
    /**
     * Resets all customizable properties to default values 
     */
    private void resetDefaults()
    {
        launch = false;
        acceptNoAsk = false;
        frameOnDragging = true;
    }



// Public Accessors
    
    /**
     * 
     * @return the launch setting
     */
    public boolean isLaunch()
    {
        return launch;
    }


    /**
     * 
     * @return the frameOnDragging setting
     */
    public boolean isFrameOnDragging()
    {
       return frameOnDragging;
    }
    
    
    /**
     * 
     * @return the acceptNoAsk setting
     */
    public boolean isAcceptNoAsk()
    {
        return acceptNoAsk;
    }

    /**
     * Changes the frameOnDragging setting
     */
    public void setFrameOnDragging(boolean frameOnDragging)
    {
       this.frameOnDragging = frameOnDragging;
    }
    
    /**
     * Changes the launch setting
     * @param launchVal
     */
    public void setLaunch(boolean launchVal)
    {
        launch = launchVal;
    }

    public void setAcceptNoAsk(boolean acceptNoAskVal)
    {
        acceptNoAsk = acceptNoAskVal;
    }
}
