/*
 * Wizard page that holds one sample text field for a new chat zone. initialize registers the page
 * and loads the wizard's stored data into the field; processNext and processBack write the field
 * back first, so the text survives moving between pages.
 */
package qnext.external.services.chat;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import qnext.wizard.newzone.CreateWizard;

public class ChatWizardPane extends WizardPane {
	private InstanceTextField sampleField = null;
	private Wizard wizard;
	private CreateWizard createWizard;

	public ChatWizardPane(Wizard wizard, CreateWizard createWizard) {
		super(wizard);
		this.wizard = wizard;
		this.createWizard = createWizard;
	}

	public void initialize() {
		wizard.setWizardPane("PLCHTCLNT_WIZARD", this);
		wizard.setControlStates(true, true, true, false);
		// If no such component is found, the field stays null and the page runs without storing
		// data.
		sampleField = (InstanceTextField) wizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("PLCHTCLNT_WIZARD.sample"), InstanceTextField.class);
		if (sampleField != null) {
			sampleField.setText(createWizard.getData());
			sampleField.requestFocusInWindow(); // Put the focus into the text field for data entry
		}
	}

	public void processNext() {
		if (sampleField != null) createWizard.setData(sampleField.getText());
		createWizard.performNext();
	}

	public void processBack() {
		if (sampleField != null) createWizard.setData(sampleField.getText());
		createWizard.performBack();
	}

	public void parseAction(InstanceQuery query, String[] queryPort, int index) {
		// Acts only on the "sample" signal, matched without regard to case, and reads queryPort[2]
		// only when index is above 2.
		if (index > 2 && queryPort[2].equalsIgnoreCase("sample")) {				// "PLCHTCLNT_WIZARD.sample"
			// Simply print a string as a sample handler
			System.err.println("Custom handler via skin signal: sample");
		}
	}

}
