/*
 * Supplies the sharer's browse view with its thumbnail and details panels, its right-click menu
 * and a set of checked photos that survives view switches and reloads. populatePopup builds the
 * menu and sends each click to the skin or its PhotoActions controller. prepareMenu must run after
 * populatePopup, because it enables items from the current selection and photo count.
 * setItemChecked keeps selectedItems and the view's check marks in step, and syncSelection
 * reapplies the stored selection by file path whenever switchView or addPhotos changes what is
 * shown.
 */
package qnext.external.services.sphoto.sharer.gui;

import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import qnext.external.services.common.gui.skin.AbstractSkin;
import qnext.external.services.common.app.context.SkinContext;
import qnext.external.services.common.gui.table.enhanced.EnhancedTable;
import qnext.external.services.sphoto.common.gui.PhotoTableView;
import qnext.external.services.sphoto.common.gui.ThumbnailGridView;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoActions;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;
import qnext.external.services.sphoto.sharer.gui.photobrowse.PhotoBrowseSkin;
import qnext.external.services.sphoto.sharer.gui.view.PhotoBrowseView;
import qnext.services.api.SkinAPI;

/**
 * Common logic that allows other classes to control the browse view.
 */
public abstract class SharerBrowseController extends
    qnext.external.services.sphoto.common.gui.AbstractPhotoView {

  protected JMenuItem fullViewItem;

  /**
   * All menu item fields stay null until populatePopup assigns them, and prepareMenu dereferences
   * every one.
   */
  private JMenuItem propertiesItem;
  private JMenuItem toggleSelectedItem;
  private JMenuItem checkAllItem;
  private JMenuItem uncheckAllItem;
  private JMenuItem rotateClockwiseItem;
  private JMenuItem rotateCounterClockwiseItem;

  /**
   * ImageItem equality is by path, so checking the same file twice keeps a single entry.
   */
  protected Collection selectedItems = new HashSet();

  public SharerBrowseController(SkinContext host) {
    super(host);
  }
  
  /**
   * Returns null when the skin is not a PhotoBrowseSkin.
   */
  public ThumbnailGridView createThumbnailPanel() {
    InstanceScrollPane thumbPane = null;
    if (skin.getSkin() instanceof PhotoBrowseSkin) {
      thumbPane = ((PhotoBrowseSkin)skin.getSkin())
          .getLocalThumbnailScrollPane();
      return new ThumbnailGridView(thumbPane, skin, false);
    }
    return null;
  }
  
  /**
   * The table is wrapped and initialized before it is handed to PhotoTableView; returns null for
   * other skins.
   */
  public PhotoTableView createDetailsPanel() {
    InstanceTable detailsTable = null;
    if (skin.getSkin() instanceof PhotoBrowseSkin) {
      detailsTable = ((PhotoBrowseSkin)skin
          .getSkin()).getLocalDetailsTable();
      SkinAPI api = skin.getSkin().getSkinApi();
      EnhancedTable enhancedTable = new EnhancedTable(api,
          detailsTable, skin.getSkin());
      enhancedTable.initialize();
      return new PhotoTableView(enhancedTable, skin, false);
    }
    return null;
  }
  
  /**
   * This view provides no focus handler.
   */
  public ComponentEventBinder createFocusHandler() {
    return null;
  }
  
  public void populatePopup(JPopupMenu menu) {
    ActionListener l_menuActionsHandler;

    SkinMenu skinMenu = skin.getSkinApi().getUtility().getSkinMenu();

    // One handler serves every item by comparing the event source with the fields as they stand
    // when the click happens.
    l_menuActionsHandler = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == fullViewItem) {
          ((PhotoBrowseView)skin.getSkin()).activateFullView();
        } else if (src == propertiesItem) {
          ((PhotoActions)skin.getSkin().getController())
              .showProperties(null);
        } else if (src == toggleSelectedItem) {
          ((PhotoActions)skin.getSkin().getController())
              .reloadPhotos();
        } else if (src == checkAllItem) {
          ((PhotoActions)skin.getSkin().getController())
              .checkAll();
        } else if (src == uncheckAllItem) {
          ((PhotoActions)skin.getSkin().getController())
              .uncheckAll();
        } else if (src == rotateClockwiseItem) {
          ((PhotoActions)skin.getSkin().getController())
              .rotateClockwise();
        } else if (src == rotateCounterClockwiseItem) {
          ((PhotoActions)skin.getSkin().getController())
              .rotateCounterClockwise();
        }
      }
    };

      // Menu order: toggle, check all, uncheck all, separator, full view, separator, both
      // rotations, separator, size items, separator, properties.
      toggleSelectedItem = skinMenu
          .constructMenuItem("Photo.MenuItem.ToggleSelected", null,
              l_menuActionsHandler, menu, 0);
      checkAllItem = skinMenu
          .constructMenuItem("Photo.MenuItem.CheckAll", null,
              l_menuActionsHandler, menu, 0);
      uncheckAllItem = skinMenu.constructMenuItem(
          "Photo.MenuItem.UncheckAll", null, l_menuActionsHandler, menu, 0);
      skinMenu.addSeparator(menu);
      fullViewItem = skinMenu
          .constructMenuItem("Photo.MenuItem.FullView", null,
              l_menuActionsHandler, menu, 0);
      skinMenu.addSeparator(menu);
      rotateClockwiseItem = skinMenu.constructMenuItem(
          "Photo.MenuItem.RotateClockwise", null, l_menuActionsHandler, menu,
          0);
      rotateCounterClockwiseItem = skinMenu
          .constructMenuItem("Photo.MenuItem.RotateCounterClockwise",
              null, l_menuActionsHandler, menu, 0);
      skinMenu.addSeparator(menu);
      addSizeMenuItems(menu);
      skinMenu.addSeparator(menu);

    propertiesItem = skinMenu.constructMenuItem(
        "Photo.MenuItem.Properties", null, l_menuActionsHandler, menu, 0);
  }
  
  public void prepareMenu() {
    boolean rotate;
    // True whenever at least one photo is selected, so three selected photos still enable these
    // items.
    List selection = getSelectedPhotos();
    boolean singleSelection = null != selection && 0 < selection.size();
    // Rotation also requires the thumbnail grid to be the current view.
    rotate = singleSelection && getCurrentView() instanceof ThumbnailGridView;

    propertiesItem.setEnabled(singleSelection);
    toggleSelectedItem.setEnabled(singleSelection);
    rotateClockwiseItem.setEnabled(rotate);
    rotateCounterClockwiseItem.setEnabled(rotate);

    fullViewItem.setEnabled(singleSelection);

    List lst = getPhotos();
    // With 10 photos and 4 items in the current view both check items are enabled; with 10 of 10
    // only uncheck all is.
    int photoCount = lst == null ? 0 : lst.size();
    int selectionCount = getCurrentView().getAllItems().size();

    checkAllItem.setEnabled(photoCount > 0 && selectionCount < photoCount);
    uncheckAllItem.setEnabled(photoCount > 0 && selectionCount > 0);
  }
  
  /**
   * Path changes need no handling here.
   */
  public void onPathChanged(String path) {}

  /*
   * Adds or removes an item from the selection and updates its check mark in
   * the current view.
   */  
  protected void setItemChecked(Object newItem, boolean checked) {
    // Locks on this so the set and the view's check mark change together; syncSelection re-enters
    // this lock.
    synchronized (this) {
      if (checked) {
        selectedItems.add(newItem);
      } else {
        selectedItems.remove(newItem);
      }
      getCurrentView().bindItem((ImageItem)newItem, checked);
    }
  }

  /**
   * Each item goes through setItemChecked, which takes the lock once per item.
   */
  public void setItemsChecked(List items, boolean checked) {
    for (Iterator iter = items.iterator(); true == iter.hasNext();) {
      setItemChecked(iter.next(), checked);
    }
  }
  
  /**
   * Synchronizes the selected photos with the actually displayed photos. When
   * new photos are added to the collection and some of those had been selected
   * they will simply not be displayed when the display is not synchronized.
   */
  protected void syncSelection() {
    // Matching is by path, and each matched selection entry is removed from a working copy, so it
    // checks at most one displayed photo. For a selection {a.jpg, b.jpg} and displayed photos [b,
    // c, a], b and a are checked. The newly displayed item replaces nothing in selectedItems,
    // because it equals the stored one by path.
    synchronized (this) {
      Iterator iter = photos.iterator();
      ImageItem newItem;
      List selection = new LinkedList();
      if (null == selectedItems || 0 >= selectedItems.size())
        return;
      // we use this as we remove items as we find them
      selection.addAll(selectedItems);
      // walk the new items list
      while (true == iter.hasNext()) {
        newItem = (ImageItem)iter.next();
        // walk the selection list
        for (Iterator jter = selection.iterator(); true == jter.hasNext();) {
          ImageItem selItem = (ImageItem)jter.next();
          if (selItem.getPath().equals(newItem.getPath())) {
            setItemChecked(newItem, true);
            selection.remove(selItem);
            break;
          }
        }
      }
    }
  }

  /**
   * After the view changes, the stored selection is applied again to the new view.
   */
  public void switchView(boolean doThumbnail) {
    super.switchView(doThumbnail);
    syncSelection();
  }

  /**
   * Newly added photos whose paths were checked before regain their check marks.
   */
  public void addPhotos(List newItems, int depth) {
    super.addPhotos(newItems, depth);
    syncSelection();
  }
}
