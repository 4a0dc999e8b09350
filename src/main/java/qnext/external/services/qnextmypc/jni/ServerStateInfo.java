/*
 * Reads the decimal State child of the first ServerState element in an XML string; construction
 * throws IllegalStateException when no such element exists, and a missing State reads as 53.
 */
package qnext.external.services.qnextmypc.jni;

public class ServerStateInfo extends XmlRecord {

    public ServerStateInfo(String xmlString) throws IllegalStateException{
        super(xmlString, serverStateTag);
    }
    /*returns server state */
    public int getState() throws NumberFormatException{
        String state = getChildValue(stateTag, new Integer(53).toString());
        return Integer.parseInt(state, 10);
    }
    /*xml codes */
    private static final String serverStateTag = "ServerState";
    public static final String stateTag = "State";
}
