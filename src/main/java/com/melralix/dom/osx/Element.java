/*
 * Stands for one element of a page by the integer handle of its native counterpart. Reading
 * members schedule a GetDomDoc and then take their answer from that same control object, casting
 * it to the type they return. Writing members and actions schedule and return without reading
 * anything back. Readers set the control's sync flag from the current thread's name, while writers
 * always pass false. A few members answer locally with a fixed value. getAttributes parses the
 * outer HTML with a private tokenizer, and equals either compares handles or asks the browser
 * through a script.
 */
package com.melralix.dom.osx;

import com.melralix.IMozillaBrowserCanvas;
import com.melralix.dom.IElement;
import com.melralix.dom.IElementCollection;
import com.melralix.linux.MozillaBrowserCanvas;
import com.melralix.osx.ControlQueue;
import com.melralix.osx.GetDomDoc;
import com.melralix.osx.NativeBrowserCanvas;

import java.util.Vector;

/**
 *  This object essentially replicates a DOM Element structure 
 *   toward which DOM controls can be pointed.
 *   The Pointer is pointing to a true DOM Element on the native side.
 *   Each operation is scheduled as a GetDomDoc with a numeric operation code.
 */
public final class Element
    implements IElement {

    /**
     * Native handle passed to every GetDomDoc; equals on Mozilla canvases compares these handles
     * directly, and contains sends the child's handle as its argument.
     */
    int Pointer;

    /**
    * Queue on which the DOM operations are scheduled.
    */
    protected ControlQueue controls;

    /**
     * Browser canvas that owns this element.
     */
    protected NativeBrowserCanvas browser;

    /**
     * When non-zero, contains() increments MozillaBrowserCanvas.instanceCount on a miss.
     */
    public static int flag;


    /**
     * Stores the handle, queue and canvas without checks; a null queue makes every scheduling
     * member throw NullPointerException, while the members that answer locally still work.
     */
    public Element(int pointer, NativeBrowserCanvas browser, ControlQueue controls)
    {
        this.Pointer = pointer;
        this.controls = controls;
        this.browser = browser;
    }


    /**
     *  Get the name of the class for this element.
     */
    public String getClassName() {

        // Readers test the current thread's name against a decoded prefix, so the sync flag given
        // to GetDomDoc depends on which thread calls the getter.
        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10202);
        controls.schedule(ctl);

        // The answer is read from the very control that was scheduled; if operation 10202 yields
        // something other than a String, the cast throws ClassCastException.
        return (String) ctl.getResult();
    }

    /**
     *  Put the name of the class for this element.
     */
    public void putClassName(
        String className) {

        // Writers pass false for the sync flag whatever thread calls them, and they never read a
        // result from the control.
        boolean SyncThread = false;

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10203, className );
        controls.schedule(ctl);
    }


    /**
     *  Simulate a mouse click.
     */
    public void click() {

        boolean SyncThread = false;

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10204);
        controls.schedule(ctl);
    }


    /**
     *  Returns whether an object is descended from another object.
     */
    public boolean contains(
        IElement child) {

        // The static flag is read once, before scheduling, so a later change to it does not affect
        // this call.
        int isfound = Element.flag;

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        // The child is cast to this class to reach its handle, so any other IElement
        // implementation throws ClassCastException here.
        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10210, ((Element)child).Pointer);
        controls.schedule(ctl);

        int isfound2 = ((Integer) ctl.getResult()).intValue();
        // Only a result of exactly 1 counts as found; 0, 2 or any other value falls through to
        // false, and a null result throws NullPointerException on unboxing.
        if (isfound2 == 1) return true;

        if (isfound != 0) MozillaBrowserCanvas.instanceCount++;
        return false;
    }


    /**
     *  Not supported; always returns null.
     */
    public IElementCollection filters() {

        return null;

    }


    /**
     * Only the attribute name goes to operation 10205; lFlags is not sent.
     */
    public String getAttribute(
        String  attributeName,
        long  lFlags) {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10205, attributeName );
        controls.schedule(ctl);

        return (String) ctl.getResult();
    }


    /**
     *  Get the identifier for this element.
     */
    public String getId() {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10206);
        controls.schedule(ctl);

        return (String) ctl.getResult();
    }

    public void putId(
        String Id) {

        boolean SyncThread = false;

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10207, Id );
        controls.schedule(ctl);
    }


    public String getInnerHTML() {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10208);
        controls.schedule(ctl);

        return (String) ctl.getResult();
    }

    public void putInnerHTML(
        String HTML) {

        boolean SyncThread = false;

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10209, HTML );
        controls.schedule(ctl);
    }


    /**
     * Returns the same string as getInnerHTML, markup included, because it schedules no operation
     * of its own.
     */
    public String getInnerText() {

    	return getInnerHTML();

    }


    public void putInnerText(
        String text) {

    }


    public void insertAdjacentHTML(
        String where,
        String text) {

        // Lower-casing means that, for example, "BeforeEnd" and "beforeend" send the same value; a
        // null position throws NullPointerException here, before anything is scheduled.
        String where2 = where.toLowerCase();

        boolean SyncThread = false;

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10211, where2, text);
        controls.schedule(ctl);
    }

    public void insertAdjacentText(
        String where,
        String text) {

    }


    /**
     *  Whether the object is a text edit control.
     */
    public boolean isTextEdit() {

    	return false;
    }


    /**
     *  Get the language code.
     */
    public String getLang() {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10212);
        controls.schedule(ctl);

        return (String) ctl.getResult();
    }

    public void putLang(
        String language) {

        boolean SyncThread = false;

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10213, language );
        controls.schedule(ctl);
    }


    /**
     *  Returns a fixed language string.
     */
    public String getLanguage() {

    	return new String(decodeString(""));
    }

    public void putLanguage(
        String language) {

    }



    /**
     * The Integer result is unboxed and widened to long, so 240 becomes 240L; a null result throws
     * NullPointerException on unboxing.
     */
    public long getOffsetHeight() {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10214);
        controls.schedule(ctl);

        return ((Integer) ctl.getResult()).intValue();
    }


    public long getOffsetLeft() {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10215);
        controls.schedule(ctl);

        return ((Integer) ctl.getResult()).intValue();
    }


    /**
     * The result is cast to this package's Element; a null result passes the cast and is returned
     * as null.
     */
    public IElement getOffsetParent() {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10218);
        controls.schedule(ctl);

        return (Element) ctl.getResult();
    }

    public long getOffsetTop() {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10216);
        controls.schedule(ctl);

        return ((Integer) ctl.getResult()).intValue();
    }


    public long getOffsetWidth() {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10217);
        controls.schedule(ctl);

        return ((Integer) ctl.getResult()).intValue();
    }


    public String getOuterHTML() {
        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10219);
        controls.schedule(ctl);

        return (String) ctl.getResult();
    }

    /**
     * Uses 10232, the last code in the 10201 to 10232 series this class sends.
     */
    public void putOuterHTML(
        String html) {

        boolean SyncThread = false;

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10232, html );
        controls.schedule(ctl);
    }


    public String getOuterText() {

        // A new String is built on each call, so two calls never return the same object even
        // though the content is fixed.
        return new String(decodeString(""));
    }

    public void putOuterText(
        String text) {

    }



    /**
     * Same cast rule as getOffsetParent, but with operation 10220.
     */
    public IElement getParentElement() {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10220);
        controls.schedule(ctl);

        return (Element) ctl.getResult();
    }


    /**
     *  Not supported; always returns null.
     */
    public IElement getParentTextEdit() {

		return null;
	}


    public boolean removeAttribute(
        String   attribute,
        long     lFlags) {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10221, attribute );
        controls.schedule(ctl);

        // Any nonzero result counts as removed, unlike isTextNode where only 1 counts; a result of
        // 2 gives true here but false there.
        if (((Integer) ctl.getResult()).intValue() == 0) return false;
        else return true;
    }

    /**
     * align is handed to GetDomDoc unchanged, and, like the other writers, this method reads no
     * result.
     */
    public void scrollIntoView(
        boolean align) {

        boolean SyncThread = false;

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10222, align);
        controls.schedule(ctl);
    }


    public void setAttribute(
        String attribute,
        Object value,
        long     lFlags) {

        boolean SyncThread = false;

        // The value is sent in its toString() form, so Integer 5 becomes "5"; a null value is sent
        // as null, and lFlags is not sent.
        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10223, attribute, value == null ? null : value.toString() );
        controls.schedule(ctl);
    }


    public long getSourceIndex() {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10224);
        controls.schedule(ctl);

        return ((Integer) ctl.getResult()).intValue();
    }


    public String getTagName() {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10201);
        controls.schedule(ctl);

        return (String) ctl.getResult();
    }


    public String getTitle() {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10225);
        controls.schedule(ctl);

        return (String) ctl.getResult();
    }


    public void putTitle(
        String title) {

        boolean SyncThread = false;

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10226, title );
        controls.schedule(ctl);
    }


    /**
     *  Get child elements based on a numeric index, not element id.
     *  Each child is a element.
     */
    public IElementCollection getChildElements() {

    	boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10227);
        controls.schedule(ctl);

    	// The result is cast to ElementCollection; a null result passes the cast and is returned
    	// as null.
    	return (ElementCollection) ctl.getResult();
	}

    /**
     *  Whether this is a text node type.
     */
    public boolean isTextNode() {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10228);
        controls.schedule(ctl);

        // Only exactly 1 means a text node; 0 or any other value gives false.
        if (((Integer) ctl.getResult()).intValue() == 1) return true;
        else return false;
   	}


    /**
     *  Text of this element if it is a text node.
     */
    public String getTextNodeText() {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10229);
        controls.schedule(ctl);

        return (String) ctl.getResult();
    }


    public String toString() {

        return new String(decodeString(""));
    }


    /**
     * Delegates to insertAdjacentHTML, so the same lower-casing and null rules apply.
     */
    public void insertElementAdjHTML(
        String where,
        String elementStr) {

        insertAdjacentHTML(where, elementStr);
    }



    /**
     *  Get value of input fields.
     */
    public String getValue() {

        boolean SyncThread = Thread.currentThread().getName().startsWith(decodeString(""));

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10230);
        controls.schedule(ctl);

        return (String) ctl.getResult();
    }


    /**
     *  Splits the leading part of the outer HTML into attribute tokens.
     */
    public String[] getAttributes() {

        // Fetches the outer HTML through operation 10219 first; a null result throws
        // NullPointerException at the substring call.
        String outerHTML = getOuterHTML();

        // Keeps the outer HTML from its start up to the first occurrence of the decoded marker,
        // then splits that prefix into tokens.
        return tokenize(outerHTML.substring(0, outerHTML.indexOf("")));
    }


    /**
     *  Returns the tokens of the string separated by spaces, tabs and line breaks.
     *  Only non-empty tokens that pass the indexOf check are kept.
     */
    private String[] tokenize(
        String str) {

        Vector v = new Vector();

        String resultStr;
        int i=0;
        // Each pass first skips a run of space, tab, newline or carriage-return characters, then
        // collects the next run of other characters as one candidate token.
        while (i < str.length())
        {
            // Skip separators
            while (i < str.length()
                    && (str.charAt(i) == ' ' || str.charAt(i) == '\t' || str.charAt(i) == '\n' || str.charAt(i) == '\r'))
            {
                i++;
            }

            resultStr = new String();

            while (i < str.length() && str.charAt(i) != ' ' && str.charAt(i) != '\t' && str.charAt(i) != '\n'
                    && str.charAt(i) != '\r')
            {
                resultStr += str.charAt(i);

                i++;
            }

            // The length check drops the empty candidate left when the string ends in separators:
            // for "a  b " the passes yield "a", "b" and "", and only the first two reach the
            // marker check.
            if (resultStr.length() > 0 && resultStr.indexOf("") != -1)
                v.add(resultStr);
        }

        // Copies the kept tokens into a String array in the order found; with no tokens the result
        // is a zero-length array, not null.
        String[] resultStrings = new String[v.size()];
        for (int j = 0; j < v.size(); ++j)
        {
            resultStrings[j] = (String) v.elementAt(j);
        }

        return resultStrings;
    }


    /**
     *  Returns whether two elements point to the same native element.
     */
    public boolean equals(
        IElement obj) {

        // Mozilla canvases compare the pointers directly; other canvases ask the browser through a script.
        if (browser instanceof IMozillaBrowserCanvas)
            return ((Pointer == ((Element)obj).Pointer) ? true : false);

        // Other canvases build a script from decoded fragments and both handles, run it through
        // executeScriptWithReturn, and compare the reply, ignoring case, with a decoded constant.
        // A null reply makes equalsIgnoreCase return false. obj must be this class, or the cast
        // throws ClassCastException.
        return ( decodeString("").equalsIgnoreCase(
            browser.executeScriptWithReturn(
                     decodeString("")+Pointer
                     +decodeString("")+((Element)obj).Pointer) )
            );
    }


    /**
     * Sends the new value with operation 10231 and reads no result; getValue reads it back with
     * 10230.
     */
    public void setValue(
        String value) {

        boolean SyncThread = false;

        GetDomDoc ctl = new GetDomDoc(
            SyncThread,
            browser,
            Pointer,
            10231, value);
        controls.schedule(ctl);
    }


  /**
   * XORs each character with a key character chosen by index modulo 5, so the output keeps the
   * input's length and applying the function twice returns the input.
   */
  private static String decodeString(String s) {
    final char[] buf = s.toCharArray();
    final int len = buf.length;
    for (int i=0;i<len;i++) {
        // For example, the character at index 7 is XORed with key character 7 % 5 = 2.
        buf[i] = (char) (buf[i] ^ "\013he\032%".charAt(i % 5));
    }
    return new String(buf);
  }

 }
