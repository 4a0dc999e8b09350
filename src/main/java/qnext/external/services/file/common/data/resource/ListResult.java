/*
 * Pairs a Vector of entries with a boolean flag, both returned exactly as passed to the
 * constructor.
 */
package qnext.external.services.file.common.data.resource;

import java.util.Vector;

public class ListResult {
    Vector entries;
    boolean flag;

    public ListResult(Vector entries, boolean flag)
    {
        this.entries = entries;
        this.flag =flag;
    }

    public Vector getEntries() {
        return entries;
    }

    public boolean isFlag() {

        return flag;
    }

}
