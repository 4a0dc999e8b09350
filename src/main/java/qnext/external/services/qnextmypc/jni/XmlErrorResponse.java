/*
 * Builds an XML reply that holds an error code and an optional named body. toXmlString creates an
 * OnCallNativeXmlReturn root and fills it through appendTo, which can also write the same content
 * under another element.
 */
package qnext.external.services.qnextmypc.jni;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import qnext.external.services.common.util.xml.dom.XmlAppendable;
import qnext.external.services.lib.external.util.xml.XmlUtil;

public class XmlErrorResponse implements XmlAppendable {

    public XmlErrorResponse(int error, XmlAppendable body, String name) {
        errorCode = error;
        bodyCallback = body;
        bodyName = name;
    }

    public void setErrorCode(int newErrorCode) {
        errorCode = newErrorCode;
    }

    public String toXmlString() {
        Element root = XmlUtil.createRootElement("OnCallNativeXmlReturn");
        appendTo(root);

        Document doc = root.getOwnerDocument();
        return XmlUtil.toXmlString(doc);
    }

    public void appendTo(Element root) {
        XmlUtil.addTextElement(root, "ErrorCode", "" + errorCode);
        // With no body only ErrorCode is written, and bodyName is not used.
        if (null != bodyCallback) {
            XmlUtil.addChildElement(root, bodyName, bodyCallback);
        }
    }

    private XmlAppendable bodyCallback = null;
    private String bodyName = null;
    private int errorCode;
}
