/*
 * Owns the scan results tree. apply looks up the InstanceTree in the component register and sets
 * it up: hidden root, single selection, no model, and a renderer without striping. showResults
 * builds a fresh model from a ScanResultAnalyser and expands it. Under the hidden root are two
 * branches. One holds the summary, artist, updated and error counts, and the other lists folder
 * property entries. apply must succeed before showResults, since both use the tree field.
 */
package qnext.external.services.jukebox.configurator.screens.scanresults;

import com.zalrelix.skin.InstanceTree;

import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import qnext.external.services.common.gui.skin.SkinStateBase;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.common.medialibrary.ScanResultAnalyser;
import qnext.external.services.jukebox.configurator.base.ConfigVisitor;
import qnext.external.services.jukebox.configurator.panels.ScanResultSettings;

public class ScanResultsView extends ConfigVisitor {
    private InstanceTree tree;

    public ScanResultsView(SkinStateBase context) {
        super(context);
    }

    @Override
    public void apply(Hashtable componentRegister) {
        try {
            // A missing entry leaves tree null. configureTree then throws on it, and that is
            // caught below just like a wrong type.
            this.tree = (InstanceTree) componentRegister.get(ScanResultSettings.getInstance().scanResultTreeName);
            configureTree();
            this.modified = true;
        } catch (Exception badCast) {
            this.modified = false;
            DebugLog.logThrowableAt(badCast, DebugLog.ErrorLevel.WARN);
        }
    }

    private void configureTree() {
        this.tree.setRootVisible(false);
        this.tree.setEditable(false);
        this.tree.setShowsRootHandles(true);
        // 1 is TreeSelectionModel.SINGLE_TREE_SELECTION.
        this.tree.getSelectionModel().setSelectionMode(1);
        // The tree stays empty until showResults installs a model.
        this.tree.setModel(null);
        this.tree.setCellRenderer(new AlternatingTreeCellRenderer(false));
    }

    void showResults(ScanResultAnalyser analyser) {
        // A null analyser keeps whatever model is already shown.
        if (analyser != null) {
            TreeModel model = buildModel(analyser);
            this.tree.setModel(model);
            // getRowCount grows as rows expand, and the loop re-reads it every pass. Expanding row
            // 0 adds its children as rows 1 onward, which later passes expand too, so nested rows
            // open as well.
            for (int i = 0; i < this.tree.getRowCount(); i++) {
                this.tree.expandRow(i);
            }
        }
    }

    private TreeModel buildModel(ScanResultAnalyser resultAnalyser) {
        // This must come before any node is built, because node labels take their localized names
        // from this static skin.
        ScanResultNode.setSkin(this.api.getSkin());
        ScanResultNode fileItem = new ScanResultNode(0);
        ScanResultNode fileNode = new ScanResultNode(1);
        ScanResultNode folderNode = new ScanResultNode(2);
        // The count is files plus folders: 40 files and 5 folders give 45, shown with subtype 0's
        // name.
        ScanResultNode summaryNode = new ScanResultNode(3, resultAnalyser.getFileCount() + resultAnalyser.getFolderCount(), 0);
        ScanResultNode artistRootNode = new ScanResultNode(4, resultAnalyser.getMatchedFiles(), 1);
        ScanResultNode updateRootNode = new ScanResultNode(5, resultAnalyser.getUpdatedCount(), 3);
        ScanResultNode errorsRootNode = new ScanResultNode(6, resultAnalyser.getErrorCount(), 1);
        fileItem.add(fileNode);
        fileItem.add(folderNode);
        fileNode.add(summaryNode);
        fileNode.add(artistRootNode);
        fileNode.add(updateRootNode);
        fileNode.add(errorsRootNode);
        // These children pass an explicit subtype, so no name-based detection runs. Their label is
        // just the count and that subtype's localized name.
        summaryNode.add(new ScanResultNode(-1, resultAnalyser.getFileCount(), 1));
        summaryNode.add(new ScanResultNode(-1, resultAnalyser.getFolderCount(), 2));
        Iterator artists = resultAnalyser.iterateEntries();
        while (artists.hasNext()) {
            Object artist = artists.next();
            // Entries get type -1 and no subtype, so ScanResultNode infers their icon and subtype
            // from the entry object itself.
            artistRootNode.add(new ScanResultNode(-1, resultAnalyser.getEntryCount(artist), artist));
        }
        Iterator folders = resultAnalyser.iterateProperties();
        while (folders.hasNext()) {
            Object folder = folders.next();
            // Folder property entries take the same inference path as artist entries, with
            // countProperty supplying the number.
            folderNode.add(new ScanResultNode(-1, resultAnalyser.countProperty(folder), folder));
        }
        return new DefaultTreeModel(fileItem);
    }

    TreeModel getModel() {
        return this.tree.getModel();
    }

    void setModel(TreeModel model) {
        this.tree.setModel(model);
    }
}
