/*
 * Wraps an array of linux DOM elements as an IElementCollection.
 */
package com.melralix.dom.linux;

import com.melralix.dom.IElementCollection;

/**
 * The elements a document query returned.
 */
public final class ElementCollection implements IElementCollection {
	protected Element[] elements;

	public ElementCollection(Element[] elements) {
		// A null array becomes an empty one, so elements is never null after construction.
		this.elements = elements == null ? new Element[0] : elements;
	}
}
