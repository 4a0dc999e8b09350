/*
 * Drives the album-sharing screen: a tree of albums next to a photo panel that shows the photos of
 * the album selected in the tree. initialize reads the root album from the SharerConfiguration
 * found through the build graph, makes one tree node per sub-album and records each node in
 * albumNodes by name. A selection change then flows through TreeSelectionHandler into
 * setCurrentAlbum, which writes the panel's photos back into the album being left before it loads
 * the new one. Adding, renaming and removing act on the current album and keep the tree model,
 * albumNodes and the root album in step. All the BuildGraphFilter methods forward to one private
 * GraphItem, so setBuildGraph has to run before initialize can find the configuration.
 */
package qnext.external.services.sphoto.sharer.gui.album;

import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.SkinDialog;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.gui.folder.DefaultFolderChooser;
import qnext.external.services.common.gui.panel.ServicePanel;
import qnext.external.services.common.gui.tree.FlatTreeUI;
import qnext.external.services.common.gui.wizard.ConfigurationException;
import qnext.external.services.lib.framework.filter.BuildGraph;
import qnext.external.services.lib.framework.filter.BuildGraphFilter;
import qnext.external.services.lib.framework.filter.GraphItem;
import qnext.external.services.lib.framework.filter.DynamicFilter;
import qnext.external.services.sphoto.common.gui.transfer.ListTransferable;
import qnext.external.services.sphoto.common.gui.ThumbnailGridView;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoActionDispatcher;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoLocaleSkin;
import qnext.external.services.sphoto.sharer.data.SharerConfiguration;
import qnext.external.services.sphoto.sharer.data.media.Album;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;
import qnext.external.services.sphoto.sharer.gui.PhotoContextMenu;
import qnext.external.services.sphoto.sharer.gui.PhotoToolbar;
import qnext.external.services.sphoto.sharer.gui.SharerBrowseController;
import qnext.external.services.sphoto.sharer.gui.SharerGuiHost;
import qnext.external.services.sphoto.sharer.gui.photobrowse.KPSPhotoBrowseDialog;
import qnext.services.api.SkinAPI;

/**
 * Main panel for album sharing.
 */
