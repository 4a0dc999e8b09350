package qnext.external.services.qnextmypc.jni;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import qnext.external.services.lib.external.util.xml.XmlUtil;

/**
 * The record is fixed to one node when it is built, so every later lookup searches under that
 * node.
 */
public abstract class XmlRecord {
    /*parses the xml string and keeps the first node with the given tag
     */
    protected XmlRecord(String xmlString, String tagName)
            throws IllegalStateException{
        Document xmlDoc = XmlUtil.parse(xmlString);
        // Matches anywhere in the document, not only the document element.
        NodeList nodes = xmlDoc.getElementsByTagName(tagName);
        if ( nodes.getLength() > 0){
            root = nodes.item(0);
        } else {
            // Callers get an unchecked exception when the tag is absent.
            throw new IllegalStateException("Cannot find root tag: " + tagName);
        }
     }

    /*returns value of first child with the given name */
     public final String getChildValue(String name, String defaultValue){
        Node item = XmlUtil.findChild(root, name);
        return XmlUtil.getTextOrDefault(item, defaultValue);
    }
    /*the record's root node */
    protected final Node root;
}
