/*
 * Turns album menu, toolbar and tree-editor events into calls on the shared AlbumSharerPanel
 * controller, which owns the album tree, the selected node and the virtual photo view. Most
 * actions forward a single call. The photo actions also refresh the cover, node or thumbnails
 * afterward, and the editor callback applies a finished rename of an album.
 */
package qnext.external.services.sphoto.sharer.gui.album;

import java.util.List;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import qnext.external.services.sphoto.common.gui.ThumbnailGridView;
import qnext.external.services.sphoto.common.gui.ThumbnailSize;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoActions;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;
import qnext.external.services.sphoto.sharer.gui.PhotoToolbar;

public class AlbumActions extends PhotoActions implements CellEditorListener
{
	
	private AlbumSharerPanel controller;
	
	public AlbumActions(AlbumSharerPanel controller)
	{
		this.controller = controller;
	}
	
    public void addPhotos()
    {
    	controller.addAlbum();
    }
    
    public void deleteAlbum()
    {
    	controller.removeAlbum();
    }
    
    public void renameAlbum()
    {
    	controller.startRenaming();
    }
    
    public void clearPhotos()
    {
    	// The selected photos are removed from the view before refreshCover runs, so the refresh
    	// sees the album without them.
    	controller.getVirtualView().removeSelected();
    	controller.refreshCover();
    }
    
    public void showAlbum()
    {
    	controller.openPhotoBrowser();
    }
    
    /**
     * Rotates the selection by +90 degrees through the owning toolbar's sharer menu, so getOwner
     * must return a PhotoToolbar or the cast fails. The controller's selected state is then reset.
     */
    @Override
    public void rotateClockwise()
    {
    	((PhotoToolbar)this.getOwner()).getSharerMenu().applyToSelection(90);
    	controller.resetSelectedState();
    }
    
    /**
     * Same as rotateClockwise but by -90 degrees.
     */
    @Override
    public void rotateCounterClockwise()
    {
    	((PhotoToolbar)this.getOwner()).getSharerMenu().applyToSelection(-90);
    	controller.resetSelectedState();
    }
    
    public void openPhoto()
    {
    	List<ImageItem> photos = controller.getVirtualView().getSelectedPhotos();
    	// With no selection nothing changes; otherwise only the first selected photo is used, and
    	// it becomes the selected album's cover.
    	if(null == photos || 0 == photos.size())
    	{
    		return;
    	}
    	
    	ImageItem photo = photos.get(0);
    	
    	AlbumNode node = controller.getSelectedNode();
    	node.getAlbum().setCover(photo.getDuid());
    	node.setSelected(false);
    	controller.refreshSelectedNode();
    }
    
    public void toggleThumbnailSize()
    {
    	ThumbnailSize thumbSize = ((ThumbnailGridView)controller.getVirtualView().getCurrentView()).getThumbnailSize();
    	// Toggles between size indexes 0 and 2: 0 becomes 2, and any other index, such as 1 or 2,
    	// becomes 0.
    	int index = 0 == thumbSize.getThumbnailSizeIndex() ? 2 : 0;
    	thumbSize.setThumbnailSizeIndex(index);
    	controller.getVirtualView().refreshThumbnails();
    }

	/**
	 * A cancelled edit leaves the album name as it was.
	 */
	public void editingCanceled(ChangeEvent arg0) 
	{	
	}

	public void editingStopped(ChangeEvent arg0) 
	{
		Object editedValue = controller.getAlbumTree().getCellEditor().getCellEditorValue();
		String newAlbumName = ((String)editedValue).trim();
		// The value is trimmed first, so a blank entry such as "   " is ignored and the album
		// keeps its old name.
		if(null == newAlbumName || 0 == newAlbumName.length())
		{
			return;
		}
		else
		{
			controller.renameAlbum(newAlbumName);
		}
	}
}