public class AlbumSharerPanel extends ServicePanel implements BuildGraphFilter,
        SharerGuiHost {
    /**
     * Concrete subclass of GraphItem. The panel hands every BuildGraphFilter method to one
     * instance of it.
     */
    private static class AlbumFilter extends GraphItem {
    }

    /**
     * Handle tree selection events. Select the album corresponding to the new
     * selected node.
     */
    private class TreeSelectionHandler implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent arg0) {
            // While a drag hovers over the tree, selection changes must not switch albums. drop
            // restores the saved selection while this flag is still set, so restoring it does not
            // switch albums either.
            if (true == dropListener.isDropTargeted())
                return;

            // Get the new node that was selected, if any.
            TreePath path = arg0.getNewLeadSelectionPath();
            if (null == path)
                return;

            // Get the corresponding album node that was selected and set it
            // as the current album.
            AlbumNode albumNode = (AlbumNode) path.getLastPathComponent();
            // Selecting the hidden root leaves the current album unchanged.
            if (true == albumNode.isRoot())
                return; // Don't select the root

            setCurrentAlbum(albumNode.getAlbum());
        }
    }

    /**
     * Handle mouse events in the tree.
     */
    private class TreeMouseListener implements MouseListener {
        public void mouseClicked(MouseEvent arg0) {
            int row = albumTree.getRowForLocation(arg0.getX(), arg0.getY());
            if (-1 == row)
                return;
        }

        public void mouseEntered(MouseEvent arg0) {
        }

        public void mouseExited(MouseEvent arg0) {
        }

        public void mousePressed(MouseEvent arg0) {
            // The row under the pointer is selected first, so a popup opened by this press refers
            // to the album that was clicked.
            int row = albumTree.getRowForLocation(arg0.getX(), arg0.getY());
            if (-1 != row)
                albumTree.setSelectionRow(row);

            // Both press and release are checked because platforms differ in which of the two
            // events is the popup trigger.
            if (arg0.isPopupTrigger())
                showPopup(arg0);
        }

        public void mouseReleased(MouseEvent arg0) {
            if (arg0.isPopupTrigger())
                showPopup(arg0);
        }

        private void showPopup(MouseEvent arg0) {
            // Show the popup with the right options enabled.
            popupMenu = new AlbumPopupMenu(AlbumSharerPanel.this);

            int flags = popupMenu.computeFlags();
            popupMenu.setFlags(flags);

            popupMenu.show(albumTree, arg0.getX(), arg0.getY());
        }
    }

    /**
     * Handle drop targeting for album dnd.
     */
    public class AlbumDropListener implements DropTargetListener {
        /**
         * The tree selection when the drag entered; dragOver compares against it and drop restores
         * it.
         */
        private TreePath dragSelectionPath;
        /**
         * True from dragEnter until drop or dragExit; TreeSelectionHandler ignores selection
         * changes while it is set.
         */
        private boolean dropTargeted;

        public void dragEnter(DropTargetDragEvent event) {
            dragSelectionPath = albumTree.getSelectionPath();
            dropTargeted = true;
        }

        public void dragOver(DropTargetDragEvent arg0) {
            // A photo list over the album that has been selected since dragEnter is refused. Any
            // other flavor, or a list over a different selection, is accepted as copy or move.
            TreePath treePath = albumTree.getSelectionPath();

            // Don't allow drag/drop on the same album
            if (true == arg0.isDataFlavorSupported(ListTransferable.listFlavor)
                    && true == treePath.equals(dragSelectionPath)) {
                arg0.rejectDrag();
                return;
            }

            arg0.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
        }

        public void dropActionChanged(DropTargetDragEvent arg0) {
        }

        public void drop(DropTargetDropEvent arg0) {
            // The user may have selected another album during drag and drop.
            albumTree.setSelectionPath(dragSelectionPath);
            dropTargeted = false;
        }

        public void dragExit(DropTargetEvent arg0) {
            dropTargeted = false;
        }

        public boolean isDropTargeted() {
            return dropTargeted;
        }

        public TreePath getDragSelectionPath() {
            return dragSelectionPath;
        }
    }

    /*
     * Members
     */
    private TreeSelectionHandler selectionListener;
    private TreeMouseListener mouseListener;

    /**
     * Photo panel for the current album; while an album is shown, this panel's photo list is what
     * commitAlbumPhotos writes back into it.
     */
    private PhotoContextMenu photoPanel;
    private AlbumPanel albumPanel;

    private AlbumNode rootNode;
    private Album rootAlbum;
    /**
     * setCurrentAlbum clears the current flag on the previous album and sets it on this one.
     */
    private Album currentAlbum;
    private DefaultTreeModel treeModel;
    /**
     * Maps an album name (getName) to its AlbumNode. It decides name uniqueness and the album
     * count, so every add, rename and remove has to update it.
     */
    private Hashtable albumNodes = new Hashtable();
    private InstanceTree albumTree;
    private AlbumDropListener dropListener;
    /**
     * Created in the constructor, before initTree registers it with the album-name text editor.
     */
    private AlbumActions  editorListener;
    private AlbumPopupMenu popupMenu;
    private CoverCellRenderer treeRenderer;
    private SharerConfiguration configuration;
    private AlbumFilter filter = new AlbumFilter();
    /**
     * Static, so shared by all panels; when set, openPhotoBrowser opens the dialog on this folder
     * instead of the saved tree paths.
     */
    public static File lastFolder;

    public AlbumSharerPanel(SkinAPI skinApi) {
        super(skinApi);
        albumPanel = new AlbumPanel();
        mainPanel = albumPanel;
        editorListener = new AlbumActions(this);
        viewContainer = albumPanel.getSkinHost();
        viewContainer.setSkinApi(skinApi);
        // The dispatcher takes its skin name from the action prefix of AlbumShareResources.
        PhotoActionDispatcher dispatcher = new PhotoActionDispatcher() {
            @Override
            protected String getSkinName() {
                return AlbumShareResources.getInstance().getActionPrefix();
            }
        };
        viewContainer.setActionDispatcher(dispatcher);
    }

    public void initialize() throws Exception {
        super.initialize();
        // initTree must run first, because it creates treeModel and rootNode, which the album loop
        // below fills.
        initTree();
        albumPanel.getSkinHost().getSkinContentPane().resizeComponents();

        // Initialize and add the menu and toolbar.
        PhotoToolbar menu = new PhotoToolbar(this);
        // photoPanel is set here, before selectNode below, because selecting a node calls
        // setCurrentAlbum, which uses it.
        photoPanel = menu.getSharerMenu();

        AlbumActions albumActions = new AlbumActions(this);
        albumActions.setOwner(menu);
        albumPanel.getActionBinder().bind(albumActions);

        // Initialize the configuration.
        configuration = (SharerConfiguration) getBuildGraph().getRegistry().lookup(
                SharerConfiguration.class);
        // The configuration just looked up through the build graph's registry requires
        // setBuildGraph to have run before initialize. The GUI configuration is linked to this
        // panel before update is called on it.
        configuration.getSharerGuiConfiguration().setGui(this);
        setGuiConfiguration(configuration.getSharerGuiConfiguration());
        configuration.getSharerGuiConfiguration().update(false);
        rootAlbum = configuration.getRootAlbum();

        // Create tree nodes for all the existing albums.
        List albums = rootAlbum.getSubAlbums();

        // If no albums exist, create a default album.
        if (0 == albums.size()) {
            // With no stored albums, a single default album is created and marked current, so
            // there is always one to show.
            String albumName = getString(PhotoLocaleSkin.defaultAlbumNameId);
            Album defaultAlbum = new Album(albumName);
            defaultAlbum.setCurrent(true);
            rootAlbum.addItem(defaultAlbum);

            albums = rootAlbum.getSubAlbums();
        }

        AlbumNode current = null;
        for (Iterator i = albums.iterator(); i.hasNext();) {
            Album album = (Album) i.next();
            AlbumNode albumNode = new AlbumNode(album);
            // The first album is taken until an album marked current is found, and if several are
            // marked, the last of them wins. For example, A, B (current), C (current) gives C.
            if (true == album.isCurrent() || null == current)
                current = albumNode;

            // Keyed by name, so two albums with the same name share one entry, the later replacing
            // the earlier, and the count below counts distinct names.
            albumNodes.put(album.getName(), albumNode);
            treeModel.insertNodeInto(albumNode, rootNode, rootNode
                    .getChildCount());
        }

        // Select the first album if no album was marked current.
        if (null != current)
            selectNode(current);

        albumPanel.updateAlbumCount(albumNodes.size());
    }

    protected void initTree() {
        albumTree = albumPanel.getThumbnailTree();

        // Install the custom tree UI.
        FlatTreeUI ui = new FlatTreeUI();
        albumTree.setUI(ui);

        // Initialize the tree model.
        rootNode = new AlbumNode();
        treeModel = new DefaultTreeModel(rootNode);
        albumTree.setModel(treeModel);

        // Initialize the cell renderer.
        treeRenderer = new CoverCellRenderer(albumPanel);
        albumTree.setCellRenderer(treeRenderer);
        // the covers' rows are as high as the skin gives them
        albumTree.setRowHeight(Integer.parseInt(albumTree.getFrameComponent().getProperty("RowHeight")));

        // Initialize the text editor and its listener.
        InstanceTextField template = skinApi.getUtility()
                .createTemplateTextField();
        // Text field editor for album names; editorListener receives its stop and cancel events.
        AlbumCellEditor textEditor = new AlbumCellEditor(template, albumTree);
        textEditor.addCellEditorListener(editorListener);

        // Allow for editing of the AlbumNodes.
        AlbumTreeCellEditor editor = new AlbumTreeCellEditor(albumTree,
                treeRenderer, textEditor);
        albumTree.setCellEditor(editor);
        // With this set, an edit that is interrupted, for example by selecting another row, is
        // stopped and committed instead of cancelled.
        albumTree.setInvokesStopCellEditing(true);
        albumTree.setEditable(true);
        // The root only groups the albums, so it is hidden and each album shows as a top-level
        // row.
        albumTree.setRootVisible(false);
        albumTree.setScrollsOnExpand(false);
        // Single selection, because the panel shows one current album at a time.
        albumTree.getSelectionModel()
                .setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // Add a listener for the album tree selection.
        selectionListener = new TreeSelectionHandler();
        albumTree.addTreeSelectionListener(selectionListener);

        // Turn on right-click.
        mouseListener = new TreeMouseListener();
        albumTree.addMouseListener(mouseListener);

        // Add drag and drop transfer handler.
        AlbumTransferHandler transferHandler = new AlbumTransferHandler(this);
        // Setting a transfer handler gives the tree a drop target, and the drop listener below is
        // attached to that target.
        albumTree.setTransferHandler(transferHandler);

        dropListener = new AlbumDropListener();
        try {
            // A failure here only prints the trace; the tree keeps its transfer handler, but
            // dropTargeted is then never set.
            albumTree.getDropTarget().addDropTargetListener(dropListener);
        } catch (TooManyListenersException e1) {
            e1.printStackTrace();
        }
    }

    public CoverCellRenderer getTreeRenderer() {
        return treeRenderer;
    }

    public void postInitialize() throws Exception {
    }

    public void onShown() {
        super.onShown();
        refreshLayout();
    }

    public void onHidden() {
        super.onHidden();
        refreshLayout();
    }

    public void refreshLayout() {
    }

    public void addAlbum() {
        // Get the default album name and make it unique.
        String baseName = getString(PhotoLocaleSkin.defaultAlbumNameId);

        // Numbering starts at 2, and the bare default name is never tried. For example, with a
        // base of "Album" and "Album2" and "Album3" taken, the loop tries 2, then 3, and settles
        // on "Album4".
        int i = 2;
        String albumName;
        boolean containsName = false;
        do {
            albumName = baseName + i;
            containsName = albumNodes.containsKey(albumName);
            i++;
        } while (true == containsName);

        Album newAlbum = new Album(albumName);
        rootAlbum.addItem(newAlbum);

        AlbumNode newNode = new AlbumNode(newAlbum);
        // The new album is added as the last row. selectNode then fires the selection listener,
        // which commits the previous album and makes the new one current.
        treeModel.insertNodeInto(newNode, rootNode, rootNode.getChildCount());
        albumNodes.put(albumName, newNode);

        // Update the album count and select the new album.
        selectNode(newNode);
        albumPanel.updateAlbumCount(albumNodes.size());
    }

    /**
     * Builds the path from the model's root, so the node must already be in treeModel; the change
     * reaches TreeSelectionHandler unless a drag is over the tree.
     */
    private void selectNode(AlbumNode node) {
        TreeNode[] treeNodes = treeModel.getPathToRoot(node);
        TreePath treePath = new TreePath(treeNodes);
        albumTree.setSelectionPath(treePath);
    }

    protected void setCurrentAlbum(Album album) {
        if (null == album)
            return;

        // Update the photo panel with the contents of the new album.
        ThumbnailGridView thumbnailGrid = photoPanel.getThumbnailPanel();
        // Repaints are held off while the grid is emptied and refilled, then a single repaint
        // shows the finished grid.
        thumbnailGrid.thumbnailView.setIgnoreRepaint(true);
        if (null != currentAlbum) {
            // The outgoing album is written back from the panel before the panel is cleared;
            // otherwise changes made to its photos in the panel would be lost.
            commitAlbumPhotos();
            photoPanel.clearPhotos();
            currentAlbum.setCurrent(false);
        }
        currentAlbum = album;
        currentAlbum.setCurrent(true);

        List photos = currentAlbum.getPhotos();
        photoPanel.addPhotos(photos, -1);
        // Runs after addPhotos so that the panel's items exist to receive the album's rotations.
        copyRotations();
        thumbnailGrid.thumbnailView.setIgnoreRepaint(false);
        thumbnailGrid.thumbnailView.repaint();
    }

    /**
     * Returns each distinct parent folder of the album's photos once, in the order first met; a
     * path with no parent contributes null.
     */
    protected Collection getPhotoFolders(Album album) {
        Collection newFolders = new java.util.LinkedList();
        List albumPhotos = album.getPhotos();
        for (Iterator i = albumPhotos.iterator(); i.hasNext();) {
            ImageItem image = (ImageItem) i.next();
            String imagePath = image.getPath();
            File imageFolder = new File(imagePath).getParentFile();
            if (false == newFolders.contains(imageFolder))
                newFolders.add(imageFolder);
        }

        return newFolders;
    }

    public void removeAlbum() {
        // Editing is cancelled rather than stopped, so a pending rename is dropped instead of
        // being applied to the album being removed.
        if (true == albumTree.isEditing())
            albumTree.cancelEditing();

        // Make sure we always have an album.
        if (albumNodes.size() <= 1)
            return;

        // The album removed is currentAlbum, found in albumNodes by its name.
        String albumName = currentAlbum.getName();
        AlbumNode selectedNode = (AlbumNode) albumNodes.remove(albumName);

        // Remove the existing album and get the new current album.
        rootAlbum.removeItem(currentAlbum);

        // The index is taken before the node leaves the model, and the row above it is chosen, or
        // 0 if it was first. Removing index 2 selects row 1; removing index 0 selects row 0, which
        // is the former second album.
        int currentRow = treeModel.getIndexOfChild(rootNode, selectedNode) - 1;
        currentRow = Math.max(currentRow, 0);

        treeModel.removeNodeFromParent(selectedNode);
        // This selection change loads the neighbouring album through TreeSelectionHandler.
        albumTree.setSelectionRow(currentRow);
        albumPanel.updateAlbumCount(albumNodes.size());
    }

    public void startRenaming() {
        TreePath path = albumTree.getSelectionPath();
        albumTree.startEditingAtPath(path);
    }

    public void renameAlbum(String newAlbumName) {
        if (null == currentAlbum)
            return;

        String name = currentAlbum.getName();
        // Each rejected name returns silently and leaves the album and its map entry unchanged:
        // the same name, an empty name, the reserved "Search Results", or a name another album
        // already uses.
        if (true == name.equals(newAlbumName))
            return;

        if (0 >= newAlbumName.length())
            return;

        // Make sure the name is unique
        if (true == newAlbumName.equals("Search Results"))
            return;

        if (true == albumNodes.containsKey(newAlbumName))
            return;

        currentAlbum.setName(newAlbumName);

        // Change the entry in the album list
        AlbumNode album = (AlbumNode) albumNodes.remove(name);
        // The node is re-keyed under the new name, so later lookups by currentAlbum.getName()
        // still find it.
        albumNodes.put(newAlbumName, album);
    }

    /**
     * Requires a selection in the tree.
     */
    public AlbumNode getSelectedNode() {
        return (AlbumNode) albumTree.getSelectionPath().getLastPathComponent();
    }

    public InstanceTree getAlbumTree() {
        return albumTree;
    }

    /**
     * Refresh the tree node that is selected.
     */
    public void refreshSelectedNode() {
        AlbumNode node = getSelectedNode();
        ((DefaultTreeModel) getAlbumTree().getModel()).nodeChanged(node);
    }

    /**
     * Matches each photo in the panel against the current album's list with indexOf, which uses
     * equals. Where the stored RotationDegree differs, the album's value is copied onto the panel
     * item, and a missing value counts as 0. Panel photos not found in the album keep their
     * rotation.
     */
    private void copyRotations() {
        List photos1 = photoPanel.getPhotos();
        List photos2 = currentAlbum.getPhotos();
        for (Iterator i = photos1.iterator(); i.hasNext();) {
            ImageItem image1 = (ImageItem) i.next();
            int index = photos2.indexOf(image1);
            if (-1 == index)
                continue;

            ImageItem image2 = (ImageItem) photos2.get(index);
            if (null == image2)
                continue;

            int rotation1 = image1.getInt("RotationDegree", 0);
            int rotation2 = image2.getInt("RotationDegree", 0);
            if (rotation2 != rotation1)
                image1.setInt("RotationDegree", rotation2);
        }
    }

    public void openPhotoBrowser() {
        KPSPhotoBrowseDialog dialog = KPSPhotoBrowseDialog.createDialog(skinApi, viewContainer
                .getParentWindow(), KPSPhotoBrowseDialog.class);
        dialog.initialize();
        dialog.setGuiConfiguration(getGuiConfiguration());

        DefaultFolderChooser navigationPanel = dialog.getNavigationPanel();
        // The starting folder is lastFolder if it is set, otherwise the tree paths saved in the
        // configuration, otherwise the default folder.
        if (null == lastFolder) {
            String treeSelectionPaths[] = configuration
                    .getSharerGuiConfiguration().getTreeSelectionPaths();
            if (null == treeSelectionPaths || 0 == treeSelectionPaths.length)
                navigationPanel.selectDefaultFolder();
            else
                navigationPanel.setSelectedPaths(treeSelectionPaths);
        } else {
            navigationPanel.setSelectedFolder(lastFolder);
        }

        dialog.setVisible(true);

        // Runs after setVisible returns; the dialog's selected paths are saved, so the next open
        // without lastFolder starts there.
        String[] treePaths = navigationPanel.getSelectedPaths();
        if (null != treePaths)
            configuration.getSharerGuiConfiguration().setTreeSelectionPaths(
                    treePaths);

        // Bring the popup above us
        SkinDialog sd = getDialog();
        if (null != sd)
            sd.toFront();

        // Add photos to album
        List selected = dialog.getSelectedPhotos();
        // The chosen photos go into the panel only; they reach the album on the next
        // commitAlbumPhotos, which refreshCover triggers.
        if (null != selected)
            photoPanel.addPhotos(selected, -1);

        // Update the tree - The cover album may be different.
        refreshCover();
    }

    /**
     * Copies the panel's photos into currentAlbum; setCurrentAlbum, saveConfiguration and
     * refreshCover call this so the album matches what the panel shows.
     */
    protected void commitAlbumPhotos() {
        photoPanel.fillFrom(currentAlbum);
    }

    public void saveConfiguration() {
        // Commits first, so the root album being saved includes the photos now in the panel.
        commitAlbumPhotos();
        configuration.setRootAlbum(configuration.getRootAlbum());
    }

    /**
     * Get the currently selected album.
     * 
     * @return current selected album.
     */
    public Album getCurrentAlbum() {
        return currentAlbum;
    }

    public void refreshCover() {
        // Queued on the event thread, so it runs after the events already waiting there.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                commitAlbumPhotos();

                AlbumNode node = (AlbumNode) albumNodes.get(currentAlbum
                        .getName());

                Album album = node.getAlbum();
                Duid cover = album.getCover();
                // A cover that is unset, or no longer among the album's photos, is replaced by the
                // panel's first photo, or by null if the panel is empty. For example, after the
                // cover photo is removed, whichever photo is now first in the panel becomes the
                // cover.
                if (null == cover
                        || null == album.findPhotoByDuid(cover)) {
                    // Use the first photo as the cover, if there is one.
                    java.util.List photos = photoPanel.getPhotos();
                    album.setCover(null != photos && false == photos.isEmpty() ? ((ImageItem) photos
                            .get(0)).getDuid()
                            : null);

                    // Set the node to deselected.
                    node.setSelected(false);
                }

                // Telling the model the node changed makes the tree repaint its cover.
                treeModel.nodeChanged(node);
            }
        });
    }

    /**
     * Clears the node's selected flag and repaints its row; requires a selection.
     */
    public void resetSelectedState() {
        AlbumNode node = getSelectedNode();
        node.setSelected(false);
        refreshSelectedNode();
    }

    /**
     * Every BuildGraphFilter method below forwards to this single GraphItem, which holds the graph
     * and the dynamic filter.
     */
    public GraphItem getFilter() {
        return filter;
    }

    public String getDbgName() {
        return getFilter().getDbgName();
    }

    public BuildGraph getBuildGraph() {
        return getFilter().getBuildGraph();
    }

    public void setBuildGraph(BuildGraph graph) {
        getFilter().setBuildGraph(graph);
    }

    public DynamicFilter getDynamicFilter() {
        return getFilter().getDynamicFilter();
    }

    public void setDynamicFilter(DynamicFilter filter) {
        getFilter().setDynamicFilter(filter);
    }

    public int apply() throws ConfigurationException {
        // Saves the albums, then fails with a localized ConfigurationException when the root
        // album's getAllPhotos is empty.
        saveConfiguration();

        // Need at least one photo to share an album.
        int count = getConfiguration().getRootAlbum().getAllPhotos().size();
        if (0 == count) {
            String msg = PhotoLocaleSkin.getString(skinApi.getSkin(),
                    PhotoLocaleSkin.noSharedImagesErrorId);
            throw new ConfigurationException(msg);
        }

        refreshLayout();

        return 50;
    }

    public void updateSize() {
    }
    
    /**
     * This panel has no local view, so callers get null.
     */
    public SharerBrowseController getLocalView() {
        return null;
    }

    public PhotoContextMenu getVirtualView() {
        return photoPanel;
    }

    public SharerConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Tears down the tree and both panels; afterwards treeModel and photoPanel are null, so
     * methods that use them must not be called again.
     */
    protected void cleanup() {
        albumNodes.clear();
        albumTree.setCellRenderer(null);
        albumTree.removeMouseListener(mouseListener);
        albumTree.setModel(null);
        treeModel = null;

        // Delete the photo panel.
        photoPanel.destroy();
        photoPanel = null;

        albumPanel.destroy();
    }
}
