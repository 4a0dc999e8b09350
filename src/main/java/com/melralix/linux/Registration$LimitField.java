package com.melralix.linux;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

/*
 * Limits a field of the registration window to a number of characters, and moves the focus to the
 * next component once it is full.
 */
class Registration$LimitField extends KeyAdapter {
	protected Registration registration;
	protected int limit;
	protected Component next;

	Registration$LimitField(Registration registration, int limit, Component next) {
		this.registration = registration;
		this.limit = limit;
		this.next = next;
	}

	public void keyTyped(KeyEvent e) {
		JTextComponent field = (JTextComponent) e.getSource();
		if (field.getText().length() >= limit && field.getSelectedText() == null) {
			e.consume();
		}
	}

	public void keyReleased(KeyEvent e) {
		JTextComponent field = (JTextComponent) e.getSource();
		if (field.getText().length() >= limit && Character.isLetterOrDigit(e.getKeyChar())) {
			next.requestFocus();
		}
	}
}
