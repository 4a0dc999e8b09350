/*
 * Adapts a skin Wizard to the WizardHost interface. Status, errors, user objects and the frame are
 * passed straight to the wizard, while attach installs the step pane that showPanel and
 * showCurrentPanel then drive, so attach must come before those calls. Button flags are looked up
 * in tables by state index, and dispose defers tearing down the pane and the wizard through
 * SkinUtils.invokeLater.
 */
package qnext.external.services.common.gui.wizard2;

import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.Wizard;

import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.common.gui.tree.PanelTreeModel;
import qnext.external.services.common.gui.wizard.WizardHost;
import qnext.external.services.common.gui.wizard.WizardStepPane;

public class SkinWizardAdapter implements WizardHost {
	private Wizard wizard;
    private WizardStepPane container;
    /**
     * Holds the last value given to setButtonStates, which getState returns unchanged even when a
     * state of 7 is remapped to 4.
     */
    private int state = STATE_NONE;

    public SkinWizardAdapter(final Wizard wizard) {
        super();
        if (null != wizard) {
            this.wizard = wizard;
        } else {
            throw new IllegalArgumentException("The wizard cannot be null");
        }
    }

	@Override
	public void showError(String error) {
		this.wizard.setError(error);
	}

	@Override
	public int getLayoutKind() {
		return (this.wizard instanceof SkinWizard) ? 2 : 3;
	}

	@Override
	public void showStatus(String info) {
		this.wizard.setStatus(info);
	}

	@Override
	public void showCurrentPanel() {
		// Always opens at the tree model's first panel, whatever step was shown before.
		this.showPanel(this.container.getTreeModel().getFirstPanel().getName());        
    }

    @Override
    public void showPanel(final String name) {
        if (null != this.wizard) {
            // The step pane is moved to the named page before the wizard is shown. The null check
            // covers only the wizard, which dispose clears.
            this.container.canMoveTo(name);
            this.wizard.show();
        }
    }

	@Override
	public void hide() {
		this.wizard.hide();
	}

	@Override
	public void dispose() {
		SkinUtils.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Each field is cleared after use, so a later dispose finds both fields null and
				// does nothing more.
				if (null != SkinWizardAdapter.this.container) {
					SkinWizardAdapter.this.container.deactivate();
		            SkinWizardAdapter.this.container = null;
		        }
		        if (null != SkinWizardAdapter.this.wizard) {
		            SkinWizardAdapter.this.wizard.dispose();
		            SkinWizardAdapter.this.wizard = null;
		        }
			}
		});
	}

	@Override
	public int getState() {
		return this.state;
	}

	@Override
	public void setButtonStates(int state) {
		this.state = state;
		// For a SkinWizard, state 7 uses the first row of wizardButtonStates. For any other
		// wizard, state 7 falls back to row 4 of buttonStates.
		if (7 == state && true == this.wizard instanceof SkinWizard) {
            final boolean[] states = wizardButtonStates[0];
            this.wizard.setControlStates(states[0], states[1], states[2], states[3]);
        } else {
            if (7 == state) {
                state = 4;
            }
            final boolean[] states = buttonStates[state];
            // For a wizard that is not a SkinWizard, when the fourth flag is set, the third flag
            // is sent as true and the fourth as false.
            if (false == this.wizard instanceof SkinWizard && true == states[3]) {
                this.wizard.setControlStates(states[0], states[1], true, false);
            } else {
            	this.wizard.setControlStates(states[0], states[1], states[2], states[3]);
            }
        }
	}

	@Override
	public void attach(SkinComponentBase wrapper, WizardStepPane container) {
		this.wizard.setWizardPane(wrapper.getDescription(), container);
        this.container = container;
	}

	@Override
	public SkinFrame getSkinFrame() {
		return this.wizard.getSkinFrame();
	}

	@Override
	public void setTreeModel(PanelTreeModel treeModel) {
		// The tree model is ignored here; showCurrentPanel reads its model from the attached
		// container instead.
		return;
	}

	@Override
	public Object getUserObject(String name) {
		return this.wizard.getUserObject(name);
	}

	@Override
	public void putUserObject(String name, Object value) {
		this.wizard.putUserObject(name, value);
	}

}
