/*
 * Builds two skinned popup menus, one for choosing a view mode and one for choosing a file filter
 * kind, and passes the user's choice to the client command handler for one of two sides. Callers
 * push in the current state through the setters for view modes and filter models. showViewMenu and
 * showFilterMenu pick the side from their dc argument, store it in activeSide, set each item's
 * state to match that side and open the menu under the source component. Item listeners send
 * command 60 with the chosen view mode, or change the active model's kind and send command 62 or
 * 63 depending on the side. A filter choice relies on showFilterMenu having set activeModel and
 * activeSide first.
 */
package qnext.external.services.file.client.gui;

import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.SkinMenu;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

import qnext.external.services.file.client.gui.live.LiveClientSkin;
import qnext.external.services.file.client.logic.ClientCommand;
import qnext.external.services.file.common.gui.tableview.PersistentFileFilter;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.services.api.SkinAPI;

public class ExplorerPopupMenus
  implements Disposable
{
  /**
   * Receives every menu choice; dispose clears it.
   */
  private ClientCommand logic;
  /**
   * View mode of side 2, pushed in by setSecondaryViewMode and read only when the view menu opens
   * for that side.
   */
  private int secondaryViewMode;
  /**
   * Filter model of the side whose filter menu was opened last; setFilter writes the chosen kind
   * into this object.
   */
  private PersistentFileFilter activeModel;
  private SkinPopupMenu filterMenu;
  private SkinPopupMenu viewMenu;
  private InstanceMenuItem filterMusicItem;
  private InstanceMenuItem filterPicturesItem;
  private InstanceMenuItem filterMoviesItem;
  private InstanceMenuItem filterSoftwareItem;
  private InstanceMenuItem filterDocumentsItem;
  private InstanceMenuItem filterAllFilesItem;
  public static final int VIEW_LARGE_ICONS = 0;
  public static final int VIEW_SMALL_ICONS = 1;
  public static final int VIEW_LIST = 2;
  public static final int VIEW_DETAILS = 3;
  public static final int FILTER_MUSIC = 4;
  public static final int FILTER_PICTURES = 5;
  public static final int FILTER_MOVIES = 6;
  public static final int FILTER_SOFTWARE = 7;
  public static final int FILTER_DOCUMENTS = 8;
  private SkinAPI apiSkinAccessor;
  private LiveClientSkin thisSkin;
  boolean notReady;

  public ExplorerPopupMenus(ClientCommand clientCommand, LiveClientSkin skin)
  {
    logic = clientCommand;
    thisSkin = skin;
    apiSkinAccessor = thisSkin.getSkinApi();
    initialize();
  }

  private void initialize()
  {
    buildMenus();
  }

  private void buildMenus()
  {
    // Each menu gets its own SkinMenu helper from the skin utility, which initializes the popup
    // and creates its items with that popup as their owner.
    SkinMenu menu1 = apiSkinAccessor.getUtility().getSkinMenu();
    viewMenu = new SkinPopupMenu();
    menu1.initializePopup(viewMenu);
    viewLargeIconsItem = menu1.constructMenuItem("FileShare.MenuItem.Explorer.ViewLargeIcons", null, null, viewMenu, 0);
    viewSmallIconsItem = menu1.constructMenuItem("FileShare.MenuItem.Explorer.ViewSmallIcons", null, null, viewMenu, 0);
    viewListItem = menu1.constructMenuItem("FileShare.MenuItem.Explorer.ViewList", null, null, viewMenu, 0);
    viewDetailsItem = menu1.constructMenuItem("FileShare.MenuItem.Explorer.ViewDetailsView", null, null, viewMenu, 0);
    viewMenu.add(viewLargeIconsItem);
    viewMenu.add(viewSmallIconsItem);
    viewMenu.add(viewListItem);
    viewMenu.add(viewDetailsItem);

    // Listeners pass the view mode as 0 to 3 in item order, the same values showViewMenu compares
    // against; for example, Details sends 3.
    viewLargeIconsItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ExplorerPopupMenus.this.notifyViewMode(0);
      }
    });
    viewSmallIconsItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ExplorerPopupMenus.this.notifyViewMode(1); } } );
    viewListItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ExplorerPopupMenus.this.notifyViewMode(2); } } );
    viewDetailsItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ExplorerPopupMenus.this.notifyViewMode(3); } } );

    SkinMenu menu2 = apiSkinAccessor.getUtility().getSkinMenu();
    filterMenu = new SkinPopupMenu();
    menu2.initializePopup(filterMenu);
    filterMusicItem = menu2.constructMenuItem("FileShare.MenuItem.Explorer.FilterMusic", null, null, filterMenu, 0);
    filterPicturesItem = menu2.constructMenuItem("FileShare.MenuItem.Explorer.FilterPictures", null, null, filterMenu, 0);
    filterMoviesItem = menu2.constructMenuItem("FileShare.MenuItem.Explorer.FilterMovies", null, null, filterMenu, 0);
    filterSoftwareItem = menu2.constructMenuItem("FileShare.MenuItem.Explorer.FilterSoft", null, null, filterMenu, 0);
    filterDocumentsItem = menu2.constructMenuItem("FileShare.MenuItem.Explorer.FilterDocs", null, null, filterMenu, 0);
    filterAllFilesItem = menu2.constructMenuItem("FileShare.MenuItem.Explorer.FilterAllFiles", null, null, filterMenu, 0);

    // Items appear with All Files first, in a different order from construction. The listeners
    // below give each item a fixed kind (music 0, pictures 1, movies 2, software 3, documents 4,
    // all files 5), matching the checks in showFilterMenu.
    filterMenu.add(filterAllFilesItem);
    filterMenu.add(filterMusicItem);
    filterMenu.add(filterMoviesItem);
    filterMenu.add(filterPicturesItem);
    filterMenu.add(filterDocumentsItem);
    filterMenu.add(filterSoftwareItem);

    filterMusicItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ExplorerPopupMenus.this.setFilter(0); } } );
    filterPicturesItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ExplorerPopupMenus.this.setFilter(1); } } );
    filterMoviesItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ExplorerPopupMenus.this.setFilter(2); } } );
    filterSoftwareItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ExplorerPopupMenus.this.setFilter(3); } } );
    filterDocumentsItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ExplorerPopupMenus.this.setFilter(4); } } );
    filterAllFilesItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ExplorerPopupMenus.this.setFilter(5);
      }
    });
  }

  /**
   * A dc of 1 shows side 1's view mode and any other value shows side 2's. Only the item matching
   * the mode gets a true state, and none does if the mode is outside 0 to 3. The menu opens just
   * below the source's bottom edge.
   */
  public void showViewMenu(JComponent source, int dc)
  {
    int view = 0;
    if (1 == dc)
    {
      view = viewMode;
      activeSide = 1;
    }
    else
    {
      view = secondaryViewMode;
      activeSide = 2;
    }
    viewLargeIconsItem.setState(view == 0);
    viewSmallIconsItem.setState(view == 1);
    viewListItem.setState(view == 2);
    viewDetailsItem.setState(view == 3);
    viewMenu.show(source, 0, source.getHeight());
  }

  /**
   * Sends only the mode, boxed as an Integer, as command 60.
   */
  private void notifyViewMode(int viewMode)
  {
    logic.handleCommand(60, new Integer(viewMode));
  }

  /**
   * A dc of 1 or 2 selects that side's model, and any other value keeps the model and side from
   * the previous call. With no model, every filter item gets a true state; otherwise only the item
   * whose kind matches does, so kind 2 marks Movies.
   */
  public void showFilterMenu(JComponent source, int dc)
  {
    if (1 == dc)
    {
      activeModel = primaryModel;
      activeSide = 1;
    }
    else if (2 == dc)
    {
      activeModel = secondaryModel;
      activeSide = 2;
    }
    filterMusicItem.setState((activeModel == null) || (activeModel.getKind() == 0));
    filterPicturesItem.setState((activeModel == null) || (activeModel.getKind() == 1));
    filterMoviesItem.setState((activeModel == null) || (activeModel.getKind() == 2));
    filterSoftwareItem.setState((activeModel == null) || (activeModel.getKind() == 3));
    filterDocumentsItem.setState((activeModel == null) || (activeModel.getKind() == 4));
    filterAllFilesItem.setState((activeModel == null) || (activeModel.getKind() == 5));
    filterMenu.show(source, 0, source.getHeight());
  }

  public void requestRefresh()
  {
    // Command 800 carries no argument.
    logic.handleCommand(800, null);
  }

  /**
   * Writes the kind into the shared model object first, then sends that same object as command 62
   * for side 1 or 63 for side 2. While activeSide is still 0, no command is sent.
   */
  private void setFilter(int m)
  {
    activeModel.setKind(m);
    if (1 == activeSide)
      logic.handleCommand(62, activeModel);
    else if (2 == activeSide)
      logic.handleCommand(63, activeModel);
  }

  public boolean isBusy() {
    return false;
  }

  public void dispose() {
    logic = null;
  }

  public void setPrimaryModel(PersistentFileFilter model) {
    primaryModel = model;
  }

  public void setSecondaryModel(PersistentFileFilter model) {
    secondaryModel = model;
  }

  public void setSecondaryViewMode(int viewMode) {
    secondaryViewMode = viewMode;
  }

  public void setViewMode(int viewMode) {
    this.viewMode = viewMode;
  }

  /**
   * Per-side filter models, set from outside and copied into activeModel when the filter menu
   * opens for that side.
   */
  private PersistentFileFilter primaryModel;
  private PersistentFileFilter secondaryModel;
  private InstanceMenuItem viewLargeIconsItem;
  private InstanceMenuItem viewSmallIconsItem;
  private InstanceMenuItem viewListItem;
  private InstanceMenuItem viewDetailsItem;
  /**
   * View mode of side 1, read when the view menu opens with dc 1.
   */
  private int viewMode;
  /**
   * 0 until a menu has opened, then 1 or 2; decides which command setFilter sends.
   */
  private int activeSide;
}
