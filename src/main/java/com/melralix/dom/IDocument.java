package com.melralix.dom;

/**
 * The document loaded in a browser.
 */
public interface IDocument {
	public IElement createElement(String tagName);

	public IRange getSelectionAsRange();
}
