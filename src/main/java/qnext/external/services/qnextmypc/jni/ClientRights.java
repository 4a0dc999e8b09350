/*
 * Writes a session's client information and a numeric client id into a given DOM element, so that
 * the pair can be embedded in a larger XML message.
 */
package qnext.external.services.qnextmypc.jni;

import org.w3c.dom.Element;
import qnext.external.services.common.util.xml.dom.XmlAppendable;
import qnext.external.services.lib.external.util.xml.XmlUtil;
import qnext.external.services.qnextmypc.messages.ClientSession;

public class ClientRights implements XmlAppendable {

    public ClientRights(ClientSession clientSource, int clientId) {
        this.clientSource = clientSource;
        this.clientId = clientId;
    }

    public void appendTo(Element root) {
        // The client info writes itself first, so ClientID, in decimal, comes after everything it
        // adds.
        clientSource.getClientInfo().save(root);
        XmlUtil.addTextElement(root, "ClientID", String.valueOf(clientId));
    }

    private final ClientSession clientSource;
    private final int clientId;

    public static final String rightsTag = "Rights";
}
