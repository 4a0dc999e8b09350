package com.melralix.dom;

/**
 * A range of a document, such as the selection.
 */
public interface IRange {
	public void surroundContents(IElement element);
}
