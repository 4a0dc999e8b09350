/*
 * Drives the expanded viewer's save button, which opens a popup offering save view, save reduced
 * images and, when allowed, download originals. Construction binds the buttons. It creates a
 * ViewerContextMenu whose updateUi callback refreshes this controller, makes that menu the
 * toolbar's view, and attaches one listener to the save button. Each press builds a new popup with
 * new items, and their actions go to the ExpandedViewerController. The button is enabled only
 * while the menu has photos. destroy disposes the menu and detaches the listener.
 */
package qnext.external.services.sphoto.viewer.gui;

import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.SkinMenu;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import qnext.external.services.common.app.context.ApplicationContext;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.sphoto.common.PhotoSettings;
import qnext.external.services.sphoto.common.gui.AbstractPhotoView;
import qnext.external.services.sphoto.common.gui.ToolbarController;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoSkinKeys;
import qnext.external.services.sphoto.sharer.gui.album.drm.DrmSettings;
import qnext.external.services.sphoto.viewer.gui.expanded.ExpandedViewerController;
import qnext.external.services.sphoto.viewer.gui.expanded.ExpandedViewerSkin;

public class ViewerMenuButton extends ToolbarController implements Disposable
{
	/**
	 * The popup's actions take the controller from this skin.
	 */
	private ExpandedViewerSkin viewer;
	
	// View object
	
	private ViewerContextMenu menu;
	
	// Controls
	
	private AbstractButton menuButton;
	
        /**
         * These hold the items of the most recently built popup. They are reassigned on each
         * press, and the popup handler compares against whichever were built last.
         */
        private InstanceMenuItem saveViewItem;
        private InstanceMenuItem saveReducedItem;
        private InstanceMenuItem downloadOriginalsItem;
	
	// Action handlers
	
	private ActionListener popupListener;
	
	private int destroyState = 0;
	
	public ViewerMenuButton( ApplicationContext skin )
	{
		super( skin );
		
		this.viewer = (ExpandedViewerSkin)skin.getViewSkin();
		
		try
		{
			// Failures are only printed, so construction finishes, and menu or menuButton may be
			// left unset.
			bindButtons();
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
		
	}

	@Override
    protected void bindButtons() throws Exception
    {
		super.bindButtons();
		
		// The anonymous subclass forwards updateUi to updateControls, so changes in the menu's
		// photos refresh this button's state.
		menu = new ViewerContextMenu((ApplicationContext)skin )
		{
                @Override
                public void updateUi(){
                    ViewerMenuButton.this.updateControls();
                }
		};
		        
		// view is the field inherited from ToolbarController. It is set before bindMenu and
		// bindMenuButton run.
		view = menu;
		
		bindMenu();
		
		bindMenuButton();
    }
	
	/**
	 * The parameter shadows the menu field: items go into the passed component, not into the
	 * ViewerContextMenu. A new handler is created on every call.
	 */
	public void populateMenu( JComponent menu )
	{
        PhotoSkinKeys keys = (PhotoSkinKeys) skin.getViewSkin().getSkinKeys();
		SkinMenu skinMenu = skin.getSkinService().getUtility().getSkinMenu();
		
		ActionListener viewHandler = new ActionListener()
		{
			public void actionPerformed(ActionEvent a) 
			{
				Object source = a.getSource();
				
				if( source == saveViewItem )
				{
                    ExpandedViewerController photoViewerController = (ExpandedViewerController) viewer.getController();
					photoViewerController.savePhoto();
				} else if( source == saveReducedItem ) {
                    ExpandedViewerController photoViewerController = (ExpandedViewerController) viewer.getController();
					photoViewerController.loadPhotos( null, false );
				} else if( source == downloadOriginalsItem ) {
                    ExpandedViewerController photoViewerController = (ExpandedViewerController) viewer.getController();
					photoViewerController.loadPhotos( null, true );
				}
			}
		};
			
		saveViewItem = skinMenu.constructMenuItem( "Photo.MenuItem.SaveView",  null, viewHandler , menu, 0 );
		
        ViewerGui viewerGui = ((ViewerGui)skin);
		// Save view is enabled only if the viewer controller reports a view at the moment the
		// popup is built.
		saveViewItem.setEnabled( viewerGui.getViewerController().hasView() );
		
		saveReducedItem = skinMenu.constructMenuItem( "Photo.MenuItem.SaveReducedImages",  null, viewHandler , menu, 0 );
		
        DrmSettings drmSettings = (DrmSettings) ((ApplicationContext) skin).getBuildGraph().getSettingsRegistry().lookup(new DrmSettings().getClass());
		// Uses the same condition as ViewerContextMenu.populatePopup to decide whether the
		// download item is created.
		if( PhotoSettings.hackedPhotoClient || (!drmSettings.isOriginalDownloadForbidden()) )
		{
			downloadOriginalsItem = skinMenu.constructMenuItem( "Photo.MenuItem.DownloadOriginals",  null, viewHandler , menu, 0 );
		}
		
	}
	
	public void bindMenuButton()
	{
		menuButton = ((ExpandedViewerSkin)skin.getViewSkin()).getSaveButton();
		
		// The listener is created once and reused by later calls.
		if( null == popupListener )
		{
			popupListener = new ActionListener()
			{
				public void actionPerformed(ActionEvent a)
				{
					SkinMenu skinMenu = skin.getSkinService().getUtility().getSkinMenu();

					SkinPopupMenu popup = new SkinPopupMenu();
					
					skinMenu.initializePopup( popup );
					
					populateMenu(popup);
                    
                    // Refreshes the context menu's size item states before the popup is shown.
                    menu.updateSizeMenuStates();

					// Shows the popup at the button's bottom-left corner, so it drops down
					// directly below the button.
					popup.show( menuButton , 0, menuButton.getHeight() );
				}
			};
		}
		
		menuButton.addActionListener(popupListener);
	}

	@Override
	public void updateControls() 
	{
		super.updateControls();
		
		List photos = menu.getPhotos();
		// A null photo list counts as zero, which disables the button.
		boolean isEnabled = ((photos != null ? photos.size() : 0) > 0);
		menuButton.setEnabled( isEnabled );
	}
	
	@Override
	public AbstractPhotoView getView() 
	{
		return menu;
	}

	@Override
	public void disableButtons() 
	{
		super.disableButtons();
		
		menuButton.setEnabled( false );
	}
	
	public ViewerContextMenu getViewerMenu()
	{
		return menu;
	}

	/*
	 * Guards against running the teardown more than once.
	 */
	@Override
	public void destroy()
	{
		if (destroyState == 0)
		{
			synchronized (this)
			{
				if (destroyState == 0)
				{
					destroyState = 1;
				}
				else
				{
					return;
				}
			}
		}
		else if (destroyState == 1)
		{
			return;
		}
		
		super.destroy();
		
		// The context menu is disposed after the superclass teardown.
		Disposer.dispose(new Object[]
				   {
					menu		
		           });

		// menuButton is null when bindButtons failed during construction.
		if (null != menuButton)
		{
			menuButton.removeActionListener( popupListener );
		}
	
	}
	
}
