package qnext.external.services.lib.data.tree;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.audio.config.AudioFileItem;
import qnext.external.services.lib.data.resource.ResourceException;
import qnext.external.services.lib.data.resource.ResourceLoader;
import qnext.external.services.lib.data.resource.Resource;
import qnext.external.services.lib.data.resource.file.FileResource;
import qnext.external.services.lib.external.util.xml.XmlWriter;

/**
 * XML writer and reader for the tree passed in constructor.
 * 
 *
 */
public class TreeXml {
	 //original tree
    private TaggedNode rootNode; //starting node
    
    // factory for reading.
    SAXParserFactory parserFactory;
    
    /**
     * Constructor
     */
    TreeXml(TaggedNode rootNode)
    {
    	// The factory is built once here and reused by every readXml call; each call still gets
    	// its own parser.
    	this.rootNode = rootNode;
        parserFactory = SAXParserFactory.newInstance();
        parserFactory.setValidating(false);

        // do not resolve external entities or load external DTDs
        try {
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException | SAXException e) {
            // An unrecognised feature lands here, and any features listed after it stay at the
            // parser default; the factory remains usable.
            DebugLog.log("Cannot disable external entities : " + e.getMessage(),
                         DebugLog.ErrorLevel.INFO, false);
        }
    }

    /**
     * Save the tree into xml format.
     * 
     * @parameter writer writer for the character stream<BR>
     * @parameter rootTag optional root-tag
     *        as part of the xml-tag for the root node (default: MAIN_NODE).
     *        example: <rootTag.... /rootTag>
    
     * @returns true or false

     */
    boolean writeXml(Writer writer, String rootTag)
    {
        // readXml has no such default, so a tree written with the default tag must be read back
        // with "MAIN_NODE" passed explicitly.
        if (null == rootTag) {
            rootTag = "MAIN_NODE";
        }
      
        try {
            XmlWriter docBuilder = new XmlWriter(writer);

            // The root element wraps every node element, so it is opened before and closed after
            // the recursive walk.
            docBuilder.startDocument();
            docBuilder.openElement(rootTag);

            writeNode(docBuilder, rootNode);

            docBuilder.closeElement(rootTag);
            docBuilder.endDocument();
            // Flushing pushes buffered output to the caller's writer before true is returned.
            docBuilder.flush();
            
            // writeNode handles its own SAXException, so only failures in the surrounding document
            // calls lead to false.
            return true;
            
        } catch (IOException e) {
            DebugLog.log("IOException during buildXmlSAX from writer : " + e.getMessage(),
                         DebugLog.ErrorLevel.INFO, false);
        }
        catch (SAXException e) {
            DebugLog.log("SAXException during buildXmlSAX : " + e.getMessage(),
                         DebugLog.ErrorLevel.INFO, false);
        }
        
        return false;
    }
    
