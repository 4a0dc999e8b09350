package qnext.external.services.common.gui.configuration.wizard;

import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.Wizard;

import qnext.external.services.common.gui.configuration.BaseWizardPanel;
import qnext.external.services.common.gui.configuration.WizardFrame;
import qnext.external.services.common.gui.configuration.tree.ConfigTreeModel;
import qnext.external.services.common.gui.skinsupport.ComponentLayouts;
import qnext.external.services.common.gui.skinsupport.SkinScreen;

/**
 * Implementation for the WizardFrame interface for the KWizard. 
 */
public class WizardAdapter implements WizardFrame {
	/**
	 * Wizard frame to show.
	 */
	private Wizard wizard;
	/**
	 * Panel shown in the wizard.
	 */
	private BaseWizardPanel pane;
	
	/**
	 * Wraps the given wizard.
	 */
	public WizardAdapter(Wizard wizard) {
		// A null wizard is rejected here, so the other methods can use wizard directly until
		// validate clears it.
		if(null != wizard) {
			this.wizard = wizard;
		} else {
			throw new IllegalArgumentException("The wizard cannot be null");
		}
	}
	/**
	 * Shows error.
	 * @see WizardFrame#setHeader(String)
	 */
	public void setHeader(String err) {
		wizard.setError(err);
	}
	/**
	 * @return 2 for a KWizard, otherwise 3.
	 */
	public int getButtonState() {
		return (wizard instanceof KWizard) ? 2 : 3;
	}
	/**
	 * Shows the message as the wizard status.
	 */
	public void setMessage(String msg) {
		wizard.setStatus(msg);
	}
	/**
	 * Shows the first panel of the configuration tree.
	 */
	public void refreshLayout() {
		// Go the starting point
		showTitle(pane.getConfigTree().getFirstPanel().getName());
	}
	/**
	 * Shows the given panel in the wizard.
	 */
	public void showTitle(String panel) {
		if(null != wizard) {
			// attachContainer must have run first, since pane is used here without a check.
			pane.goToPanel(panel);
			wizard.show();
		}
	}
	/**
	 * Hides the wizard.
	 */
	public void close() {
		wizard.hide();
	}
	/**
	 * Deactivates the panel and disposes the wizard asynchronously.
	 */
	public void validate() {
		// Cleanup is deferred through ComponentLayouts.invokeLater. Afterwards both fields are
		// null, and only showTitle checks for that. The null checks make a repeated validate do
		// nothing more.
		ComponentLayouts.invokeLater(new Runnable() {
			public void run() {
				if(null != pane) {
					pane.deactivate();
					pane = null;
				}
				if(null != wizard) {
					wizard.dispose();
					wizard = null;
				}
			}
		});
	}
	/**
	 * For a KWizard, state 7 uses the first default flag set. For other
	 * wizards state 7 is handled as state 4, and when the fourth flag is set
	 * the third control is enabled instead of the fourth.
	 */
	public void setButtonState(int state) {
		// A KWizard in state 7 takes the first default flag set. Any other state indexes
		// ENABLED_MATRIX directly, so it must lie within that table's range.
		if(7 == state && true == (wizard instanceof KWizard)) { 
			final boolean[] states = DEFAULT_FLAGS[0]; // KWizard
			wizard.setControlStates(states[0], states[1], states[2], states[3]);
		} else {
			if(7 == state) {
				state = 4;
			}
			boolean[] stateSet = ENABLED_MATRIX[state];
			// The third flag is ignored in this case; only the first two flags are kept as given.
			if(false == wizard instanceof KWizard && true == stateSet[3]) {
				wizard.setControlStates(stateSet[0], stateSet[1], true, false);
			} else {
				wizard.setControlStates(stateSet[0], stateSet[1], stateSet[2], stateSet[3]);
			}
		}
	}
	/**
	 * Sets the screen's content pane and the panel into the wizard.
	 */
	public void attachContainer(SkinScreen screen, BaseWizardPanel paneContainer) {
		wizard.setWizardPane(screen.getScreenName(), paneContainer);
		// pane is stored here, and showTitle, refreshLayout and validate rely on it.
		this.pane= paneContainer;
	}
	/**
	 * @see KWizard#getSkinFrame()
	 */
	public SkinFrame getFrame() {
		return wizard.getSkinFrame();
	}
	/** Do nothing with the configuration */
	public void setConfigTree(ConfigTreeModel configTree) {
		// Nothing
	}
	/** @see KWizard#getUserObject(String)*/
	public Object getProperty(String key) {
		return wizard.getUserObject(key);
	}
	/** @see KWizard#putUserObject(String, Object) */
	public void setProperty(String key, Object value) {
		wizard.putUserObject(key, value);
	}
}
