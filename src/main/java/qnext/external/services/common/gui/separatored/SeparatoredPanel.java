/*
 * Wizard configuration panel that differs from its base only in the container it builds: a
 * SeparatoredPanelLayout backed by the shared SeparatoredSkin. Both constructors pass their
 * arguments straight to the matching base constructors, and the second one leaves out the
 * GuiConfiguration.
 */
package qnext.external.services.common.gui.separatored;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.gui.configpanel.ConfigPanel;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.tree.PanelTreeModel;
import qnext.external.services.common.gui.wizard.ConfigurationWizardPanel;
import qnext.external.services.common.gui.wizard.WizardHost;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

public class SeparatoredPanel extends ConfigurationWizardPanel {

	public SeparatoredPanel(WizardHost wizard, CreateWizard decorator, PanelTreeModel treeModel,
			GuiConfiguration config, int layout, SkinAPI skinApi,
			ServiceConstants constants) {
		super(wizard, decorator, treeModel, config, layout, skinApi, constants);
	}
	
	public SeparatoredPanel(WizardHost wizard, CreateWizard decorator, PanelTreeModel treeModel,
			int layout, SkinAPI skinApi,
			ServiceConstants constants) {
		super(wizard, decorator, treeModel, layout, skinApi, constants);
	}

	@Override
	protected ConfigPanel createContainer() {
		return new SeparatoredPanelLayout();
	}
}