    /**
     * Writes one "node" element per tree node, with its children nested inside it; recursion depth
     * equals tree depth.
     */
    private void writeNode(XmlWriter docBuilder, TaggedNode parent)
    {
        try {
            // add node and it's own children
            AttributesImpl attrs = new AttributesImpl();
            
            // The tag must be a String, otherwise the cast throws ClassCastException.
            attrs.addAttribute("", "tag", "", "", (String)parent.getTag());
            
            // add resource uid as the attribute.
            Object userObject = parent.getUserObject();
            if (null != userObject)
            {
	            // A non-null user object must be a Resource; any other type throws
	            // ClassCastException.
	            Resource resource = (Resource)userObject;
	            attrs.addAttribute("", "uid", "", "", resource.getUid().toString());
	            
	            // adding each entry as an attribute
	            Enumeration resourceKeys = resource.keys();
	            
	            while (resourceKeys.hasMoreElements()) {
	            	// Every resource entry becomes an attribute, so keys must be Strings and
	            	// values are written through toString.
	            	String key = ((String)resourceKeys.nextElement()).intern();
	            	attrs.addAttribute("", key, "", "",resource.get(key).toString().intern());
	            }
            }
            
            // The start tag is emitted before the children so that they nest inside it.
            docBuilder.startElement("", "node", "", attrs);

            
            Enumeration children = parent.children();
            while (children.hasMoreElements()) {
                writeNode(docBuilder, (TaggedNode)children.nextElement());
            }
            
            docBuilder.closeElement("node");
            
            attrs.clear();
            attrs = null;
            
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * XmlHandler for SAX parsing
     */
    class XmlHandler extends org.xml.sax.helpers.DefaultHandler {

    	/**
    	 * The bottom entry is rootNode, and the top entry is the parent for the next node element.
    	 */
    	Stack nodeStack;  	 	//Contains Nodes.
    	
    	ResourceLoader store;	//this class defines how resources of this tree are created

        private String rootTag;
        
        //indicate we are inside the root element
        private boolean inRootElement;
       
        
        /**
         * While true, the next endElement leaves the stack unchanged and clears the flag. It
         * starts as false, so the first endElement of a parse pops as usual.
         */
        private boolean pendingEnd;
        private TaggedNode pendingNode;    	
        
        public XmlHandler(ResourceLoader rl, String rootTag) {
            super();
            store = rl;
            this.rootTag = rootTag;

            inRootElement = false;
            nodeStack     = new Stack();

            pendingEnd = false;
        }

        /**
         * called as SAX callback
         */
        @Override
        public void startDocument(){
            // Top-level nodes attach to the tree given to the constructor, so reading merges into
            // that tree in place.
            nodeStack.add(rootNode);
        }

        /**
         * called as SAX callback
         */
        @Override
        public void endDocument() {
            // After this the handler cannot be reused, because startDocument would fail on the
            // null stack.
            nodeStack.clear();
            nodeStack = null;
        }

        /**
         * called as SAX callback
         */
        @Override
        public void startElement(String namespaceURI, String lName, String qName, Attributes attrs){
            int length = attrs.getLength();
            
            // Attributes are keyed by qualified name, as written by writeNode.
            HashMap confHash = new HashMap(length);
            
            // Loop through attributes
            for (int i = 0; i < length; i++) {
                String key = attrs.getQName(i).intern();
                // Interning lets the != "#" test below compare by identity and still match the
                // literal.
                String value = attrs.getValue(i).intern();
                confHash.put(key, value);
            }
            
            
            // The root element only sets the flag and its attributes are ignored. Node elements
            // before it are skipped, and the flag is never cleared.
            if (true == qName.equals(rootTag)) {
                inRootElement = true;
            } else { 
                
                String nextNodeTag = (String)confHash.get("tag");
                
                // inside root tag and new sequence (node tag)
                
                if (true == inRootElement && true == qName.equals("node")
                		&& nextNodeTag != "#") {
                    
                    try {
                    	
                    	//tag of the child node
                        Object tag = store.getTag(nextNodeTag);
                        
                        // create the resource from the attributes
                        Resource resource = store.create(confHash);
                        
                        //the parent node
                        TaggedNode currNode = (TaggedNode)nodeStack.lastElement();
                        
                        //the child node
                        TaggedNode node = currNode.findChild(tag);
                        
                        // An existing child with the same tag is reused and the freshly created
                        // resource is dropped. Adding only when it is absent also avoids
                        // insertChild's duplicate-tag exception.
                        if (null == node) {
                            node = ResourceTree.addNode(currNode, nextNodeTag, resource);
                        }
                        
                        // check if this item has to be pushed on stack or closed directly
                        if (resource instanceof AudioFileItem) {
                            // Tested before FileResource, so an object that is both is treated as
                            // a leaf. It is not pushed, so its end tag must not pop.
                            pendingEnd = true;
                            pendingNode = node;
                            
                        } else if (resource instanceof FileResource) {
                            // This node stays the parent for nested node elements until the next
                            // unskipped end tag.
                            nodeStack.add(node);
                        } // end with FileResource
                        
                    } catch (ResourceException e) {
                        // Only this element is skipped: its parent is pushed once more, so its
                        // children attach to the parent, its end tag pops that copy, and parsing
                        // continues.
                        nodeStack.add(nodeStack.lastElement());
                        e.printStackTrace();
                    }
                }
            }
            confHash.clear();
            confHash = null;
        }

        
    
        /**
         * called as SAX callback
         */
        @Override
        public void endElement(String namespaceURI, String sName, String qName)
        {
            if (pendingEnd == false) {
                try {                	
                	
                    // The size check keeps lastElement from throwing on an empty stack.
                    // remove(Object) drops the first occurrence of that node; a node appears on
                    // the stack more than once only as adjacent copies, so this equals dropping the top.
                    if (nodeStack.size() > 0 && null != (TaggedNode)nodeStack.lastElement()) {
                        nodeStack.remove(nodeStack.lastElement());
                    }
                } catch (Exception e) {
                    DebugLog.log("Exception during SAX parsing at endElement : " + e.getMessage(), DebugLog.ErrorLevel.INFO, false);
                }
                
            } else {
                pendingEnd = false;
                if (null != pendingNode) { //TODO: this is for AudioFileItem
                }
            }
        }
    }
    
    /**
     * Read the whole tree structure from XML document.
     * 
     * @param rootTag optional root-tag
     *        as part of the xml-tag for the root node (default: MAIN_NODE).
     *        example: <rootTag.... /rootTag>
     * @param rl ResourceLoader is the metrics for manipulating 
     *        individual resource
     * @return true on success, false otherwise
     */
    public boolean readXml(InputStream inStream, String rootTag, ResourceLoader rl)
    {
    	// Each call needs a new handler, because endDocument nulls the handler's stack.
    	XmlHandler handler = new XmlHandler(rl, rootTag);
        try {
        	
            // Use the default (non-validating) parser
            SAXParser saxParser = parserFactory.newSAXParser();
            
            // Parse the input
            saxParser.parse(inStream, handler);
            
            // True even when some elements failed with ResourceException, because the handler only
            // logs those.
            return true;
            
        } catch (SAXException e) {
            DebugLog.log("SAXException " + e.getMessage(), DebugLog.ErrorLevel.INFO, false);
        } catch (IOException e) {
            DebugLog.log("IOException " + e.getMessage(), DebugLog.ErrorLevel.INFO, false);
        } catch (ParserConfigurationException e) {
            DebugLog.log("ParserConfigurationException " + e.getMessage(), DebugLog.ErrorLevel.INFO, false);
        }
        
        // Nodes added before the failure stay in the tree.
        return false;
    }
   
}
