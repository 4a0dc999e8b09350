/*
 * Supplies the photo viewer's right-click menu, along with the thumbnail and details views it acts
 * on, both built over widgets taken from the expanded viewer skin. populatePopup creates the menu
 * items and registers one shared ActionHandler for all of them. prepareMenu then enables each item
 * by whether any photos exist or any are selected. ActionHandler routes each click by comparing
 * the event source to the stored items, either calling back into this view or passing the work to
 * the ExpandedViewerController. The class is abstract; ViewerMenuButton creates it through an
 * anonymous subclass.
 */
package qnext.external.services.sphoto.viewer.gui;

import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import qnext.external.services.common.app.context.ApplicationContext;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.gui.table.enhanced.EnhancedTable;
import qnext.external.services.sphoto.common.PhotoSettings;
import qnext.external.services.sphoto.common.gui.AbstractPhotoView;
import qnext.external.services.sphoto.common.gui.PhotoTableView;
import qnext.external.services.sphoto.common.gui.ThumbnailGridView;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoSkinKeys;
import qnext.external.services.sphoto.sharer.gui.ComponentEventBinder;
import qnext.external.services.sphoto.sharer.gui.album.drm.DrmSettings;
import qnext.external.services.sphoto.viewer.gui.expanded.ExpandedViewerController;
import qnext.external.services.sphoto.viewer.gui.expanded.ExpandedViewerSkin;
import qnext.services.api.SkinAPI;

public abstract class ViewerContextMenu extends AbstractPhotoView
{
	/**
	 * populatePopup creates these items, and they stay null until it runs. ActionHandler
	 * identifies clicks by comparing against these references, and prepareMenu expects every one
	 * except downloadOriginalsItem to exist.
	 */
	protected JMenuItem viewImageItem;
	protected JMenuItem slideShowItem;
	protected JMenuItem propertiesItem;
	protected JMenuItem downloadOriginalsItem;
	protected JMenuItem saveReducedItem;
	protected JMenuItem selectAllItem;
	protected JMenuItem rotateClockwiseItem;
	protected JMenuItem rotateCounterClockwiseItem;
        
    /**
     * This field has no initializer, so a value that createFocusHandler stores here during the
     * superclass constructor is not reset before the constructor body runs.
     */
    private ExpandedViewerSkin viewerContext;
    /**
     * One listener instance serves every menu item. Its back-reference to this menu is set in
     * populatePopup and cleared in destroy.
     */
    private final ActionHandler actionHandler = new ActionHandler();
    
    
	
	public ViewerContextMenu(ApplicationContext viewerContext)
	{
		super(viewerContext);
		
		// The cast throws ClassCastException if the context's view skin is not an
		// ExpandedViewerSkin.
		this.viewerContext = (ExpandedViewerSkin)viewerContext.getViewSkin();
		
        // Both bindings read from viewerContext, so they must follow the assignment above.
        focusHandler.bindFocus(getComboBox());
        focusHandler.bindMouse(this.viewerContext.getSharedAlbumLabel());

	}
	
	@Override
	public ThumbnailGridView createThumbnailPanel()
	{
		// The grid is built around the scroll pane the skin already owns, so it appears inside the
		// skin's existing layout.
		InstanceScrollPane scrollPane = viewerContext.getTableScrollPane();
		
		ThumbnailGridView panel = new ThumbnailGridView( scrollPane , skin , true);
		
		return panel;
	}

	@Override
	public PhotoTableView createDetailsPanel(){
	    
	    InstanceTable instanceTable = viewerContext.getThumbnailTable();
	    SkinAPI instanceFactory = viewerContext.getSkinApi();
	    // EnhancedTable wraps the skin's existing table and must be initialized before
	    // PhotoTableView receives it.
	    EnhancedTable enhancedTable = new EnhancedTable(instanceFactory,instanceTable,viewerContext);
	    enhancedTable.initialize();
	    PhotoTableView view = new PhotoTableView(enhancedTable, skin, true );

	    return view;
	}
	@Override
    public ComponentEventBinder createFocusHandler()
    {
        /*
         * May be called before the constructor has assigned the field.
         */
        if(null == viewerContext){
            viewerContext = (ExpandedViewerSkin)this.skin.getViewSkin();
        }
        
	    return new ComponentEventBinder(this, viewerContext.getTitleImage());
    }
    
	
	/**
	 * Delegates to the skin, so it only works once viewerContext is set.
	 */
	public JComboBox getComboBox()
	{
		return viewerContext.getComboBox();
	}
	
