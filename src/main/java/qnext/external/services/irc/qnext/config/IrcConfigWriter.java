/*
 * Writes IRC configuration to a file, either as ready text or as XML built under a fresh IRCConfig
 * root and serialized through XmlUtil.
 */
package qnext.external.services.irc.qnext.config;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.external.util.xml.XmlUtil;

public final class IrcConfigWriter {
    private static final String rootTag = "IRCConfig";
    private IrcConfigWriter(){}

    // -- String --
    public static void writeToFile(String configXml, File configFile){
        FileUtils2.writeStringToFile(configXml, configFile, false);
    }    
    /**
     * Joins the entries in order with no separator, dropping null entries, and writes the result
     * as one string.
     */
    public static void writeToFile(String[] config, File configFile){
        StringBuffer sbuf = new StringBuffer();
        for (int i=0; i<config.length; i++){
            if (config[i] != null)
                sbuf.append(config[i]);
        }
        writeToFile(sbuf.toString(), configFile);
    }   

    // -- Element --
    public static String toXml(Element[] elements){
        // Each non-null element is deep-copied into the new document with importNode, so the given
        // elements stay unchanged in their own documents.
        Element root = createRoot();
        appendAll(root, elements);
        return XmlUtil.serialize(root.getOwnerDocument());
    }
    public static void writeToFile(Element[] elements, File configFile){
        writeToFile(toXml(elements), configFile);
    }    
    /**
     * Serializes the whole owner document of the element, not just the element's own subtree.
     */
    public static String toXml(Element element){
        return XmlUtil.serialize(element.getOwnerDocument());
    }
    public static void writeToFile(Element element, File configFile){
        writeToFile(toXml(element), configFile);
    }  
    
    public static Element createRoot(){
        return XmlUtil.createRootElement(rootTag);
    }
    private static void appendAll(Element root, Element[] elements){
        Document doc = root.getOwnerDocument();
        for (int i=0; i<elements.length; i++){
            if (elements[i] != null)
                root.appendChild( doc.importNode(elements[i], true));
        }
    }
}
