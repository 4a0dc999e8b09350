package qnext.external.services.file.common.data.search;

import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.store.SearchVisitor;

/**
 * Receives a search location together with the visitor that handles its matches.
 */
public interface SearchResultListener {

    /**
     * hands over the location and the visitor for it
     */
    void reportResult(VirtualPath2 location, SearchVisitor result);

}
