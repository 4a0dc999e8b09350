/*
 * Component layer of the shared-applications page: its layout comes from the SharedAppsConfig
 * singleton, and bindComponents finds the applications table under that config's key for getTable.
 */
package qnext.external.services.qnextmypc.sharedapps;

import com.zalrelix.skin.InstanceTable;

import qnext.external.services.common.gui.configuration.panel.ConfigurationComponent;
import qnext.external.services.common.gui.skinsupport.MenuItemBase;

class SharingPanel extends ConfigurationComponent{

    private InstanceTable table;

    protected MenuItemBase createLayout() {
        return SharedAppsConfig.getInstance();
    }

    protected void bindComponents() {
        super.bindComponents();
        table = (InstanceTable)findComponent(((SharedAppsConfig)config).tableApplicationsLabel);
    }

    InstanceTable getTable() {
        return table;
    }

}
