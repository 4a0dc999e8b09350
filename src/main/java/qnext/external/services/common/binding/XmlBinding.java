/*
 * Serializes binding values as XML documents whose root element is named after the TypeDescriptor.
 * It rebuilds them by instantiating the descriptor's Class and letting the new object read that
 * root. Values must implement XmlSerializable. The constructors only forward to
 * ConfigurationBinding, so which slots are used follows from the holder type.
 */
package qnext.external.services.common.binding;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtil;
import qnext.services.DefaultLiveZoneExtension;
import qnext.wizard.newzone.CreateWizard;

/**
 * The Binding provides an adapter between XML data and Java objects.
 * For Xml - bases serialization the objects must implement XmlSerializable interface.
 */
public class XmlBinding extends ConfigurationBinding {
    
    public XmlBinding(PeerClient eventService, TypeDescriptor serverValueDescriptor,
                      TypeDescriptor typeDescriptor) {
        super(eventService, serverValueDescriptor, typeDescriptor);
    }
    
    public XmlBinding(PeerService configuration, TypeDescriptor serverValueDescriptor,
                      TypeDescriptor typeDescriptor) {
        super(configuration, serverValueDescriptor, typeDescriptor);
    }

    public XmlBinding(PeerConfiguration configuration, TypeDescriptor serverValueDescriptor,
                      TypeDescriptor typeDescriptor) {
        super(configuration, serverValueDescriptor, typeDescriptor);
    }
    
    public XmlBinding(CreateWizard wizard, TypeDescriptor serverValueDescriptor,
                      TypeDescriptor typeDescriptor) {
        super(wizard, serverValueDescriptor, typeDescriptor);
    }

    public XmlBinding(DefaultLiveZoneExtension configuration, TypeDescriptor serverValueDescriptor) {
        super(configuration, serverValueDescriptor);
    }
    
    /**
     * A null value becomes the empty string, and deserialize turns that back into null, so an
     * unset slot round-trips as null.
     */
    public String serialize(Object obj, TypeDescriptor descriptor) {
        if (null == obj) {
            return "";
        }
        XmlSerializable xmlObj = (XmlSerializable) obj;
        Element de = XmlUtil.createElement(descriptor.getName());
        xmlObj.writeXml(de);
        
        return XmlUtil.documentToString(de.getOwnerDocument());
    }
    
    /**
     * Traced with descriptor name "cfg": null or empty text gives null; text that fails to parse
     * gives a fresh default instance; "<cfg>...</cfg>" gives a new instance filled by readXml;
     * "<other/>" gives an unfilled default instance because the root name differs.
     */
    public Object deserialize(String text, TypeDescriptor descriptor) {
        Object result = null;
        try {
            // Needs a public no-argument constructor; a failure is printed and leaves result null.
            result = descriptor.getType().newInstance();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (null != text && 0 < text.length()) {
            Document document = XmlUtil.parseDocument(text);
            if (null != document) {
                Element e = document.getDocumentElement();
                if (descriptor.getName().equals(e.getNodeName())) {
                    XmlSerializable binary = (XmlSerializable) result;
                    binary.readXml(e);
                }
            }
        } else {
            result = null;
        }
        return result;
    }
    

} // class XmlBinding