	/**
	 * Passes the angle to setPhotoIndex on every selected photo. If the photo the PhotoViewer
	 * holds is part of the selection, it also rotates the viewer's image.
	 */
	public void rotateSelected(int angle)
	{
        PhotoViewer viewer = ((ViewerGui)skin).getViewerController();
        ViewerPhotoImage viewerImage = viewer.getPhotoFilter();
        Duid imageId = null;
        
        // When getPhotoFilter returns null there is no id to match, so only the selected photos
        // are updated and rotateImage is never called.
        if(null != viewerImage)
            imageId = viewerImage.getPhotoInfo().getDuid();
        
		// Each element is cast to ViewerPhotoImage, so the selection must hold only that type.
		List selectedObjects = getSelectedPhotos();

		for(Iterator i = selectedObjects.iterator(); i.hasNext();)
		{
			ViewerPhotoImage photo = (ViewerPhotoImage)i.next();
			
			photo.setPhotoIndex(angle);
			
            
            if(null != imageId){
                if(true == photo.getPhotoInfo().getDuid().equals(imageId)){
                    viewer.rotateImage(angle);
                    // Clearing the id limits rotateImage to one call, even if the same Duid
                    // appears twice. Example: selection A, B with the viewer on B. A and B each
                    // get setPhotoIndex(90), and rotateImage(90) runs once, on reaching B.
                    imageId = null;
                }
            }
		}

	}
    
	
	/**
	 * Builds the items in a fixed order, with separators between groups: view and slideshow,
	 * select all, the save and download group, the two rotations, the size items from
	 * addSizeMenuItems, then properties.
	 */
	@Override
	public void populatePopup(JPopupMenu popupMenu)
	{
		SkinMenu skinMenu = skin.getSkinService().getUtility().getSkinMenu();
		
		// Gives the shared handler its back-reference before any item can fire.
		actionHandler.menu = this;
		PhotoSkinKeys keys = (PhotoSkinKeys) skin.getViewSkin().getSkinKeys();
		
		viewImageItem = skinMenu.constructMenuItem( "Photo.MenuItem.ViewImage",  null, actionHandler , popupMenu, 0 );
		
		slideShowItem = skinMenu.constructMenuItem( "Photo.MenuItem.SlideShow",  null, actionHandler , popupMenu, 0 );
		
		skinMenu.addSeparator(popupMenu);
		
		selectAllItem = skinMenu.constructMenuItem( "Photo.MenuItem.SelectAll",  null, actionHandler , popupMenu, 0 );
		skinMenu.addSeparator(popupMenu);
		
		
		saveReducedItem = skinMenu.constructMenuItem( "Photo.MenuItem.SaveReducedImages",  null, actionHandler , popupMenu, 0 );
		
		// Looks up DrmSettings in the registry by class; the new instance is used only to obtain
		// that Class object.
		DrmSettings drmSettings = (DrmSettings) ((ApplicationContext) skin).getBuildGraph().getSettingsRegistry().lookup(new DrmSettings().getClass());
		// The download item is created only when PhotoSettings.hackedPhotoClient is set or
		// original download is not forbidden. Otherwise nothing is assigned here, and prepareMenu
		// checks the field for null.
		if( PhotoSettings.hackedPhotoClient || (!drmSettings.isOriginalDownloadForbidden()) )
		{
			downloadOriginalsItem = skinMenu.constructMenuItem( "Photo.MenuItem.DownloadOriginals",  null, actionHandler , popupMenu, 0 );
		}
		
		skinMenu.addSeparator(popupMenu);
		
		
		rotateClockwiseItem = skinMenu.constructMenuItem( "Photo.MenuItem.RotateClockwise",  null, actionHandler , popupMenu, 0 );
		rotateCounterClockwiseItem = skinMenu.constructMenuItem( "Photo.MenuItem.RotateCounterClockwise",  null, actionHandler , popupMenu, 0 );
		
		skinMenu.addSeparator(popupMenu);
		addSizeMenuItems(popupMenu);
		skinMenu.addSeparator(popupMenu);
		
		
		propertiesItem = skinMenu.constructMenuItem( "Photo.MenuItem.Properties",  null, actionHandler , popupMenu, 0 );
		
		
	}

	
	@Override
	public void prepareMenu()
	{
		List photos = getPhotos();
		// A null list counts as empty.
		boolean isEnabled = ( ( null != photos ) && (0 < photos.size() ) );
		
		slideShowItem.setEnabled( isEnabled );
		
		if( null != downloadOriginalsItem )
			downloadOriginalsItem.setEnabled( isEnabled );
		
		saveReducedItem.setEnabled( isEnabled );
		
		// Album-wide items depend on isEnabled, and items that act on chosen photos depend on
		// hasSelection. Example: three photos, none selected. Slideshow, save, download and select
		// all are enabled; rotate, properties and view image are disabled.
		List selected = getSelectedPhotos();
		boolean hasSelection = ( ( null != selected ) && (0 < selected.size() ) );
		
		
		rotateClockwiseItem.setEnabled( hasSelection );
		rotateCounterClockwiseItem.setEnabled( hasSelection );
		propertiesItem.setEnabled( hasSelection );
        viewImageItem.setEnabled( hasSelection );
        selectAllItem.setEnabled( isEnabled );
	}

