/*
 * Photo view for the sharer browse screen that builds the right-click popup, creates its thumbnail
 * and details views from a PhotoBrowseView skin, and keeps a SharerBrowseController's check marks
 * in step with the photos it holds. populatePopup creates the menu items and stores them in
 * fields. prepareMenu later enables or disables those items from the current selection. A single
 * ActionListener routes each click by comparing the event source against those fields. The add,
 * remove and clear overrides mark items checked when added and unchecked when removed, and
 * AbstractPhotoView manages the list itself.
 */
package qnext.external.services.sphoto.sharer.gui;

import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import qnext.external.services.common.gui.skin.AbstractSkin;
import qnext.external.services.common.app.context.SkinContext;
import qnext.external.services.common.gui.table.enhanced.EnhancedTable;
import qnext.external.services.sphoto.common.album.PhotoItem;
import qnext.external.services.sphoto.common.gui.AbstractPhotoView;
import qnext.external.services.sphoto.common.gui.PhotoTableView;
import qnext.external.services.sphoto.common.gui.ThumbnailGridView;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoActions;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;
import qnext.external.services.sphoto.sharer.gui.album.AlbumActions;
import qnext.external.services.sphoto.sharer.gui.album.AlbumPanel;
import qnext.external.services.sphoto.sharer.gui.view.PhotoBrowseView;
import qnext.services.api.SkinAPI;

public abstract class PhotoContextMenu extends AbstractPhotoView {

  /**
   * Controller whose item check marks mirror this view's contents; it may be null, and then add
   * and remove skip the notification.
   */
  protected SharerBrowseController listener;

  /**
   * Assigned in populatePopup; removeFromAlbumItem, setCoverItem and selectAllItem are created
   * only for some skins or selections and can stay null.
   */
  protected JMenuItem removeFromAlbumItem, propertiesItem, fullViewItem, selectAllItem, setCoverItem, 
      rotateClockwiseItem, rotateCounterClockwiseItem;
  
  public PhotoContextMenu(SkinContext skin, SharerBrowseController listener) {
    super(skin);
    this.listener = listener;
    // Focus binding runs only when the superclass has set a focus handler; it covers the combo box
    // and the shared-album label, and the cast requires the skin to be a PhotoBrowseView.
    if(null!=focusHandler) {
      focusHandler.bindFocus(this.getComboBox());
      
      PhotoBrowseView view = (PhotoBrowseView)skin.getSkin();
      focusHandler.bindMouse(view.getSharedAlbumLabel());
    }
  }

  
  @Override
  public ThumbnailGridView createThumbnailPanel() {
    // The scroll pane comes from PhotoBrowseView, so any other skin type gets null.
    if(this.skin.getSkin() instanceof PhotoBrowseView) {
      InstanceScrollPane buttonPanel = ((PhotoBrowseView)this.skin.getSkin()).getThumbnailScrollPane();
      
      ThumbnailGridView thumbnailPanel = new ThumbnailGridView(buttonPanel, this.skin, true);
      
      
      return thumbnailPanel;   
    }
    else {
      return null;
    }
  }
  
 
  @Override
  public PhotoTableView createDetailsPanel() {
    if(this.skin.getSkin() instanceof PhotoBrowseView) {
      PhotoBrowseView skin = (PhotoBrowseView)this.skin.getSkin();
      InstanceTable table = skin.getDetailsViewTable();
      
      // The skin's raw InstanceTable is wrapped in an EnhancedTable and initialized before
      // PhotoTableView receives it; other skin types get null.
      SkinAPI api = ((AbstractSkin)skin).getSkinApi();
      EnhancedTable mainTable = new EnhancedTable(api,table, (AbstractSkin)skin);

      mainTable.initialize();
      PhotoTableView tableController = new PhotoTableView(mainTable, this.skin, true);

      return tableController;
    } else {
      return null;
    }
  }
  
  @Override
  public ComponentEventBinder createFocusHandler() {
    return null;
  }
  
   
  
  public JComboBox getComboBox() {
    PhotoBrowseView skin = (PhotoBrowseView)this.skin.getSkin();
    return skin.getComboBox();   
  }
  
  /**
   * Rotates each selected photo in place, passing mode straight to PhotoItem.rotate; an empty
   * selection does nothing.
   */
  public void applyToSelection(int mode) {
    List<PhotoItem> list = getSelectedPhotos();
    for(PhotoItem photo : list) {
      
      photo.rotate(mode);
      
    }
    
  }
 
