package qnext.external.services.common.gui.configuration.tabbed;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceTab;
import com.zalrelix.skin.InstanceTextPane;

import qnext.external.services.common.gui.configuration.tree.TreeController;
import qnext.external.services.common.gui.configuration.dialog.ConfigurationDialogView;
import qnext.external.services.common.gui.skinsupport.MenuItemBase;

/**
 * Gets from the skin and assigns to the tree controller
 * the following components: tabbed pane, status label, text pane, 
 * panel container.
 */
class ConfigPanelBinder extends ConfigurationDialogView { 
	/**
	 * Tabbed pane.
	 */
	private InstanceTab tabs;
	/**
	 * Status label.
	 */
	private InstanceLabel statusLabel;
	/**
	 * Panel container for the configuration panel.
	 */
	private InstancePanel configPanel;
	/**
	 * Text pane to draw colored status messages.
	 */
	private InstanceTextPane statusPane;
	
	protected MenuItemBase createLayout() {
		return ComponentKeys.getInstance();
	}
	
	protected void bindComponents() {
		// skinLayout is cast to ComponentKeys to match the object createLayout returns; the four
		// keys name the skin components looked up here.
		tabs = (InstanceTab)findComponent(((ComponentKeys)skinLayout).tabKey);
		statusPane = (InstanceTextPane)findComponent(((ComponentKeys)skinLayout).textPaneKey);
		statusLabel = (InstanceLabel)findComponent(((ComponentKeys)skinLayout).labelKey);
		configPanel = (InstancePanel)findComponent(((ComponentKeys)skinLayout).containerKey);
	}
	/**
	 *  Connects the view's components with the appropriate view.
	 */
	public void addComponents(TreeController treeCtl) {
		((TabbedConfigView)treeCtl).setTabs(tabs);
		((TabbedConfigView)treeCtl).setStatusPane(statusPane);
		// Order matters: the status pane must be set before setStatusLabel, because
		// TabbedConfigView builds the HTML status label only when a status pane is already
		// present. initialize runs last, once every component has been handed over.
		treeCtl.setStatusLabel(statusLabel);
		treeCtl.setPanel(configPanel);
		treeCtl.initialize();
	}
}
