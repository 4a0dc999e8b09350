/*
 * Local file table view whose transfer handler offers selected local resources as a copy-only drag
 * under localFlavor and accepts only drops carrying remoteFlavor. Drops become a ListResult
 * through TableTransferUtil and go to clientLogic as command 10. Outgoing drags fetch the
 * selection through command 120.
 */
package qnext.external.services.file.common.gui.tableview;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.file.common.data.resource.ListResult;
import qnext.external.services.file.common.gui.browse.FileSystemModel;
import qnext.external.services.lib.external.util.FlavorUtil;

/**
 A local only file table, supporting a TransferHandler for Drag-and Drop operations.
 */
public class TableViewLocal extends FileTableView {


    /**
     * TableTransferUtil checks this flavor before remoteFlavor, so data offering both flavors is
     * read as local.
     */
    public static final DataFlavor localFlavor = new DataFlavor(TableViewLocal.class, "Local PersistentFile class source");

    LocalTransferHandler localHandler;

    /* constructors */

    public TableViewLocal( FileSystemModel dataSource, SkinToolbarBase skin, CellSelectionTable table ) {
        super(dataSource, skin, table);
    }

    /* public methods */

    @Override
    public TransferHandler createTransferHandler() {

        // The handler is created on the first request, and the same instance is returned on every
        // later call.
        if (localHandler == null) {
            localHandler = new LocalTransferHandler();
        }

        return localHandler;
    }

    /* protected methods */
    protected String getLocalDglKey() {
        return "Local_DGL";
    }

    protected String getLocalDslKey() {
        return "Local_DSL";
    }

    protected String getLocalDtlKey() {
        return "Local_DTL";
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /* LocalTransferHandler class */

    /**
     A transfer handler for the local table.
     */
    class LocalTransferHandler extends TransferHandler {

        /* public methods */
        @Override
        public int getSourceActions(JComponent c) {
            // Copy is the only source action offered, so a drag from this table is never reported
            // as a move.
            return TransferHandler.COPY;
        }

        @Override
        public boolean importData(JComponent comp, Transferable t) {

            boolean imported = false;
            // A null result means the transfer data could not be read, because the flavor was
            // unsupported or an IOException occurred. In that case nothing is sent and false is
            // returned.
            ListResult result = TableTransferUtil.extractResources(t);
            if (null != result) {
                clientLogic.sendCommand(10, result);
                imported = true;
            }
            return imported;
        }

        @Override
        public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {

            boolean canImport = false;
            // Only remoteFlavor qualifies, and only while dragAcceptor.canSearch() is true. This
            // table's own flavor and plain file lists leave the result false.
            for (int i = 0; i < transferFlavors.length; i++) {
                DataFlavor flavor = transferFlavors[i];
                if (flavor.equals(TableViewRemote.remoteFlavor)) {
                    if ( dragAcceptor.canSearch()) {
                        canImport = true;
                    }
                }
            }
            return canImport;
        }

        /**
         Creates a Transferable holding the local resources selected for dragging,
         or null when nothing is selected.
         @param c - a component holding some data to be transferred
         */
        @Override
        protected Transferable createTransferable(JComponent c) {

            FlavorUtil t = null;

            // An empty or null selection leaves t null, and a null Transferable starts no drag.
            List localResources = (List)clientLogic.sendCommand(120, null);
            if (null != localResources) {
                if (localResources.size() > 0) {
                    t = new FlavorUtil();
                    t.setTransferData(localFlavor, localResources);
                }
            }
            return t;
        }
    }
}
