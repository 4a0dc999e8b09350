package com.melralix.dom.osx;

import com.melralix.dom.IElement;
import com.melralix.dom.IRange;
import com.melralix.osx.ControlQueue;
import com.melralix.osx.GetDomDoc;
import com.melralix.osx.NativeBrowserCanvas;

/**
 *  This object replicates a DOM Range structure 
 *   toward which DOM controls can be pointed.
 *   The Pointer is pointing to a true DOM Range on the native side.
 */
public class Range implements IRange {

    private int Pointer;

    /**
    * Queue on which the DOM operations are scheduled.
    */
    protected ControlQueue controls;

    /**
     * Browser canvas that owns this range.
     */
    protected NativeBrowserCanvas browser;

    public Range(int pointer, NativeBrowserCanvas browser, ControlQueue controls)
    {
        this.Pointer = pointer;
        this.controls = controls;
        this.browser = browser;
    }

	/**
     * Sets the start of the range to the given offset within the element.
     */
	public void setStart(IElement parent, int offset) {

		GetDomDoc ctl = new GetDomDoc(
				false, browser, Pointer,
				10413, ((Element)parent).Pointer, offset);
		controls.schedule(ctl);
	}

	public void setStartBefore(IElement object) {

		GetDomDoc ctl = new GetDomDoc(
				false, browser, Pointer,
				10409, ((Element)object).Pointer);
		controls.schedule(ctl);
	}

	public void setStartAfter(IElement object) {

		GetDomDoc ctl = new GetDomDoc(
				false, browser, Pointer,
				10411, ((Element)object).Pointer);
		controls.schedule(ctl);
	}

	public void setEnd(IElement parent, int offset) {
		GetDomDoc ctl = new GetDomDoc(
				false, browser, Pointer,
				10414, ((Element)parent).Pointer, offset);
		controls.schedule(ctl);
	}

	public void setEndBefore(IElement object) {

		GetDomDoc ctl = new GetDomDoc(
				false, browser, Pointer,
				10412, ((Element)object).Pointer);
		controls.schedule(ctl);
	}

	public void setEndAfter(IElement object) {

		GetDomDoc ctl = new GetDomDoc(
				false, browser, Pointer,
				10410, ((Element)object).Pointer);
		controls.schedule(ctl);
	}

	public void collapse(boolean toStart) {

		GetDomDoc ctl = new GetDomDoc(
				false, browser, Pointer,
				10408, toStart);
		controls.schedule(ctl);
	}

	public void deleteContents() {

		GetDomDoc ctl = new GetDomDoc(
				false, browser, Pointer,
				10406);
		controls.schedule(ctl);
	}

	public void surroundContents(IElement newParent) {

		GetDomDoc ctl = new GetDomDoc(
				false, browser, Pointer,
				10407, ((Element)newParent).Pointer);
		controls.schedule(ctl);
	}

	public String toString() {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
			SyncThread, browser, Pointer,
			10401);
        controls.schedule(ctl);
        return (String) ctl.getResult();
	}

	public IElement getStartContainer() {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
			SyncThread, browser, Pointer,
			10404);
        controls.schedule(ctl);
        return (Element) ctl.getResult();
	}

	public IElement getEndContainer() {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
			SyncThread, browser, Pointer,
			10405);
        controls.schedule(ctl);
        return (Element) ctl.getResult();
	}

	public int getStartOffset() {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
			SyncThread, browser, Pointer,
			10402);
        controls.schedule(ctl);
        return ((Integer) ctl.getResult()).intValue();
	}

	public int getEndOffset() {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
			SyncThread, browser, Pointer,
			10403);
        controls.schedule(ctl);
        return ((Integer) ctl.getResult()).intValue();
	}

	public IElement getCommonAncestorContainer() {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
			SyncThread, browser, Pointer,
			10415);
        controls.schedule(ctl);
        return (Element) ctl.getResult();
	}

  private static String decodeString(String s) {
    final char[] buf = s.toCharArray();
    final int len = buf.length;
    for (int i=0;i<len;i++) {
        buf[i] = (char) (buf[i] ^ "=X><;".charAt(i % 5));
    }
    return new String(buf);
  }

}
