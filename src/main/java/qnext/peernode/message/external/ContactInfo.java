package qnext.peernode.message.external;

/**
 * A contact of an outside network as its connection reports it: the contact's id on that network,
 * alias, group and status (0 offline).
 */
public class ContactInfo {
    private String id;
    private String alias;
    private String group;
    private int status;

    public ContactInfo(String id, String alias, String group, int status) {
        this.id = id;
        this.alias = alias;
        this.group = group;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    /** The id is the contact's name on its network. */
    public String getName() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public int getStatus() {
        return status;
    }
}
