/*
 * Receives changes of a page's form controls, each as a DOMEvent carrying the element;
 * DOMManager's functors call these.
 */
package com.melralix.event;

import java.util.EventListener;

public interface DOMListener extends EventListener {
	public void onCheckBoxChecked(DOMEvent e);

	public void onCheckBoxUnchecked(DOMEvent e);

	public void onRadioSelected(DOMEvent e);

	public void onInputTextChanged(DOMEvent e);

	public void onButtonClicked(DOMEvent e);
}
