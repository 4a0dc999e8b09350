/*
 * Wizard configuration panel whose container is a NoSubtitlePanelLayout, which takes its skin from
 * the shared NoSubtitleSkin and ignores titles. Each time panel settings are applied in mode 2,
 * the panel's subtitle is shown as the title of the navigator's skin content pane instead.
 */
package qnext.external.services.common.gui.nosubtitle;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.gui.configpanel.ConfigPanel;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.tree.PanelTreeModel;
import qnext.external.services.common.gui.wizard.ConfigurationPanel;
import qnext.external.services.common.gui.wizard.ConfigurationWizardPanel;
import qnext.external.services.common.gui.wizard.WizardHost;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

public class NoSubtitlePanel extends ConfigurationWizardPanel {

	public NoSubtitlePanel(WizardHost wizard, CreateWizard decorator, PanelTreeModel treeModel,
			GuiConfiguration config, int layout, SkinAPI skinApi,
			ServiceConstants constants) {
		super(wizard, decorator, treeModel, config, layout, skinApi, constants);
	}

	@Override
	protected ConfigPanel createContainer() {
		// Each call builds a new layout object, but all of them share one skin instance.
		return new NoSubtitlePanelLayout();
	}

	@Override
    protected void applyPanelSettings(final ConfigurationPanel panel) {
        // Base settings are applied first, and then the title is set.
        super.applyPanelSettings(panel);
        // Setup title.
        if (2 == this.mode) {
            this.navigator.getSkinFrame().getSkinContentPane().setTitle(panel.getSubtitle());
        }
    }

}
