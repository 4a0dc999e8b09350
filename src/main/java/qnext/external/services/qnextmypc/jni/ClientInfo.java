/*
 * Wraps the first Client element of an XML string and reads its UID, IP and CustomData children,
 * each with a fallback value used when that child is absent.
 */
package qnext.external.services.qnextmypc.jni;

public class ClientInfo extends XmlRecord {

    public ClientInfo(String xmlString) {
        super(xmlString, clientTag);
    }

    /*returns client id */
    public int getUid() {
        // A missing UID falls back to "0", which parses to 0, and a non-numeric UID throws
        // NumberFormatException.
        String uid = getChildValue(uidTag, (new Integer(0)).toString());
        return Integer.parseInt(uid);
    }
    /*returns client IP address */
    public String getIp() {
        return getChildValue(ipTag, "<unkcown>");
    }
    /*returns client custom data */
    public String getCustomData() {
        return getChildValue(customDataTag, "<unkcown>");
    }

    /*xml codes */
    private static final String clientTag = "Client";
    public static final String uidTag = "UID";
    public static final String ipTag = "IP";
    public static final String customDataTag = "CustomData";
}
