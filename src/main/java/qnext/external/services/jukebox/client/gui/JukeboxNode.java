package qnext.external.services.jukebox.client.gui;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.common.data.presenter.BindingInfo;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.jukebox.client.component.ListComponent;
import qnext.external.services.jukebox.client.gui.actions.MainPanel;
import qnext.external.services.jukebox.common.media2.CategoryType;

/** A node of the playlist tree.  It holds the data, label, categories and icon of
 * the node, and can start and cancel a pending task that loads the data of the node */
public class JukeboxNode extends DefaultMutableTreeNode {
    private TypeDataPair songData; //type based data of the node
    private ListComponent pendingTask; //any active task attached to the node
    private String label;   //the label for the node
    private boolean leaf;   //whether or not the node is a leaf
    private CategoryType status;  //the nodes category for icon purposes
    private CategoryType secondaryStatus;
    private ImageIcon icon; //any icon to render

    /** Creates a node for the given data pair */
    public JukeboxNode(TypeDataPair duid) {
        // This constructor sets no status, so the node reports itself as root and as non-leaf, and
        // its label stays null.
        songData = duid;
    }

    /** Constructor used to create a new node based on binding data */
    public JukeboxNode(BindingInfo duid, MainPanel skin) {
        bind(duid, skin);
    }


    /** Binds the node to the given data and sets its label, categories
     * and icon */
    public void bind(BindingInfo duid, MainPanel skin) {
        songData = new TypeDataPair(duid.getPair());
        label = duid.getProperty().get("Name");

        status = CategoryType.getCategoryType(duid);
        secondaryStatus = CategoryType.getCategoryTypeByName(duid);

        //now we choose this node as a leaf, when the status dictates it
        if (CategoryType.NOW_PLAYING == status
                || CategoryType.PLAYLIST_ICON == status
                || CategoryType.SEARCH_RESULTS == status
                || CategoryType.ALBUM == status) {
            // ARTIST, GENRE and LIST_PLAYLIST keep the default false. A rebind never sets leaf
            // back to false.
            leaf = true;
        }

        //and set the icon that will be used by the renderer for the node
        icon = CategoryType.getCategoryIcon(duid, skin);
    }

    /** Returns the data pair of the node */
    public TypeDataPair getSongData() {
        return songData;
    }

    @Override
    public boolean isLeaf() {
        return leaf;
    }

    /** The root of the tree is set to null type - no other node except root should
     * have a null type, and this is used for identification */
    @Override
    public boolean isRoot() {
        // Any node whose status is null counts as the root, whichever constructor built it.
        return null == status;
    }

    /** The category of the node */
    public CategoryType getStatus() {
        return status;
    }

    /** The secondary category of the node */
    public CategoryType getSecondaryStatus() {
        return secondaryStatus;
    }

    /** Retrieves the icon of the node */
    public ImageIcon getIcon() {
        return icon;
    }

    /** Returns the label of this node */
    @Override
    public String toString() {
        return label;
    }

    public void setLabel(String custom) {
        label = custom;
    }

    /** Starts a task that loads the data of the node, unless one
     * is already running */
    public void startLoad(ClientGuiFilter filter, KJBClientGui model, JTree wheelsGui, MainPanel skin) {
        // At most one load runs per node; further calls do nothing until cancelTask clears the
        // field.
        if (null != pendingTask)  //already running
            return;

        PlaylistTreeSync sync = new PlaylistTreeSync(model, this, wheelsGui, skin);
        pendingTask = new ListComponent(songData.getDuid(), sync);
        filter.applyToView(pendingTask);
    }

    /** Cancels any pending task attached to the current node */
    public void cancelTask() {
        if (null == pendingTask)    //no pending task
            return;

        //clear the field before detaching the task

        ListComponent cur = pendingTask;
        // Cleared first, so the node holds no task even if detach throws, and a call made during
        // detach cannot detach it twice.
        pendingTask = null;
        cur.detach();
    }
}
