package com.melralix.dom;

/**
 * An element of a document.
 */
public interface IElement {
	public void setAttribute(String name, Object value, long flags);
}
