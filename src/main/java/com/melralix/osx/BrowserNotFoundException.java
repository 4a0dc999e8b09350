package com.melralix.osx;

/**
 * No browser canvas has the given native view.
 */
public class BrowserNotFoundException extends Exception {
	public BrowserNotFoundException() {
	}
}
