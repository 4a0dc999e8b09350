/*
 * Carries out photo view commands on the ViewContainer given to setOwner: selection, check marks,
 * thumbnail size, switching between thumbnail and details views, slideshow, full view and a
 * properties dialog. Every command reaches the current list view through owner.getView(), so
 * setOwner must run first; with no owner each command throws NullPointerException. At most one
 * properties dialog is held in a field. destroy closes that dialog and drops the owner, after
 * which commands fail the same way.
 */
package qnext.external.services.sphoto.common.gui.photoskin;

import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.app.context.SkinContext;
import qnext.external.services.common.gui.skin.AbstractSkin;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.sphoto.common.album.PhotoItem;
import qnext.external.services.sphoto.common.gui.AbstractPhotoListView;
import qnext.external.services.sphoto.common.gui.ThumbnailGridView;
import qnext.external.services.sphoto.common.gui.ViewContainer;
import qnext.external.services.sphoto.common.gui.photoproperties.PhotoPropertiesDialog;
import qnext.external.services.sphoto.sharer.gui.album.AlbumSharerPanel;
import qnext.external.services.sphoto.sharer.gui.photobrowse.KPSPhotoBrowseDialog;
import qnext.external.services.sphoto.sharer.gui.view.PhotoBrowseView;
import qnext.external.services.sphoto.viewer.gui.ViewerPhotoImage;

public class PhotoActions implements SkinComponent, Disposable
{
	private ViewContainer owner;
	private PhotoPropertiesDialog propertiesDialog;

	public void setOwner(ViewContainer view)
	{
		this.owner	= view;
	}
	
	protected ViewContainer getOwner()
	{
		return this.owner;
	}
	
    public void selectAll()
    {
		// selectAll and selectNone toggle setEnabledState, while checkAll and uncheckAll below
		// toggle setSelectionEnabled.
		owner.getView().getCurrentView().setEnabledState(true);
    }
    
    public void selectNone()
    {
		owner.getView().getCurrentView().setEnabledState(false);    	
    }

	public void increaseThumbnailSize()
	{
		ThumbnailGridView tp = owner.getView().getThumbnailPanel();
		
		// The size changes before applyThumbnailSizeToAll so that call applies the new value;
		// owner.updateControls() runs only after the thumbnails are resized.
		tp.getThumbnailSize().increaseThumbnailSize();
		tp.applyThumbnailSizeToAll();
		owner.updateControls();
	}
	
	public void reloadPhotos()
	{
		owner.getView().getCurrentView().clearSelection();
	}
	
	public void checkAll()
	{
		AbstractPhotoListView	view	= owner.getView().getCurrentView();
		view.setSelectionEnabled(true);
	}
	
	public void uncheckAll()
	{
		AbstractPhotoListView	view	= owner.getView().getCurrentView();
		view.setSelectionEnabled(false);
	}
	
	public void decreaseThumbnailSize()
	{
		ThumbnailGridView tp = owner.getView().getThumbnailPanel();
		
		tp.getThumbnailSize().decreaseThumbnailSize();
		tp.applyThumbnailSizeToAll();
		owner.updateControls();
	}

	public void thumbnailView()
	{
		// true selects the thumbnail view and false the details view.
		owner.getView().switchView(true);    		
	}
	
	public void detailsView()
	{
		owner.getView().switchView(false);
	}

	public void slideshow()
	{
		owner.getView().startSlideShow();
	}
	
	public void fullView()
	{
		owner.getView().showFullView();
	}
	
	public void showProperties(PhotoItem imageToShow)
	{
		PhotoItem	source	= imageToShow;
		
		// Closing first keeps at most one dialog open. It runs even when the method then returns
		// because no item is focused.
		closePropertiesDialog();
		
		if	(null == source)
		{
			// With no photo passed, the focused item of the current view is used. A
			// ViewerPhotoImage is unwrapped to its photo info, and any other non-null item must be
			// a PhotoItem or the cast throws.
			Object	currentSelected	= owner.getView().getCurrentView().getFocusedItem();
			
			if	(null == currentSelected)
			{
				return;
			}
			
			if	(currentSelected instanceof ViewerPhotoImage)
			{
				source	= ((ViewerPhotoImage)currentSelected).getPhotoInfo();
			}
			else
			{
				source	= ((PhotoItem)currentSelected);
			}
		}
		
		SkinContext			skinRef		= owner.getView().getSkinRef();
		PhotoBrowseView		view		= skinRef.getPhotoBrowseView();
		boolean				usePath		= false;
		
		// usePath becomes true only when the skin context is an AlbumSharerPanel or a
		// KPSPhotoBrowseDialog.
		if	(
			(true == (skinRef instanceof AlbumSharerPanel))
			||
			(true == (skinRef instanceof KPSPhotoBrowseDialog))
			)
		{
			usePath	= true;
		}
		
		propertiesDialog	= (PhotoPropertiesDialog)PhotoPropertiesDialog.createDialog(
			(AbstractSkin)view, usePath, PhotoPropertiesDialog.class);
		
		// The photo and the layout are set before initialize() and showDialog(), in this order.
		propertiesDialog.setPhotoImage(source);
		propertiesDialog.setPhotoSkinLayout(view);
		propertiesDialog.initialize();
		
		propertiesDialog.showDialog();
	}
	
	public void closePropertiesDialog()
	{
		if	(null != propertiesDialog)
		{
			// Clearing the field makes repeated calls no-ops.
			propertiesDialog.destroy();
			propertiesDialog	= null;
		}
	}
	
	public void rotateClockwise()
	{
	}
	
	public void rotateCounterClockwise()
	{
	}

	/**
	 * 0 until destroy runs, then 1; it lets the cleanup in destroy run only once.
	 */
	private int	state	= 0;

	public void destroy()
	{
		if	(0 == state)
		{
			// The check is repeated inside the lock. If two threads both read 0, only the one that
			// sets state to 1 goes on to the cleanup, and the other returns.
			synchronized (this)
			{
				if (0 == state)
				{
					state	= 1;
				}
				else
				{
					return;
				}
			}
		}
		else if	(1 == state)
		{
			return;
		}

		closePropertiesDialog();
		owner	= null;
	}
}
