/*
 * Turns jukebox user commands (play, pause, next and previous, queue edits, playlist rename and
 * delete, searches, volume and seek) into calls on the player model, the jukebox data model and
 * the tree and table widgets, all reached through the held KJBClientGui. Several actions branch on
 * whether the tree or the table has focus, or on whether table rows are selected, and fall back to
 * acting on the selected tree node. The shuffle and repeat flags steer playRelative.
 * removeFromNowPlaying stores lastRemovedIndex, which getCurrentIndex reads once so that stepping
 * resumes where the playing song was removed. playRelative and selectDuid hand themselves to the
 * Swing event thread before touching widgets.
 */
package qnext.external.services.jukebox.client.gui.actions;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceSlider;
import com.zalrelix.skin.InstanceTree;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.treemodel.NodeContainer;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.common.gui.skin.SkinBinding;
import qnext.external.services.common.gui.skin.SkinPanelBase;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.KJBClient;
import qnext.external.services.jukebox.client.component.PlaybackComponent;
import qnext.external.services.jukebox.client.component.SearchResultsManager;
import qnext.external.services.jukebox.client.data.PlaybackState;
import qnext.external.services.jukebox.client.gui.ItemMenu;
import qnext.external.services.jukebox.client.gui.JukeboxNode;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.songs.SongRow;
import qnext.external.services.jukebox.client.gui.properties.KJBPropertiesDialog;
import qnext.external.services.jukebox.common.media2.CategoryType;
import qnext.external.services.jukebox.common.media2.QualityLevel;
import qnext.external.services.jukebox.common.media.Category;

public class JukeboxActions implements SkinBinding, CellEditorListener {

  /**
   * Slider units moved per volumeUp or volumeDown call.
   */
  private final static int smallStep = 3;
  /**
   * Slider units moved per seekForward or seekBackward call.
   */
  private final static int largeStep = 10;
  private KJBClientGui gui;
  /**
   * The one open properties dialog, or null; showProperties closes it before opening another.
   */
  private KJBPropertiesDialog propertiesDialog;
  private boolean shuffle;
  private boolean repeat;
  /**
   * Index the playing song had before removeFromNowPlaying took it out of its list; -1 means none,
   * and playRelative resets it after each use.
   */
  private int lastRemovedIndex = -1;
  /**
   * False only between mute() and the next volume action; toggleMute and toggleVolume branch on
   * it.
   */
  private boolean unmuted = true;

  public JukeboxActions(KJBClientGui gui) {
    this.gui = gui;
  }

  /**
   * Logs and then always throws IllegalStateException, so callers never get a normal return.
   */
  public void downloadUnsupported() {
    DebugLog.logMessage("Download feature is disabled.");
    throw new IllegalStateException("Download feature is disabled.");
  }

  /**
   * With no player, plays the selection. When playback is stopped, the layout property
   * "SongExists" decides: the string "true" starts the selected item, any other value resumes the
   * current one. Any other state toggles pause.
   */
  public void playOrSelect() {
    PlaybackComponent playback = gui.getPlayerModel();
    if (null == playback) {
      // no player yet -> play selected song
      playSelectedItem();
      return;
    }

    if (PlaybackState.stopped == playback.getPlaybackState()) {

      SkinPanelBase panel = (SkinPanelBase) gui.getLayout();
      if ("true".equals(panel.getProperty2("SongExists"))) {
        playSelectedItem();
      } else {
        togglePause();
      }
    } else {
      togglePause();
    }
  }

  /**
   * Pauses only from the started state; every other state, including stopped, calls startPlayback.
   */
  public void togglePause() {
    PlaybackComponent playback = gui.getPlayerModel();
    if (null == playback) {
      return;
    }
    if (PlaybackState.started == playback.getPlaybackState()) {
      playback.pausePlayback();
    } else {
      playback.startPlayback();
    }
  }

