package qnext.peernode.message.external;

import java.io.Serializable;

/**
 * The name and group the user gives locally to a contact of an outside network, kept by
 * protocol, account and contact name (see LocalDisplayList). An empty value means none is set.
 */
public class LocalDisplayName implements Serializable {
    private static final long serialVersionUID = 1L;

    protected int protocol;
    protected String acctName;
    protected String userName;
    protected String displayName;
    protected String displayGroup;

    public LocalDisplayName(int protocol, String acctName, String userName, String displayName, String displayGroup) {
        this.protocol = protocol;
        this.acctName = acctName;
        this.userName = userName;
        this.displayName = displayName;
        this.displayGroup = displayGroup;
    }
}