  @Override
  public void populatePopup(JPopupMenu menu) {
    
    final SkinMenu popupFactory = this.skin.getSkinApi().getUtility().getSkinMenu();
    
    // One listener serves every item by matching the event source against the item fields, so
    // those fields must be assigned before a click arrives.
    ActionListener actionListener = new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if(source==setCoverItem) {
          // The cast requires the skin's action handler to be an AlbumActions; the set-cover item
          // calls its openPhoto.
          AlbumActions handler = (AlbumActions)skin.getSkin().getActionHandler();
          handler.openPhoto();
          
        }
        else if(source==removeFromAlbumItem) {
          removeSelected();
        }
        else if(source==selectAllItem) {
          PhotoActions handler = (PhotoActions)skin.getSkin().getActionHandler();
          handler.selectAll();
          
        }
        else if(source==fullViewItem) {
           PhotoBrowseView controller = (PhotoBrowseView)skin.getSkin();
           controller.activateFullView();        
        }
        else if(source==propertiesItem) {
          PhotoActions handler = (PhotoActions)skin.getSkin().getActionHandler();
          handler.showProperties(null);
        }
        else if(source==rotateClockwiseItem) {
          PhotoActions handler = (PhotoActions)skin.getSkin().getActionHandler();
          handler.rotateClockwise();
        }
        else if(source==rotateCounterClockwiseItem) {
          PhotoActions handler = (PhotoActions)skin.getSkin().getActionHandler();  
          handler.rotateCounterClockwise();
        
        }
        
      }
    };  
    
     
    
     fullViewItem = popupFactory.constructMenuItem("Photo.MenuItem.FullView", null, actionListener, menu, 0);    
     
     popupFactory.addSeparator(menu);
     // Skins other than AlbumPanel get a remove item. AlbumPanel skins get select-all, and
     // set-cover only when exactly one photo is selected while the menu is built: a selection of
     // size 1 adds it, size 2 does not.
     if(false==skin.getSkin() instanceof AlbumPanel) {
       removeFromAlbumItem = popupFactory.constructMenuItem("Photo.MenuItem.RemoveFromAlbum", null, actionListener, menu, 0);     
     }
     else {
       List selection = this.getSelectedPhotos();
       boolean hasSomethingToSet = null!=selection && 1==selection.size()?true:false;
       if(true==hasSomethingToSet) {
        setCoverItem = popupFactory.constructMenuItem("Photo.MenuItem.SetAlbumCover", null, actionListener, menu, 0);
       }
       selectAllItem = popupFactory.constructMenuItem("Photo.MenuItem.SelectAll", null, actionListener, menu, 0);
     }
     popupFactory.addSeparator(menu);
     
     
     rotateClockwiseItem = popupFactory.constructMenuItem("Photo.MenuItem.RotateClockwise", null, actionListener, menu, 0);
     
     rotateCounterClockwiseItem = popupFactory.constructMenuItem("Photo.MenuItem.RotateCounterClockwise", null, actionListener, menu, 0);
     
     popupFactory.addSeparator(menu);
     
     // Size entries come from the superclass and sit between separators.
     this.addSizeMenuItems(menu);
     
     popupFactory.addSeparator(menu);
     propertiesItem = popupFactory.constructMenuItem("Photo.MenuItem.Properties", null, actionListener, menu, 0);
     
   
  }
  
 
  @Override
  public void prepareMenu() {
    
    List list = this.getSelectedPhotos();
    // hasContent is false for a null or empty selection, which disables every per-photo item;
    // removeFromAlbumItem is null-checked because only non-album skins create it.
    boolean hasContent = null!=list && 0<list.size()?true:false;
    
    if(null!=this.removeFromAlbumItem) {
      this.removeFromAlbumItem.setEnabled(hasContent);
    }
    
    // These fields are used without null checks, so populatePopup must have run before
    // prepareMenu.
    propertiesItem.setEnabled(hasContent);
    this.fullViewItem.setEnabled(hasContent);
    
    this.rotateClockwiseItem.setEnabled(hasContent);
    this.rotateCounterClockwiseItem.setEnabled(hasContent);
    
    // Select-all depends on the whole photo list rather than the selection, and exists only for
    // AlbumPanel skins.
    if(true==skin.getSkin() instanceof AlbumPanel) {
      List contents = this.getPhotos();
      boolean contentsExist = null!=contents && 0<contents.size()?true:false;
      
      this.selectAllItem.setEnabled(contentsExist);
    }
    
  }
  
 
  @Override
  public void addPhotos(List items, int position) {
    // The base class inserts the items first, then the listener marks the same list as checked.
    super.addPhotos(items, position);
    if(null!=this.listener) {
      this.listener.setItemsChecked(items, true);
    }
  }
  
 
  /**
   * Builds a new ImageItem from each item's name and path and adds those copies at pos, so the
   * view holds new objects rather than the passed ones; a non-ImageItem element throws
   * ClassCastException.
   */
  public void reloadCopies(List items, int pos) {
    List list = new LinkedList();
    for(Iterator i = items.iterator();true==i.hasNext();) {
      ImageItem item = (ImageItem)i.next();
      list.add(new ImageItem(item.getName(), item.getPath()));
    }
    this.addPhotos(list, pos);
  }
   
 
  @Override
  public void removePhotoAt(int pos) {
    // The lock keeps the item read at pos the same one the superclass removes; the listener is
    // told first, while the item is still at pos.
    synchronized(this) {
      if(null!=this.listener) {
        LinkedList list = new LinkedList();
        list.add(this.photos.get(pos));
        this.listener.setItemsChecked(list, false);
      }
      super.removePhotoAt(pos); 
    }
  }
  
 
  @Override
  public void removeSelected() {
    // The selection is captured before super.removeSelected so the listener unchecks exactly the
    // photos being removed.
    List items = this.getSelectedPhotos();
    if(null!=this.listener) {
      this.listener.setItemsChecked(items, false);
    }
    super.removeSelected();
    
  }
  
 
  @Override
  public void clearPhotos() {
    synchronized(this) {
      if(null!=this.listener) {
        // Unchecks the whole photo list under the same lock as removePhotoAt, before the list is
        // emptied.
        this.listener.setItemsChecked(this.photos, false);
      }
      super.clearPhotos();
    }
  }
  
  @Override
  public void setFocused(boolean state) {
    super.setFocused(state);
  }
}
