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
 FileTable class extension for remote resources viewing.
 */
public class TableViewRemote extends FileTableView {

    /**
     * Flavor marking a drag that started in the remote table. The local handler and
     * TableTransferUtil compare against it with equals.
     */
    public static final DataFlavor remoteFlavor = new DataFlavor(TableViewRemote.class, "Remote PersistentFile class source");

    RemoteTransferHandler remoteHandler;

    /* constructors */

    public TableViewRemote( FileSystemModel dataSource, SkinToolbarBase skin, CellSelectionTable table ) {
        super(dataSource, skin, table);
    }

    /* property accessors */
    @Override
    public TransferHandler createTransferHandler() {

        // Created on first use and reused, so every call returns the same handler.
        if (remoteHandler == null) {
            remoteHandler = new RemoteTransferHandler();
        }

        return remoteHandler;
    }


    /* protected methods */
    protected String getRemoteDglKey() {
        return "Remote_DGL";
    }
    protected String getRemoteDslKey() {
        return "Remote_DSL";
    }
    protected String getRemoteDtlKey() {
        return "Remote_DTL";
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /* RemoteTransferHandler class */

    /**
     A transfer handler for the remote table.
     */
    class RemoteTransferHandler extends TransferHandler {

        /* public methods */
        @Override
        public int getSourceActions(JComponent c) {
            // Only copy is offered as a source action.
            return TransferHandler.COPY;
        }

        @Override
        public boolean importData(JComponent comp, Transferable t) {

            boolean imported = false;

            // Only a standard file list or a local-table drag is imported. A drag carrying only
            // the remote flavor is ignored, even when dropped on this table.
            if (FlavorUtil.isFileTransferable(t) ||
                    t.isDataFlavorSupported(TableViewLocal.localFlavor)) {

                ListResult result = TableTransferUtil.extractResources(t);
                if (null != result) {
                    // Hands the extracted resources to clientLogic under command 40.
                    clientLogic.sendCommand(40, result);
                    imported = true;
                }
            }

            return imported;
        }

        @Override
        public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {

            boolean canImport = false;
            // The local-table flavor needs copy or move acceptance and dragAcceptor.canSearch(). A
            // plain file flavor needs only the copy or move acceptance. Any qualifying flavor
            // makes the result true.
            for (int i = 0; i < transferFlavors.length; i++) {

                DataFlavor flavor = transferFlavors[i];
                if (flavor.equals(TableViewLocal.localFlavor)) {
                    if ((dropAcceptor.canBrowse() || dropAcceptor.canRefresh()) && dragAcceptor.canSearch()) {
                        canImport = true;
                    }
                }
                else if (FlavorUtil.isFileFlavor(flavor)) {
                    if (dropAcceptor.canBrowse() || dropAcceptor.canRefresh()) {
                        canImport = true;
                    }
                }
            }
            return canImport;
        }

        /**
         Creates a Transferable holding the remote resources selected for dragging,
         or null when nothing is selected.
         @param c - a component holding some data to be transferred
         */

        @Override
        protected Transferable createTransferable(JComponent c) {

            FlavorUtil t = null;

            // Command 111 yields the selected remote resources. A null or empty list returns no
            // Transferable, so no drag starts.
            List selectedResources = (List)clientLogic.sendCommand(111, null);
            if (null != selectedResources) {
                if (selectedResources.size() > 0) {
                    t = new FlavorUtil();
                    t.setTransferData(remoteFlavor, selectedResources);
                }
            }
            return t;
        }
    }
}
