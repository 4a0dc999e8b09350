package com.melralix.dom.linux;

import com.melralix.dom.IElement;
import com.melralix.dom.IRange;
import com.melralix.linux.ControlQueue;
import com.melralix.linux.GetDomDoc;
import com.melralix.linux.MozillaBrowserCanvas;

/**
 * A range of a page (such as the selection); its operations run on the native range through the
 * control queue.
 */
public final class Range implements IRange {
	private int Pointer;
	protected ControlQueue controls;
	protected MozillaBrowserCanvas browser;

	public Range(int pointer, MozillaBrowserCanvas browser, ControlQueue controls) {
		this.Pointer = pointer;
		this.browser = browser;
		this.controls = controls;
	}

	public void surroundContents(IElement element) {
		controls.schedule(new GetDomDoc(browser, Pointer, GetDomDoc.SURROUND_RANGE_CONTENTS,
				new Integer(((Element) element).getPointer())));
	}
}
