package qnext.external.services.common.data.treemodel;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;

/**
 * Maps duids to their Tuid and name. NodeRelationManager uses tuidOf to create nodes whose parent
 * link is unknown.
 */
public interface TuidResolver {

    /**
     * Resolve the Tuid of a given Duid.
     *
     * @param duid the unique identifier object
     * @return node's Tuid or null if the Duid is not found
     */
    public Tuid tuidOf(Duid duid);

    public String nameOf(Duid duid);

}