  public void stop() {
    PlaybackComponent playback = gui.getPlayerModel();
    if (null == playback) {
      return;
    }
    // Stops, then scrolls the table back to the selected row.
    playback.stopPlayback();
    gui.scrollToSelectedRow();
  }

  public void playNext() {
    playRelative(1);
  }

  public void playPrevious() {
    playRelative(-1);
  }

  public void closeProperties() {
    if (null != propertiesDialog) {
      propertiesDialog.setVisible(false);
      propertiesDialog = null;
    }
  }

  /**
   * Does nothing when no items are selected, though any old dialog is already closed by then.
   * Editing is allowed only when the KJBClient found in the environment reports isClientThread()
   * as true. initTable must run after the items, gui and editable flag are set, and before
   * showDialog.
   */
  public void showProperties() {
    closeProperties();

    List selectedItems = gui.getSelectedItems();
    if (0 == selectedItems.size()) {
      return;
    }

    MainPanel mainP = gui.getLayout();
    Class localToSearchFor = KJBClient.class;
    KJBClient client = (KJBClient) gui.getFilterContext()
        .getEnvironment().findByClass(localToSearchFor);
    propertiesDialog = (KJBPropertiesDialog) KJBPropertiesDialog.create(
        mainP, false, KJBPropertiesDialog.class);
    propertiesDialog.setItems(selectedItems);
    propertiesDialog.setClientGui(gui);
    propertiesDialog.setIconSource(mainP);
    boolean edit = client.isClientThread();
    propertiesDialog.setEditable(edit);
    propertiesDialog.initTable(); // then display
    propertiesDialog.showDialog();

  }

