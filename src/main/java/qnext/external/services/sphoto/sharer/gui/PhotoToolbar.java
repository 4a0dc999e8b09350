/*
 * Toolbar controller that picks which photo view drives the toolbar and enables its buttons from
 * that view's state. bindButtons runs from the constructor and creates a SharerBrowseController
 * for PhotoBrowseSkin skins, or a PhotoContextMenu otherwise. Each of these is subclassed so that
 * gaining focus makes it the toolbar's view, and any UI update calls updateControls.
 * updateControls reads the selection count and the current view type to set each button, and
 * destroy hands both views to Disposer once.
 */
package qnext.external.services.sphoto.sharer.gui;

import java.util.List;

import javax.swing.AbstractButton;

import qnext.external.services.common.gui.skin.AbstractSkin;
import qnext.external.services.common.app.context.SkinContext;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.sphoto.common.gui.ThumbnailGridView;
import qnext.external.services.sphoto.common.gui.ToolbarController;
import qnext.external.services.sphoto.sharer.gui.album.AlbumPanel;
import qnext.external.services.sphoto.sharer.gui.photobrowse.PhotoBrowseSkin;

public class PhotoToolbar extends ToolbarController implements Disposable {

  private SharerBrowseController photoMenu;

  private PhotoContextMenu sharerMenu;
  
  private AbstractButton primaryButton, coverButton, selectAllButton, leftRotateButton, rightRotateButton;
  
  
  /**
   * 0 until destroy first runs, then 1; stops resources from being released twice.
   */
  private int destroyState = 0;
  
  public PhotoToolbar(SkinContext skin )   {
    super(skin);
    
    // Binding failures are printed and swallowed, leaving whatever buttons were bound before the
    // failure.
    try {
      bindButtons();
    }catch(Exception ex) { ex.printStackTrace();
      
    }
  }
  
  @Override
  protected void bindButtons() throws Exception {
    
    super.bindButtons();
   
    this.primaryButton = skin.getSkin().getPrimaryButton();

    // The cover button exists only for AlbumPanel skins; elsewhere it stays null and
    // updateControls skips it.
    if(skin.getSkin() instanceof AlbumPanel) {
      this.coverButton = ((AlbumPanel)skin.getSkin()).getRotateRightButton();
    }
        
    
    boolean browseMode = this.skin.getSkin() instanceof PhotoBrowseSkin;
    
    
    if(true==browseMode) {
      this.photoMenu = new SharerBrowseController(skin) {
        @Override
        public void onFocusGained() {
          // Makes this controller the toolbar's active view on focus, so later updateControls
          // calls read its selection.
          view = this;
          super.onFocusGained();
        }
         
       
        @Override
        public void updateUi() {
          updateControls();
        }
      }; 
      
      // The browse controller becomes the initial view before bindMenu runs.
      this.view = photoMenu;
      this.bindMenu();
      
      
      
      if(true==browseMode) {
        PhotoBrowseSkin skin = (PhotoBrowseSkin)this.skin.getSkin();
        selectAllButton = skin.getOkButton();
        leftRotateButton = skin.getRotateButton();
        rightRotateButton = skin.getRotateCcButton();      
      }
    } else {
      this.sharerMenu = new PhotoContextMenu(skin, photoMenu) {
        
        @Override
        public void onFocusGained() {
          view = this;
          super.onFocusGained();
        }
         
       
        @Override
        public void updateUi() {
          updateControls();
        }
      }; 
      this.view = this.sharerMenu;      
    }
    
  }

 
  @Override
  public void updateControls() {
    super.updateControls();
    
    // In browse mode primary and cover stay disabled. Elsewhere primary needs at least one
    // selected photo and cover needs exactly one: k=1 enables both, k=3 enables only primary.
    boolean browseMode = this.view instanceof SharerBrowseController;


     List list = this.view.getSelectedPhotos();
     
     int k = list!=null?list.size():0;
     
     boolean enabled = (false==browseMode)  && 0<k?true:false; 
     
     if(null != primaryButton) {
       primaryButton.setEnabled(enabled); 
     } 
          
     if(null != coverButton) {
        coverButton.setEnabled((false==browseMode) && 1==k?true:false); 
     } 
     
     
     // Select-all follows whether the current view has any items, independent of the selection.
     if(null != selectAllButton) {
       List items = view.getCurrentView().getAllItems();
       
       selectAllButton.setEnabled(items!=null && items.size()>0);
                            
     }
     
     
     // Rotation needs a selection and a thumbnail grid as the current view, so both rotate buttons
     // are off in the details table.
     enabled = 0<k && this.view.getCurrentView() instanceof ThumbnailGridView; 
     
     if(null != leftRotateButton) {
       
       leftRotateButton.setEnabled(enabled);          
     } 
     
     if(null != rightRotateButton) {
               
       rightRotateButton.setEnabled(enabled);       
     }
          
     
     
    
     
  }
  
  public SharerBrowseController getPhotoMenu() {
    return this.photoMenu;
  }
  public PhotoContextMenu getSharerMenu() {
    return this.sharerMenu;
  }
 
  @Override
  public void destroy() {
    
    // only the first call goes on to release resources
    if(destroyState==0) {
      // Checked again under the lock so two threads that both saw 0 cannot both proceed.
      synchronized(this) {
       if(destroyState==0) {
         destroyState = 1;
       } else {
         return;
       }
      }    
    }
    else if(destroyState==1) {
      return;
    }

    
    super.destroy();
    
   
    // Both views go to Disposer after the superclass cleanup; only one of them was created by
    // bindButtons, so the other is null.
    Disposer.dispose(new Object[]{photoMenu,sharerMenu});
    
      
  }  

}