	@Override
	public void destroy()
	{
	    // Drops the handler's back-reference so the listener no longer holds this view after
	    // teardown.
	    actionHandler.menu = null;
		super.destroy();
	}

	/**
	 * Static nested class with an explicit menu field, so there is no hidden outer reference and
	 * destroy can break the link by nulling the field.
	 */
	private static class ActionHandler implements ActionListener
	{
		public ViewerContextMenu menu;
		
		/**
		 * Dispatches by identity against the stored items. menu must be non-null, so this works
		 * only after populatePopup and before destroy.
		 */
		public void actionPerformed(ActionEvent a)
		{
			Object source = a.getSource();

			if( source == menu.viewImageItem )
			{
					menu.refreshGallery();
			}
			else if( source == menu.slideShowItem )
			{
				menu.startSlideShow();
			}
            else if(source == menu.selectAllItem)
            {
                ExpandedViewerController photoViewerController = (ExpandedViewerController)menu.skin.getViewSkin().getController();
                photoViewerController.selectAll();
            }
			else if( source == menu.saveReducedItem )
			{
			    ExpandedViewerController photoViewerController = (ExpandedViewerController)menu.skin.getViewSkin().getController();
			    // The reduced-save item passes false to loadPhotos and the download item passes
			    // true; both pass null as the first argument.
			    photoViewerController.loadPhotos( null, false );
			}
			else if( source == menu.downloadOriginalsItem )
			{
			    ExpandedViewerController photoViewerController = (ExpandedViewerController)menu.skin.getViewSkin().getController();
			    photoViewerController.loadPhotos( null, true );
			}
			else if( source == menu.propertiesItem )
			{
			    ExpandedViewerController photoViewerController = (ExpandedViewerController)menu.skin.getViewSkin().getController();
			    photoViewerController.showProperties( null );
			}
			else if( source == menu.rotateClockwiseItem )
			{
				// Clockwise passes 90 and counter-clockwise passes -90 to rotateSelected.
				menu.rotateSelected( 90 );
			}
			else if( source == menu.rotateCounterClockwiseItem )
			{
				menu.rotateSelected( -90 );
			}
		}
		
	}

}