  /**
   * Off the event thread, the call is re-posted with invokeLater and returns at once, so the track
   * changes later and the caller sees no exceptions. On the event thread, a step of +1 or -1 moves
   * from getCurrentIndex through the Now Playing list.
   */
  public void playRelative(final int step) {
    // make sure we are running in Swing thread
    if (false == SwingUtilities.isEventDispatchThread()) {
      try {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            try {
              playRelative(step);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
      return;
    }

    Category nowPlayingCat = gui.getJukeboxModel()
        .getNowPlayingCategory();
    int count = nowPlayingCat.getChildren().size();
    if (0 == count) {
      return;
    }
    int currentIndex = getCurrentIndex();
    // lastRemovedIndex has been read by getCurrentIndex above and is cleared so it shapes only
    // this one step.
    lastRemovedIndex = -1;
    int nextIndex = currentIndex;
    boolean loop = repeat;
    int localStep = step;
    // Shuffle replaces the step with a random value from 0 to size inclusive and forces wrapping.
    // With 5 songs and a random value of 0.5, the step is round(2.5) = 3.
    if (true == shuffle) {
      int size = nowPlayingCat.getChildren().size();
      localStep = (int) Math.round(Math.random() * size);
      loop = true;
    }
    if (true == loop) {
      // Java's % keeps the sign of the dividend: current 0, step -1, count 5 gives -1, and adding
      // 5 gives 4, the last song.
      nextIndex = (currentIndex + localStep) % count;
      if (nextIndex < 0) {
        nextIndex += count;
      }
    } else {
      // Without wrapping, running off either end stops playback: current 4, step +1, count 5 gives
      // 5, which is greater than 4, so stop() is called.
      nextIndex = currentIndex + localStep;
      if (nextIndex < 0 || nextIndex > count - 1) {
        stop();
        return;
      }
    }
    Duid nextDuid = nowPlayingCat.getChildren().getIdAt(nextIndex);
    playItem(nextDuid);
  }

  /**
   * Returns 0 when nothing is selected, the selected song's position in Now Playing when it is
   * there, or a position derived from lastRemovedIndex. It can return -1, in which case a +1 step
   * lands on index 0.
   */
  public int getCurrentIndex() {
    SearchResultsManager manager = gui.getJukeboxModel();
    Duid currentDuid = gui
        .getSelectedDuidValue();

    if (null == currentDuid) {
      return 0;
    }

    NodeContainer.ChildList childlist = manager
        .getNowPlayingCategory().getChildren();
    int currentIndex = childlist.indexOf(currentDuid);

    if (-1 == currentIndex) {
      // the current song is not in the Now Playing Category. If
      // we have a lastRemovedIndex, then use that.
      int size = childlist.size();
      if (0 < size && -1 != lastRemovedIndex) {
        // Returns the slot before the removed one, so a +1 step lands on the song that moved into
        // it. After removal from a 6-song list at index 2, size is 5 and 4 > 2, so this returns 1
        // and the next step plays index 2.
        if (size - 1 > lastRemovedIndex) {
          currentIndex = lastRemovedIndex - 1;
        } else {
          // the song was removed as the last in the list. Look
          // back further so we don't fall off the end
          currentIndex = size > 1 ? size - 2 : -1;
        }
      }
    }
    return currentIndex;
  }

  public void dispatchEvent(QualityLevel level) {
    // change the selected Media to the specified quality
    gui.setQualityLevel(level);
  }

  /**
   * createPlaylist gives the model a fresh Now Playing list; the tree node is then re-expanded.
   */
  public void clearNowPlaying() {
    gui.getJukeboxModel().createPlaylist();
    expandNowPlaying();
  }

  /**
   * Expects the Now Playing node to be the fifth child (index 4) of the tree root, and does
   * nothing when the root has fewer than five children.
   */
  public void expandNowPlaying() {
    InstanceTree tree = gui.getTree();

    JukeboxNode root = (JukeboxNode) tree.getModel().getRoot();
    if (root.getChildCount() < 5) {
      return;
    }

    JukeboxNode playlistNode = (JukeboxNode) root.getChildAt(4);
    if (null != playlistNode) {
      TreePath path = new TreePath(playlistNode.getPath());
      if (false == tree.isExpanded(path)) {
        tree.expandPath(path);
      }
    }
  }

  // starts editing the name of the selected playlist
  public void renameSelected() {
    InstanceTree tree = gui.getTree();
    TreePath selectionPath = tree.getSelectionPath();
    CategoryType status = gui.getSelectedTuid();
    // Only playlist nodes can be renamed; for any other selected category type, nothing happens.
    if (CategoryType.PLAYLIST_ICON != status) {
      return;
    }
    tree.startEditingAtPath(selectionPath);
  }

  ///////////////////////////////////////////////////////////////////
  //
  // Used by CellEditorListener
  //
  ///////////////////////////////////////////////////////////////////
  public void editingCanceled(ChangeEvent e) {
  }

  /**
   * Commits a tree rename. The editor value is trimmed, and a blank result leaves the label
   * unchanged. makeUniqueName may alter the name so it does not clash with another under the
   * node's Duid. nodeChanged repaints the row before the category is selected again by its new
   * path.
   */
  public void editingStopped(ChangeEvent e) {
    JukeboxNode selectedNode = gui.getSelectedNode();

    String newName;
    InstanceTree tree = gui.getTree();
    Object obj = tree.getCellEditor().getCellEditorValue();
    newName = ((String) obj).trim();
    if (null == newName || 0 == newName.length()) {
      return;
    }
    newName = gui.getJukeboxModel().makeUniqueName(
        selectedNode.getSongData().getDuid(), newName, true);
    selectedNode.setLabel(newName);
    ((DefaultTreeModel) tree.getModel()).nodeChanged(selectedNode);
    // the category shown is found again by its new name
    gui.selectCategories(gui.toCategoryList(new TreePath(selectedNode.getPath())));
  }

  ///////////////////////////////////////////////////////////////////
  //
  // end CellEditorListener
  //
  ///////////////////////////////////////////////////////////////////
  public void deleteSelected() {
    // Deletes the selected playlist only when the tree, not the table, is acting; selection type,
    // Duid and rows are captured before any change.
    InstanceTree tree = gui.getTree();
    CategoryType status = gui.getSelectedTuid();
    Duid selectedDuid = gui.getSelectedDuid();
    int[] rows = tree.getSelectionRows();
    // Cancelling drops an open rename, and editingCanceled does nothing, so no name is committed
    // for a node about to go away.
    if (true == tree.isEditing()) {
      tree.cancelEditing();
    }
    if (true == gui.getTable().isFocusOwner()) {
      return;
    }
    if (CategoryType.PLAYLIST_ICON != status) {
      DebugLog.logMessage("Error trying to delete something that is not a playlist.");
      return;
    }

    // The new selection is the row above the deleted one. If that row is the playlist list node
    // itself, the row below is used instead, falling back to the row above when there is none. The
    // selection moves before removePlaylist runs.
    TreePath currentPath = gui.getTree().getPathForRow(rows[0] - 1);
    JukeboxNode idNode = (JukeboxNode) currentPath.getLastPathComponent();
    TreePath selectedPath = currentPath;
    status = idNode.getStatus();
    if (CategoryType.LIST_PLAYLIST == status) {
      selectedPath = gui.getTree()
          .getPathForRow(rows[0] + 1);
    }
    if (null == selectedPath) {
      selectedPath = currentPath;
    }
    gui.selectCategories(gui.toCategoryList(selectedPath));
    gui.getJukeboxModel().removePlaylist(selectedDuid);
  }

  //////////////////////////////////////////////////////////////
  public void showPopup(InstanceQuery instance) {

    // The menu's enabled entries come from its own getState flags, and it opens just below the
    // given component's base, at y equal to its height.
    ItemMenu menu = new ItemMenu(gui);
    menu.setPlaylist(gui.getJukeboxModel());
    int szFlags = menu.getState();
    menu.setEnabledMask(szFlags);
    JComponent comp = instance.getBaseComponent();
    menu.showPopup(comp, 0, comp.getHeight());

  }

  ///
  // remove everything from the nowplaying list and add this node to it
  ///
  public void replaceQueue(Duid duid) {
    // createPlaylist returns the Duid of the new, empty Now Playing list, which then receives the
    // one item.
    SearchResultsManager jukeboxModel = gui.getJukeboxModel();
    Duid nowPlayingDuid = jukeboxModel.createPlaylist();
    expandNowPlaying();
    jukeboxModel.addItemTo(duid, nowPlayingDuid);
  }

  public void insertAfterNowPlaying(Duid duid) {
    SearchResultsManager jukeboxModel = gui.getJukeboxModel();
    // Adds to the existing Now Playing category without clearing it, unlike replaceQueue.
    Category playlist = jukeboxModel.getNowPlayingCategory();
    jukeboxModel.addItemToCategory(duid, playlist);
  }

  public void moveItem(Duid dragDuid,
                       Duid dropDuid) {
    SearchResultsManager jukeboxModel = gui.getJukeboxModel();
    jukeboxModel.addItemTo(dragDuid, dropDuid);
  }

  /**
   * Same as replaceQueue, but for many items at once.
   */
  public void queueCollection(Collection items) {
    SearchResultsManager jukeboxModel = gui.getJukeboxModel();
    Duid nowPlayingDuid = jukeboxModel.createPlaylist();
    expandNowPlaying();
    jukeboxModel.addItemsToCategory(items, nowPlayingDuid);
  }

  public void appendCollection(Collection items) {
    SearchResultsManager jukeboxModel = gui.getJukeboxModel();
    Category playlist = jukeboxModel.getNowPlayingCategory();
    // Refreshes the navigation buttons, since a longer list can change what next and previous
    // allow.
    jukeboxModel.addItemsTo(items, playlist);
    gui.updateNavigationButtons();
  }

  public void insertCollection(Collection items,
                               Duid dropDuid) {
    SearchResultsManager jukeboxModel = gui.getJukeboxModel();
    jukeboxModel.addItemsToCategory(items, dropDuid);
  }

  /**
   * Selected table rows win; with none selected, the selected tree node replaces the queue
   * instead.
   */
  public void queueSelection() {
    Collection items = gui.getSelectedItems();
    if (0 != items.size()) {
      queueCollection(items);
    } else {
      replaceWithNode();
    }
  }

  public void appendSelection() {
    Collection items = gui.getSelectedItems();
    if (0 != items.size()) {
      appendCollection(items);
    } else {
      insertSelectedNode();
    }
  }

  public void insertSelectionAt(Duid dropDuid) {
    Collection items = gui.getSelectedItems();
    if (0 != items.size()) {
      insertCollection(items, dropDuid);
    } else {
      moveSelectedItem(dropDuid);
    }
  }

  public void replaceWithNode() {
    Duid duid = gui.getSelectedDuid();
    replaceQueue(duid);
  }

  public void insertSelectedNode() {
    Duid duid = gui.getSelectedDuid();
    Duid nowPlayingDuid = gui.getJukeboxModel()
        .getNowPlayingCategory().getDuid();

    // Adding Now Playing into itself is skipped.
    if (true == duid.equals(nowPlayingDuid)) {
      // nothing to do
      return;
    }
    insertAfterNowPlaying(duid);
  }

  public void moveSelectedItem(Duid dropDuid) {
    moveItem(gui.getSelectedDuid(), dropDuid);
  }

  /**
   * With neither the tree nor the table focused, nothing happens; the same holds for the two
   * dispatchers below.
   */
  public void appendSelectionOrNode() {
    JComponent focusOwner = gui.getFocusedComponent();
    if (focusOwner instanceof JTree) {
      insertSelectedNode();
    } else if (focusOwner instanceof JTable) {
      appendSelection();
    }

  }

  public void queueSelectedOrNode() {
    JComponent focusOwner = gui.getFocusedComponent();
    if (focusOwner instanceof JTree) {
      replaceWithNode();
    } else if (focusOwner instanceof JTable) {
      queueSelection();
    }

  }

  public void moveSelectedOrNode(Duid duid) {
    JComponent focusOwner = gui.getFocusedComponent();
    if (focusOwner instanceof JTree) {
      moveSelectedItem(duid);
    } else if (focusOwner instanceof JTable) {
      insertSelectionAt(duid);
    }
  }

  /**
   * Removes the selected rows of the table from the selected playlist or
   * the Now Playing list.
   */
  public void removeFromNowPlaying() {
    // Acts only when the table drives the action, rows are selected, and the selected category is
    // a playlist or Now Playing.
    JComponent comp = gui.getFocusedComponent();
    if (comp instanceof JTree) {
      return;
    }
    Collection items = gui.getSelectedItems();
    Duid selDuid = gui.getSelectedDuid();
    if (0 == items.size()) {
      return;
    }

    CategoryType tuid = gui.getSelectedTuid();
    if (CategoryType.PLAYLIST_ICON != tuid
        && CategoryType.NOW_PLAYING != tuid) {
      return;
    }
    SearchResultsManager jukeboxModel = gui.getJukeboxModel();
    Category parentNode = (Category) jukeboxModel.getTreeModel().findNode(
        selDuid);

    // check for current song in NP category when editing it.
    if (true == parentNode.isLoaded2()) {
      PlaybackComponent playback = gui.getPlayerModel();
      if (null != playback) {
        Duid currentDuid = playback.getDataType();
        NodeContainer.ChildList childlist = parentNode.getChildren();
        for (Object item : items) {
          if (item instanceof TypeDataPair) {
            TypeDataPair typedata = (TypeDataPair) item;

            if (typedata.getDuid().equals(currentDuid)) {
              lastRemovedIndex = childlist.indexOf(currentDuid);
              break;
            }
          } else {
            DebugLog.log("null KJBMedia object or worng object " + item, DebugLog.ErrorLevel.WARN, false);
          }
        }
      }
    }
    jukeboxModel.removeItemsFrom(items, parentNode);
    parentNode.getDataTree().updateNode(parentNode);

    gui.updateNavigationButtons();
    ListSelectionModel lsm = gui.getTable().getSelectionModel();
    // Moves the lead back by the number of removed rows, clamped at 0. A lead of 7 with 3 rows
    // removed becomes 4, and 1 with 3 removed becomes 0. The selection is then cleared.
    int leadIndex = lsm.getLeadSelectionIndex() - items.size();
    leadIndex = (leadIndex < 0) ? 0 : leadIndex;
    lsm.setLeadSelectionIndex(leadIndex);
    lsm.clearSelection();
  }

  /**
   * Replaces the queue unless Now Playing is already selected, appends the items and plays the
   * first one. The items are expected to be TypeDataPair, since the first is cast to it.
   */
  public void playCollection(Collection items) {
    CategoryType selectedTuid = gui.getSelectedTuid();
    if (CategoryType.NOW_PLAYING != selectedTuid) {
      clearQueue();
    }
    appendCollection(items);
    Iterator iterator = items.iterator();
    if (true == iterator.hasNext()) {
      TypeDataPair pair = (TypeDataPair) iterator.next();
      Duid duid = pair.getDuid();
      playItem(duid);
    }
  }

  public void playItem(Duid duid) {
    // Making the Duid the lead row is what picks the song; startPlayback then runs on the player
    // if there is one.
    gui.setLeadDuid(duid);

    // playItem always starts the player, even when it is already playing.
    PlaybackComponent playback = gui.getPlayerModel();
    if (null != playback) {
      playback.startPlayback();
    }
    gui.scrollToSelectedRow();
    gui.updateNavigationButtons();
  }

  /**
   * Clears out the now playing list.
   */
  public void clearQueue() {
    SearchResultsManager jukeboxModel = gui.getJukeboxModel();
    jukeboxModel.clearCategory(jukeboxModel.getNowPlayingCategory());
  }

  /**
   * Selecting Now Playing plays its first entry, or logs when it is empty. Any other node except
   * the playlist container replaces the queue with that node and selects it, without starting
   * playback. Selecting the container does nothing.
   */
  public void playNode(Duid selectedDuid) {

    SearchResultsManager jukeboxModel = gui.getJukeboxModel();
    Category category = jukeboxModel.getNowPlayingCategory();
    if (category.getDuid().equals(selectedDuid)) {
      NodeContainer.ChildList child = category.getChildren();
      if (child.size() > 0) {
        playItem(child.getIdAt(0));
      } else {
        DebugLog.log("Try to play, when no items exist in nowPlayingNode", DebugLog.ErrorLevel.DEBUG, false);
      }
    } else if (!jukeboxModel.getPlaylistCategory().getDuid().equals(
        selectedDuid)) {
      clearQueue();
      gui.setSelectedDuid(selectedDuid);
      insertAfterNowPlaying(selectedDuid);
    }
  }

  public void playSelection() {
    // Clears the queue here, and playCollection applies the same Now Playing check again before
    // appending.
    CategoryType selectedTuid = gui.getSelectedTuid();
    if (CategoryType.NOW_PLAYING != selectedTuid) {
      clearQueue();
    }
    Collection items = gui.getSelectedItems();
    if (0 != items.size()) {
      playCollection(items);
    } else {
      playSelectedNode();
    }
  }

  public void playSelectedNode() {
    playNode(gui.getSelectedDuid());
  }

  public void playSelectedItem() {
    JComponent focusOwner = gui.getFocusedComponent();
    if (focusOwner instanceof JTree) {
      playSelectedNode();
    } else if (focusOwner instanceof JTable) {
      // if this table is not the queue
      // then push it in
      Duid selectedDuid = gui.getSelectedDuid();
      SearchResultsManager jukeboxModel = gui.getJukeboxModel();
      Duid nowPlayingDuid = jukeboxModel.getNowPlayingCategory()
          .getDuid();
      if (false == selectedDuid.equals(nowPlayingDuid)) {
        clearQueue();
        insertSelectedNode();
      }
      Duid duid = gui.getLeadSelectedDuid();
      if (null != duid) {
        playItem(duid);
      }
    }
  }

  /**
   * invokeAndWait blocks the calling thread until the selection is done. Every node whose Duid
   * matches is selected in turn during the breadth-first walk, so the last match stays selected.
   */
  public void selectDuid(final Duid duid) {
    if (false == SwingUtilities.isEventDispatchThread()) {
      try {
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            try {
              selectDuid(duid);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
      return;
    }
    JukeboxNode node = (JukeboxNode) gui.getTreeModel()
        .getRoot();


    Enumeration enumeration = node.breadthFirstEnumeration();

    while (true == enumeration.hasMoreElements()) {
      node = (JukeboxNode) enumeration.nextElement();
      if (true == node.getSongData().getDuid().equals(duid)) {
        TreeNode[] objects = node.getPath();
        TreePath path = new TreePath(objects);
        gui.getTree().setSelectionPath(path);
      }
    }
  }

  public void newPlaylist() {
    // Resets the whole jukebox model.
    gui.getJukeboxModel().reset();
  }

  public void searchArtist() {
    // get the selected value.
    SongRow avec = gui.getLeadSelectedItem();
    if (null == avec) {
      return;
    }
    // Search values come from column 1 for artist, column 2 for album and column 3 for genre.
    String value = avec.getColumn1Value();
    if (null == value) {
      return;
    }
    List svec = new LinkedList();
    svec.add("Artist");
    svec.add(value);
    searchBy(svec);
  }

  public void searchAlbum() {
    SongRow avec = gui.getLeadSelectedItem();
    if (null == avec) {
      return;
    }
    String value = avec.getColumn2Value();
    if (null == value) {
      return;
    }
    List svec = new LinkedList();
    svec.add("Album");
    svec.add(value);
    searchBy(svec);
  }

  public void searchGenre() {
    SongRow avec = gui.getLeadSelectedItem();
    if (null == avec) {
      return;
    }
    String value = avec.getColumn3Value();
    if (null == value) {
      return;
    }
    List svec = new LinkedList();
    svec.add("Genre");
    svec.add(value);
    searchBy(svec);
  }

  /**
   * Selects the categories named by the list, then scrolls the tree to them.
   */
  public void searchBy(List svec) {
    gui.selectCategories(svec);
    gui.locateCategory();
  }

  //////////////////////////////////////////////////////////////
  public void setVolumeFromSlider() {
    // Unmutes and sets the volume based on the slider value.
    unmuted = true;

    // The sound toggle is cleared and unmuted is set even when there is no player.
    MainPanel mainP = gui.getLayout();
    mainP.getSoundToggle().setSelected(false);

    PlaybackComponent playback = gui.getPlayerModel();

    if (null == playback) {
      return;
    }

    InstanceSlider slider = mainP.getVolumeSlider();
    int val = slider.getValue();
    int max = slider.getMaximum();
    int min = slider.getMinimum();
    // Maps the slider position to 0.0 to 1.0: with min 0, max 100 and value 25, the volume is
    // 0.25.
    double fval = ((double) val - min) / (max - min);
    playback.setVolume(fval);
  }

  public void mute() {
    unmuted = false;
    MainPanel mainP = gui.getLayout();
    mainP.getSoundToggle().setSelected(true);
    PlaybackComponent playback = gui.getPlayerModel();
    if (null == playback) {
      return;
    }
    // Only the player volume drops to zero; the slider keeps its value so setVolumeFromSlider can
    // restore it.
    playback.setVolume(0.0);
  }

  /**
   * When unmuted, this mutes; otherwise it restores the slider volume.
   */
  public void toggleMute() {
    if (true == unmuted) {
      mute();
    } else
    // The sound button turns 
    // On and the slider value is the value to match.
    {
      setVolumeFromSlider();
    }
  }

  public void volumeDown() {
    unmuted = true;
    MainPanel mainP = gui.getLayout();
    mainP.getSoundToggle().setSelected(false);

    InstanceSlider slider = mainP.getVolumeSlider();
    int val = slider.getValue();
    int min = slider.getMinimum();

    if (min == val) {
      return;
    }
    // Moves only the slider, clamped at the minimum. No playback call is made here. With min 0, a
    // value of 2 becomes 0 rather than -1.
    val -= smallStep;
    if (val < min) {
      val = min;
    }
    slider.setValue(val);
  }

  public void volumeUp() {
    unmuted = true;
    MainPanel mainP = gui.getLayout();
    mainP.getSoundToggle().setSelected(false);

    InstanceSlider slider = mainP.getVolumeSlider();
    int val = slider.getValue();
    int max = slider.getMaximum();

    if (max == val) {
      return;
    }

    // Clamped at the maximum: 98 plus 3 with max 100 gives 100.
    val += smallStep;
    if (val > max) {
      val = max;
    }

    slider.setValue(val);

  }

  public void seekForward() {
    PlaybackComponent playback = gui.getPlayerModel();
    if (null == playback) {
      return;
    }
    MainPanel mainP = gui.getLayout();
    InstanceSlider slider = mainP.getSeekSlider();
    int val = slider.getValue();
    int max = slider.getMaximum();
    int min = slider.getMinimum();
    if (val == max) {
      return;
    }

    // Seeks from the seek slider's position rather than asking the player. With min 0, max 200 and
    // value 195, the value becomes 200 and the fraction 1.0.
    val += largeStep;
    if (val > max) {
      val = max;
    }
    double frac = ((double) val - min) / (max - min);
    playback.seekToFraction(frac);
  }


  public void seekBackward() {
    PlaybackComponent playback = gui.getPlayerModel();
    if (null == playback) {
      return;
    }
    MainPanel mainP = gui.getLayout();
    InstanceSlider slider = mainP.getSeekSlider();
    int val = slider.getValue();
    int max = slider.getMaximum();
    int min = slider.getMinimum();
    if (val == min) {
      return;
    }

    // With min 0, max 200 and value 4, the value becomes 0 and the fraction 0.0.
    val -= largeStep;
    if (val < min) {
      val = min;
    }
    double frac = ((double) val - min) / (max - min);

    playback.seekToFraction(frac);
  }

  //////////////////////////////////////////////////////////////
  public void toggleVolume() {
    // The branches are the reverse of toggleMute: when unmuted, the slider volume is applied
    // again; otherwise the player is muted.
    if (true == unmuted) {
      setVolumeFromSlider();
      // The sound button turns 'On' and the slider value is 
    } else
    // the value to match.
    {
      mute();
    }
  }

  /**
   * The shuffle and repeat setters refresh the navigation buttons, which may depend on these flags
   * through isShuffle and isRepeat.
   */
  public void enableShuffle() {
    shuffle = true;
    gui.updateNavigationButtons();
  }

  public void disableShuffle() {
    shuffle = false;
    gui.updateNavigationButtons();
  }

  public void enableRepeat() {
    repeat = true;
    gui.updateNavigationButtons();
  }

  public void disableRepeat() {
    repeat = false;
    gui.updateNavigationButtons();
  }

  public boolean isRepeat() {
    return repeat;
  }

  public boolean isShuffle() {
    return shuffle;
  }
}
