package qnext.peernode.message.external;

import java.io.Serializable;

/**
 * The log and time stamp options of one contact of an outside network, kept by protocol,
 * account and contact name (see LocalOptionList). A new contact is logged without time stamps,
 * as a contact of the program is.
 */
public class LocalOptions implements Serializable {
    private static final long serialVersionUID = 1L;

    protected int protocol;
    protected String acctName;
    protected String userName;
    protected boolean log = true;
    protected boolean timeDisplay = false;

    public LocalOptions(int protocol, String acctName, String userName) {
        this.protocol = protocol;
        this.acctName = acctName;
        this.userName = userName;
    }
}
