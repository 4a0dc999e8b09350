package com.melralix.linux;

/**
 * No browser canvas has the given native pointer.
 */
public class BrowserNotFoundException extends RuntimeException {
	public BrowserNotFoundException() {
	}
}
