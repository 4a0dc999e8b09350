/*
 * Binds the configuration dialog's skinned tree, panel container and status label through the keys
 * of the ConfigurationDialog singleton, then hands all three to a TreeController and starts it.
 */
package qnext.external.services.common.gui.configuration.dialog;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceTree;

import qnext.external.services.common.gui.configuration.tree.TreeController;
import qnext.external.services.common.gui.skinsupport.MenuItemBase;
import qnext.external.services.common.gui.skinsupport.SkinPage;

/**
 *This class present a view for ConfigurationDialog.
 *
 */
public class ConfigurationDialogView extends SkinPage {

    private InstanceTree tree;
    private InstancePanel panel;
    private InstanceLabel statusLabel;

    protected MenuItemBase createLayout() {
        return ConfigurationDialog.getInstance();
    }

    /**
     * The casts rely on skinLayout holding the ConfigurationDialog that createLayout returns.
     */
    protected void bindComponents() {
        tree = (InstanceTree)findComponent(((ConfigurationDialog)skinLayout).treePanelsKey);
        panel = (InstancePanel)findComponent(((ConfigurationDialog)skinLayout).panelContainerKey);
        statusLabel = (InstanceLabel)findComponent(((ConfigurationDialog)skinLayout).statusLabelKey);
    }

    /**
     * Needs bindComponents to have run first; the setters come before initialize so the controller
     * starts with all three components in place.
     */
    public void addComponents(TreeController treeController) {
        treeController.setTree(tree);
        treeController.setPanel(panel);
        treeController.setStatusLabel(statusLabel);
        treeController.initialize();
    }
}
