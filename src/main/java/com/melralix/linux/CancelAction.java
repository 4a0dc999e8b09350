/*
 * Hides the Registration window it was given when its action fires; the window is hidden, not
 * disposed.
 */
package com.melralix.linux;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Closes the registration window.
 */
class CancelAction implements ActionListener {
	protected Registration registration;

	CancelAction(Registration registration) {
		this.registration = registration;
	}

	public void actionPerformed(ActionEvent e) {
		registration.setVisible(false);
	}
}
