/*
 * Drop handler for the album tree that adds photos to the selected album, either from dropped
 * files or from photos selected in the virtual view. It accepts drops only and offers nothing to
 * drag out. Dropped files are turned into photo entries through the controller's filter and added
 * to the album when not already present. They are also shown in the view when that album is the
 * one currently open.
 */
package qnext.external.services.sphoto.sharer.gui.album;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import qnext.external.services.lib.transfer.file.FileTransfer;
import qnext.external.services.sphoto.common.gui.transfer.ListTransferable;
import qnext.external.services.sphoto.common.gui.AbstractPhotoView;
import qnext.external.services.sphoto.sharer.data.media.Album;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;

public class AlbumTransferHandler extends TransferHandler
{

    private AlbumSharerPanel	controller;

    public AlbumTransferHandler(AlbumSharerPanel controller)
    {
        this.controller = controller;
    }

    @Override
    protected Transferable createTransferable(JComponent c)
    {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean importData(JComponent c, Transferable t)
    {

        // When a transfer offers both, files take precedence over the list flavor.
        if(true == FileTransfer.hasFiles(t))
        {
            List files = Arrays.asList(FileTransfer.getFiles(t));
            // The raw list from getFiles goes through toPhotoEntries with the filter's build
            // graph, and the unchecked conversion is suppressed for this.
            List<ImageItem> items = AbstractPhotoView.toPhotoEntries(files,
                controller.getFilter().getBuildGraph());
            Album album = controller.getSelectedNode().getAlbum();
            for(ImageItem item : items)
            {
                // containsItem keeps an item that is already in the album from being added a
                // second time.
                if(false == album.containsItem(item))
                {
                    album.addItem(item);
                }
            }

            // Albums are matched by name; when the drop target is the open album, all converted
            // items go to the view with -1 as the position, and the cover is refreshed.
            if(true == controller.getCurrentAlbum().getName().equals(album.getName()))
            {
                controller.getVirtualView().addPhotos(items, -1);
                controller.refreshCover();
            }
        }
        else if(true == t.isDataFlavorSupported(ListTransferable.listFlavor))
        {
            // The list flavor's data is not read; the photos currently selected in the virtual
            // view are added instead.
            AlbumNode node = controller.getSelectedNode();
            List<ImageItem> items = controller.getVirtualView().getSelectedPhotos();
            for(ImageItem item : items)
            {
                Album album = node.getAlbum();
                if(false == album.containsItem(item))
                {
                    album.addItem(item);
                }
            }
        }

        // true is returned in every case, including when neither branch applied.
        return true;
    }

    @Override
    public boolean canImport(JComponent c, DataFlavor[] flavors)
    {
        // Accepts as soon as any offered flavor is a file flavor or the list flavor; an empty
        // array gives false.
        for(int i = 0; i < flavors.length; i++)
        {
            DataFlavor flavor = flavors[i];
            if(true == FileTransfer.isFileFlavor(flavor))
            {
                return true;
            }
            else if(true == ListTransferable.listFlavor.equals(flavor))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getSourceActions(JComponent c)
    {
        return TransferHandler.COPY_OR_MOVE;
    }

}
