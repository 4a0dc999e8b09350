/*
 * Reads the WindowID child of the first SharedItemDelete element in an XML string as a hexadecimal
 * number.
 */
package qnext.external.services.qnextmypc.jni;

public class SharedItemDeleteInfo extends XmlRecord {

    public SharedItemDeleteInfo(String xmlString) {
        super(xmlString, sharedItemDeleteTag);
    }
    /*returns window id
     */
    public int getWindowId()  throws NumberFormatException{
        String id = getChildValue(windowIdTag, new Integer(0).toString());
        // Base 16, so "1A" gives 26; a missing WindowID falls back to "0" and gives 0.
        return Integer.parseInt(id, 16);
    }
    /*xml code */
    private static final String sharedItemDeleteTag = "SharedItemDelete";
    public static final String windowIdTag = "WindowID";
}
