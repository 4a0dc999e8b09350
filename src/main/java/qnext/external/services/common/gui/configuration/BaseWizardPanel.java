package qnext.external.services.common.gui.configuration;

import com.zalrelix.skin.WizardPane;

import qnext.external.services.common.gui.configuration.tree.ConfigTreeModel;

/**
 * The pane a WizardFrame shows: it moves between the pages of a configuration tree.
 */
public abstract class BaseWizardPanel extends WizardPane {

	protected BaseWizardPanel() {
		super(null);
	}

	/** Shows the named page; false when it cannot be shown. */
	public abstract boolean goToPanel(String name);

	public abstract ConfigTreeModel getConfigTree();

	/** Called when the window starts to show this pane. */
	public void activate() {
	}
}
