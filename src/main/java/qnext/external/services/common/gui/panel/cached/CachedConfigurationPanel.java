package qnext.external.services.common.gui.panel.cached;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.gui.configuration.ConfigurationPanel;
import qnext.external.services.common.gui.panel.PanelContainer;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.tree.PanelTreeModel;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * The pages of a service's configuration in the properties window, when the configuration keeps
 * a working copy (BaseConfiguration.enableCache).
 */
public class CachedConfigurationPanel extends ConfigurationPanel {

	public CachedConfigurationPanel(PanelContainer container, CreateWizard wizard, PanelTreeModel treeModel,
			GuiConfiguration configuration, int style, SkinAPI skinApi, ServiceConstants constants) {
		super(container, wizard, treeModel, configuration, style, skinApi, constants);
	}
}
