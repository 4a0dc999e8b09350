/*
 * Builds a map from alias command to match text out of an IRCAliases XML tree, given as a string,
 * a file or an already parsed element. The string and file forms read and parse the text, then
 * share parseAliases with the element form. Any read or parse failure is logged and leaves the map
 * empty instead of throwing.
 */
package qnext.external.services.irc.qnext.alias;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.external.util.xml.XmlUtil;

public class AliasConfig {
    /**
     * Filled only during construction. A later alias element with the same command replaces the
     * earlier one, and document order is not kept.
     */
    private Map /*String command -> String match*/ aliases = new HashMap();
    private AliasConfig(){}
    public AliasConfig(String xml){
        this();
        parse(xml);
    }
    public AliasConfig(File aliasFile){
        this();
        try{
            parse(FileUtils2.readFile(aliasFile, false));
        }catch (IOException ex){
            ErrorLogger.logException(ex, ErrorLogger.LogLevel.ERROR);
        }
    }
    public AliasConfig(Element aliasTop){
        this();
        parseAliases(aliasTop);
    }
    private void parse(String xml){
        Document doc = null;
        try{
            doc = XmlUtil.parse(xml);
        }catch (Exception ex){
            ErrorLogger.logException(ex, ErrorLogger.LogLevel.ERROR);
        }
        if (null == doc){
            return;
        }
        parseAliases(doc.getDocumentElement());
    }
    private void parseAliases(Element aliasElement){
        Element elem = aliasElement;
        String tagName = aliasElement.getNodeName();
        // The given element may be IRCAliases itself, matched ignoring case, or an ancestor with
        // exactly one IRCAliases descendant. That descendant search is case-sensitive, and zero or
        // several matches leave the map empty.
        if (false == "IRCAliases".equalsIgnoreCase(tagName)){
            NodeList nl = aliasElement.getElementsByTagName("IRCAliases");
            if (1 != nl.getLength() || false == nl.item(0) instanceof Element){
                ErrorLogger.logMessage("Invalid aliases tag:" + tagName, ErrorLogger.LogLevel.WARNING, false);
                return;
            } 
            elem = (Element)nl.item(0);
        }
        NodeList aliasNodes = elem.getElementsByTagName("alias");
        int numAliases = aliasNodes.getLength();
        for (int index = 0; index < numAliases; ++index){
            Node n = aliasNodes.item(index);
            if (Node.ELEMENT_NODE != n.getNodeType()){
                continue;
            }
            NamedNodeMap nnm = n.getAttributes();
            String command = XmlUtil.getAttribute(nnm, "command", null);
            String match = XmlUtil.getAttribute(nnm, "match", null);
            // An alias element missing either attribute is skipped.
            if (null != command && null != match){
                aliases.put(command, match);
            }
        }
    }
    /**
     * Returns the live map, so changes the caller makes show in this config.
     */
    public Map getAliases(){
        return aliases;
    }
}
