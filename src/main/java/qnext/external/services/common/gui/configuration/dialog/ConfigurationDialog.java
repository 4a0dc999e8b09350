/*
 * Supplies the single skin layout item for the configuration dialog, naming the skin component
 * keys that the dialog view looks up for its tree, its panel container and its status label.
 */
package qnext.external.services.common.gui.configuration.dialog;

import qnext.external.services.common.CommonService;
import qnext.external.services.common.ServiceBase;
import qnext.external.services.common.gui.skinsupport.MenuItemBase;

/**
 *This class presents the skin layout of the configuration dialog.
 *
 */
public class ConfigurationDialog extends MenuItemBase {

    static private ConfigurationDialog instance = null;

    private ConfigurationDialog() {
        super(1);
    }

    /**
     * Lazily creates the one instance; synchronized so concurrent first calls cannot build two.
     */
    static public synchronized ConfigurationDialog getInstance() {
        if (null == instance) {
            instance = new ConfigurationDialog();
        }
        return instance;
    }

    /**
     * Each key is computed once per instance, after the MenuItemBase constructor has run.
     */
    public final String treePanelsKey = getDottedPrefix() + "Tree.Panels";
    public final String panelContainerKey = getDottedPrefix() + "Panel.ConfigPanelContainer";
    public final String statusLabelKey = getDottedPrefix() + "Label.Status";

    protected ServiceBase getServices() {
        return CommonService.getInstance();
    }

    protected String getSuffix() {
        return "ConfigurationDialog";
    }
}
