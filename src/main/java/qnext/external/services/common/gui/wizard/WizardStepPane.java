package qnext.external.services.common.gui.wizard;

import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import qnext.external.services.common.gui.tree.PanelTreeModel;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;

/**
 * Base for wizard steps. PANEL_KEY is combined with a session name when a step hands the next
 * panel name to the window properties.
 */
public abstract class WizardStepPane extends WizardPane implements Destroyable {
	/**
	 * Key name for attaching into wizard map the next panel to descend into.
	 */
	public static final String PANEL_KEY = "PLWIZARDPanelToSet";

	public WizardStepPane(Wizard parent_) {
		super(parent_);
	}

	/**
	 * Creates the pane with a null parent wizard.
	 */
	public WizardStepPane() {
		super(null);
	}

	/**
	 * Move to the given panel, checking the result of the current panel.
	 * @param name name of the next panel to move to
	 * @return <code>true</code> if it moved to the next panel else
	 * <code>false</code>
	 */
	public abstract boolean canMoveTo(String name);

	/**
	 * Move the panel to new panel viz., <code>name</code>.
	 * @param name name of the next panel to move to
	 * @param checkResult whether to check result or to ignore and always
	 * advance to next panel
	 * @return <code>true</code> if it can move to new panel else
	 * <code>false</code>
	 */
	public abstract boolean goToStep(String name, boolean checkResult);

	/**
	 * Close and cancel do nothing unless a subclass overrides them.
	 */
	public void processClose() {
	}

	public void processCancel() {
	}

	public abstract PanelTreeModel getTreeModel();
}
