package qnext.external.services.file.common.gui.tableview;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import qnext.external.services.file.common.data.resource.ListResult;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.FlavorUtil;

/**
 * Shared data-transfer utilities for the TableViewRemote and TableViewLocal classes.
 */
public class TableTransferUtil extends FlavorUtil {


    /**
     Returns true if the flavor is one of the tables flavors.
     @param flavor  -- a DataFlavor received from a Transferable object.
     @return boolean  -- true if it is the local or the remote table flavor.
     */
    public static boolean isSupportedFlavor(DataFlavor flavor) {

        // DataFlavor.equals compares MIME type and representation class, so an equal flavor from
        // another instance also matches.
        return  (   flavor.equals(TableViewLocal.localFlavor)
                || flavor.equals(TableViewRemote.remoteFlavor));
    }


    /**
     Determines whether the transferable supports at least one of the tables flavors.
     */
    public static boolean isTransferSupported(Transferable t) {

        return  (   t.isDataFlavorSupported(TableViewLocal.localFlavor)
                ||  t.isDataFlavorSupported(TableViewRemote.remoteFlavor));
    }


    /**
     * Extracts the PersistentFile instances carried by a Transferable.
     * Source flavors may be any of the application's supported FileTable flavors,
     * or the standard java file list flavor.
     * When both table flavors are present, the local one is used.
     * @param t -- a Transferable that supports one of the FileTable flavors.
     * @return ListResult -- the collected resources, or null if the data could not be read.
     */
    public static ListResult extractResources(Transferable t) {

        //look for a drag from the local or remote tables.
        boolean hasLocalFlavor  = t.isDataFlavorSupported(TableViewLocal.localFlavor);
        // With neither table flavor present, the data is read as a standard java file list.
        boolean hasRemoteFlavor = t.isDataFlavorSupported(TableViewRemote.remoteFlavor);

        //the list will hold on local or remote resources.
        Vector resources = new Vector();

        //import from a plain java file list
        if (!hasLocalFlavor && !hasRemoteFlavor) {

            // A null or empty file array still produces a ListResult, with an empty list rather
            // than null.
            File[] files = extractFiles(t);
            if (null != files && 0 < files.length) {
                for (int i = 0; i < files.length; i++) {
                    resources.add(new PersistentFile(files[i]) );
                }
            }
            // The second argument is true only on this file-list path. Both table-flavor paths
            // pass false.
            return new ListResult(resources, true);
        }

        //either remote or local list
        else {

            Object flavorData = null;
            try {

                // When both table flavors are offered, the local one wins and the remote data is
                // never read.
                if (hasLocalFlavor) {
                    flavorData = t.getTransferData(TableViewLocal.localFlavor);
                }
                else if (hasRemoteFlavor) {
                    flavorData = t.getTransferData(TableViewRemote.remoteFlavor);
                }
            }
            catch(UnsupportedFlavorException e) {
                // Both read failures return null, so the callers send no command and report the
                // drop as not imported.
                return null;
            }
            catch(IOException e) {
                return null;
            }

            //clean up the extracted object.
            if (null != flavorData && flavorData instanceof List) {

                // Null and non-PersistentFile entries are skipped without notice. Data that is not
                // a List yields an empty result.
                for (Iterator i = ((List)flavorData).iterator(); i.hasNext();) {

                    Object o = i.next();
                    if (null != o && o instanceof PersistentFile) {
                        resources.add(o);
                    }
                }
            }

            return new ListResult(resources, false);
        }
    }
}
