package qnext.external.services.common.gui.panel.basic;

import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.gui.configuration.ConfigurationPanel;
import qnext.external.services.common.gui.panel.ConfigException;
import qnext.external.services.common.gui.panel.ConfigPanel;
import qnext.external.services.common.gui.panel.PanelContainer;
import qnext.external.services.common.gui.panel.frame.FrameContainer;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.tree.PanelNode;
import qnext.external.services.common.gui.tree.PanelTreeModel;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * The pages of a service's configuration working on the configuration itself: each page shows the
 * configuration's values when it is built, and its changes go into the configuration when the pages
 * are closed with OK. In the new-zone wizard the page is the wizard's page: Next keeps its values and
 * goes on once the page is complete, Back keeps them and goes back, Cancel drops them.
 */
public class BasicConfigurationPanel extends ConfigurationPanel {

	private final GuiConfiguration configuration;
	private final Wizard skinWizard;
	private final WizardPane wizardPane;
	private qnext.external.services.common.gui.wizard.ConfigurationPanel shown;

	public BasicConfigurationPanel(PanelContainer container, CreateWizard wizard, PanelTreeModel treeModel,
			GuiConfiguration configuration, int style, SkinAPI skinApi, ServiceConstants constants) {
		super(container, wizard, treeModel, configuration, style, skinApi, constants);
		this.configuration = configuration;
		skinWizard = (3 == style && container instanceof FrameContainer) ? ((FrameContainer) container).getWizard() : null;
		wizardPane = (null == skinWizard) ? null : new PagePane(skinWizard);
	}

	/**
	 * Realizes each page, as the wizard's page or in its panel of the window, and shows the
	 * configuration's values in it.
	 */
	@Override
	public void initialize() throws Exception {
		for (qnext.external.services.common.gui.wizard.ConfigurationPanel page = getTreeModel().getFirstPanel();
				null != page; page = getTreeModel().getNextPanel(page.getName())) {
			if (null != page.getSkinContext() && null == page.getSkinContext().getSkinApi()) {
				page.getSkinContext().setSkinApi(skinApi);
			}
			if (null != skinWizard) {
				page.getSkinLayout().showWizardPane(skinWizard, wizardPane);
			} else {
				page.setLevel(SkinComponentBase.Mode.EMBEDDED);
			}
		}
		super.initialize();
		for (qnext.external.services.common.gui.wizard.ConfigurationPanel page = getTreeModel().getFirstPanel();
				null != page; page = getTreeModel().getNextPanel(page.getName())) {
			try {
				page.applyConfig();
			} catch (Exception e) {
				DebugLog.logThrowableWithLevel(e, "Could not show configuration panel " + page.getName(),
						DebugLog.ErrorLevel.WARN);
			}
		}
	}

	/** In the wizard the page is there already: the wizard's buttons are set for it. */
	@Override
	public boolean showPanel(String name) {
		if (null == skinWizard) {
			return super.showPanel(name);
		}
		PanelNode node = getTreeModel().findNodeByTitle(name);
		if (null == node || null == node.getPanel()) {
			return false;
		}
		shown = node.getPanel();
		skinWizard.setControlStates(true, true, true, false);
		return true;
	}

	/** The pages' values go into the configuration. */
	@Override
	public void applyChanges() {
		if (null != configuration) {
			configuration.update(true);
		}
	}

	/** The wizard's buttons on the page. */
	private class PagePane extends WizardPane {

		PagePane(Wizard wizard) {
			super(wizard);
		}

		public void processNext() {
			if (shown instanceof ConfigPanel) {
				try {
					((ConfigPanel) shown).getPriority();
				} catch (ConfigException e) {
					parentWizard.setError(e.getMessage());
					return;
				}
			}
			CreateWizard wizard = getWizard();
			close(true);
			wizard.performNext();
		}

		public void processBack() {
			CreateWizard wizard = getWizard();
			close(true);
			wizard.performBack();
		}

		public void processCancel() {
			close(false);
			super.processCancel();
		}

		public void processClose() {
			close(false);
			super.processClose();
		}
	}
}
