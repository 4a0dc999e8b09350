package com.melralix.event;

import java.util.EventObject;

/**
 * A change of the status text that a page's script sets.
 */
public class JavascriptEvent extends EventObject {
	protected String status;

	public JavascriptEvent(Object source, String status) {
		super(source);
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
