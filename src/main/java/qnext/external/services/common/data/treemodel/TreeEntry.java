/*
 * Holds a key Duid and a value Duid together with their NodeType kind and the NodeRegistry that
 * owns the entry; all four fields are set only by the constructor and read back through getters.
 */
package qnext.external.services.common.data.treemodel;

import qnext.external.services.common.data.Duid;

public class TreeEntry {

    private Duid key;
    private Duid value;
    private NodeType kind;

    private NodeRegistry owner;

    public Duid getKey() {
        return key;
    }

    public NodeType getKind() {
        return kind;
    }

    public NodeRegistry getOwner() {
        return owner;
    }

    public Duid getValue() {
        return value;
    }

    /**
     * Parameters come in the order key, kind, value, owner, which is not the order of the fields.
     */
    public TreeEntry(Duid key, NodeType kind, Duid value, NodeRegistry owner) {
        this.kind = kind;
        this.key = key;
        this.value = value;
        this.owner = owner;
    }
}
