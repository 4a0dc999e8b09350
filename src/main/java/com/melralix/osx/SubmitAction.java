package com.melralix.osx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the name and key of the registration window, and closes it.
 */
class SubmitAction implements ActionListener {
	protected Registration registration;

	SubmitAction(Registration registration) {
		this.registration = registration;
	}

	public void actionPerformed(ActionEvent e) {
		registration.applyRegistration();
		registration.setVisible(false);
	}
}
