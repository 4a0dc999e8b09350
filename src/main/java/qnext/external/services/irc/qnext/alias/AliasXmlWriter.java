/*
 * Writes aliases as an IRCAliases element of alias children, each with command and match
 * attributes, which is the form AliasConfig reads back. Aliases come either as strings of the form
 * "command match" or as a Set of AliasEntry objects. The toXml and writeToFile forms call
 * appendAliases with a null parent to build a new document, then serialize it. Callers with their
 * own tree pass a parent to append to instead.
 */
package qnext.external.services.irc.qnext.alias;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.irc.qnext.alias2.AliasEntry;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.external.util.xml.XmlUtil;

public final class AliasXmlWriter {
    private AliasXmlWriter(){}

    // -- array --
    public static final String toXml(String[] aliases){
        return XmlUtil.serialize(appendAliases(aliases, null).getOwnerDocument());
    }
    public static final void writeToFile(String[] aliases, File aliasFile){
        FileUtils2.writeStringToFile(toXml(aliases), aliasFile, false);
    }

    // -- Set --
    public static final String toXml(Set aliases){
        return XmlUtil.serialize(appendAliases(aliases, null).getOwnerDocument());
    }
    public static final void writeToFile(Set aliases, File aliasFile){
        FileUtils2.writeStringToFile(toXml(aliases), aliasFile, false);
    }

    // -- Element --
    public static final Element appendAliases(String[] aliases, Element parent){
        Element aliasElement = null;
        if (parent == null){
            parent = XmlUtil.createRootElement("IRCAliases");
            aliasElement = parent;
        }
        Document doc = parent.getOwnerDocument();
        if (aliasElement == null){
            aliasElement = doc.createElement("IRCAliases");
            parent.appendChild(aliasElement);
        }        
        for (int i=0; i<aliases.length; i++){
            try{
                String alias = aliases[i];
                if (alias == null || alias.length()==0)
                    continue;
                int spaceIndex = alias.indexOf(' ');
                String command = alias;
                String match = "";
                // For example, "j #chan" gives command "j" and match "#chan", "a  b" gives match "
                // b", and "quit" gives an empty match.
                if (spaceIndex != -1){ // "command match": split at the first space
                    command = alias.substring(0, spaceIndex);
                    match = alias.substring(spaceIndex+1);
                }
                Element aliasEl = doc.createElement("alias");
                aliasEl.setAttribute("command", command);
                aliasEl.setAttribute("match", match);
                aliasElement.appendChild(aliasEl);
            }catch (Throwable t){
                ErrorLogger.logException(t, ErrorLogger.LogLevel.ERROR);
            }
        }
        return parent;
    }
    public static final Element appendAliases(Set aliases, Element parent){
        try{
            Element aliasElement = null;
            if (parent == null){
                parent = XmlUtil.createRootElement("IRCAliases");
                aliasElement = parent;
            }
            Document doc = parent.getOwnerDocument();
            if (aliasElement == null){
                aliasElement = doc.createElement("IRCAliases");
                parent.appendChild(aliasElement);
            }  
            // A null set still yields an empty IRCAliases element.
            if (aliases == null)
                return parent;
            Iterator it = aliases.iterator();
            while (it.hasNext()){ 
                Object obj = it.next();
                // Objects other than AliasEntry are skipped silently. One try covers the whole
                // loop, so an exception ends it and keeps the entries already appended.
                if ( false == (obj instanceof AliasEntry))
                    continue;
                AliasEntry ae = (AliasEntry)obj;
                String name = ae.getCommand();
                String value = ae.getMatch();
                Element aliasEl = doc.createElement("alias");
                aliasEl.setAttribute("command", name);
                aliasEl.setAttribute("match", value);            
                aliasElement.appendChild(aliasEl);
            }
        }catch (Exception ex){
            ErrorLogger.logException(ex, ErrorLogger.LogLevel.ERROR);
        }
        return parent;
    }

    
}
