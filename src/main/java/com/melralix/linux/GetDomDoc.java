/*
 * Runs on the control queue thread: one native DOM call, picked by operation, on the native object
 * at pointer. Native pointers that come back are wrapped in Element, Range or Document objects
 * tied to the canvas and its controls. Collections become arrays. A zero pointer skips the native
 * call.
 */
package com.melralix.linux;

import com.melralix.dom.linux.Document;
import com.melralix.dom.linux.Element;
import com.melralix.dom.linux.Range;

/*
 * Class - GetDomDoc
 * 	Runs one DOM operation, given by its code, on a native document (codes 0 to 45), element (46)
 * 	or range (47), and hands back its result: a String, an Element, an Element[], a Range, a
 * 	Document[] or an Integer.
 */
public class GetDomDoc extends ResultTask {
	/**
	 * The switch matches these two codes by their literal values 46 and 47; for them pointer is an
	 * element or a range instead of a document.
	 */
	public static final int SET_ELEMENT_ATTRIBUTE = 46;
	public static final int SURROUND_RANGE_CONTENTS = 47;

	/**
	 * Native document, element or range, by operation; 0 stands for none.
	 */
	protected int pointer;
	protected int operation;
	/**
	 * Arguments by position for the chosen operation: Strings for text, Longs for coordinates, a
	 * Boolean at index 1 for code 45 and an Integer at index 0 for code 47. A wrong type throws
	 * ClassCastException, and too few arguments throw ArrayIndexOutOfBoundsException.
	 */
	protected Object[] args;

	public GetDomDoc(MozillaBrowserCanvas canvas, int pointer, int operation, Object... args) {
		super(canvas);
		this.pointer = pointer;
		this.operation = operation;
		this.args = args;
	}

	/**
	 * Always returns false, so the queue runs this task once.
	 */
	public boolean task(TaskContext tc) {
		// Without a native object there is nothing to call, so the result is set to null and the
		// task ends.
		if (pointer == 0) {
			setResult(null);
			return false;
		}
		// A code with no case here, such as 25 or any above 47, makes no native call.
		switch (operation) {
		case 0:
			setResult(NativeMozillaLibrary.getBGColor(pointer));
			break;
		case 1:
			setResult(NativeMozillaLibrary.getAlinkColor(pointer));
			break;
		case 2:
			setResult(NativeMozillaLibrary.getCharSet(pointer));
			break;
		case 3:
			setResult(NativeMozillaLibrary.getCookie(pointer));
			break;
		case 4:
			setResult(NativeMozillaLibrary.getDomain(pointer));
			break;
		case 5:
			setResult(NativeMozillaLibrary.getFgColour(pointer));
			break;
		case 6:
			setResult(NativeMozillaLibrary.getFileModifiedDate(pointer));
			break;
		case 7:
			setResult(NativeMozillaLibrary.getLinkColour(pointer));
			break;
		case 8:
			setResult(elements(NativeMozillaLibrary.getAll(pointer)));
			break;
		case 9:
			NativeMozillaLibrary.putBgColor(pointer, string(0));
			break;
		case 10:
			setResult(element(NativeMozillaLibrary.getActiveElement(pointer)));
			break;
		case 11:
			setResult(elements(NativeMozillaLibrary.getAnchors(pointer)));
			break;
		case 12:
			setResult(element(NativeMozillaLibrary.getBody(pointer)));
			break;
		case 13:
			NativeMozillaLibrary.putAlinkColor(pointer, string(0));
			break;
		case 14:
			setResult(elements(NativeMozillaLibrary.getApplets(pointer)));
			break;
		case 15:
			setResult(NativeMozillaLibrary.getDocTitle(pointer));
			break;
		case 16:
			NativeMozillaLibrary.putCookie(pointer, string(0));
			break;
		case 17:
			setResult(element(NativeMozillaLibrary.createElement(pointer, string(0))));
			break;
		case 18:
			setResult(elements(NativeMozillaLibrary.getEmbeds(pointer)));
			break;
		case 19:
			NativeMozillaLibrary.docWrite(pointer, string(0));
			break;
		case 20:
			NativeMozillaLibrary.docWriteln(pointer, string(0));
			break;
		case 21:
			NativeMozillaLibrary.docOpen(pointer);
			break;
		case 22:
			NativeMozillaLibrary.docClose(pointer);
			break;
		case 23:
			NativeMozillaLibrary.putFgColour(pointer, string(0));
			break;
		case 24:
			setResult(NativeMozillaLibrary.getReferrer(pointer));
			break;
		case 26:
			// The canvas's own native pointer goes with the document, and args 0 and 1 give x and
			// y as longs.
			setResult(element(NativeMozillaLibrary.getElementFromPoint(pointer, canvas.getNativePointer(), number(0), number(1))));
			break;
		case 27:
			setResult(elements(NativeMozillaLibrary.getForms(pointer)));
			break;
		case 28:
			setResult(elements(NativeMozillaLibrary.getFrames(pointer)));
			break;
		case 29:
			setResult(elements(NativeMozillaLibrary.getImages(pointer)));
			break;
		case 30:
			NativeMozillaLibrary.putLinkColour(pointer, string(0));
			break;
		case 31:
			setResult(elements(NativeMozillaLibrary.getLinks(pointer)));
			break;
		case 32:
			setResult(NativeMozillaLibrary.getVLinkColour(pointer));
			break;
		case 33:
			NativeMozillaLibrary.putVLinkColour(pointer, string(0));
			break;
		case 34:
			setResult(NativeMozillaLibrary.getDocURL(pointer));
			break;
		case 35:
			NativeMozillaLibrary.putDocTitle(pointer, string(0));
			break;
		case 36:
			setResult(NativeMozillaLibrary.getDocSelectedText(pointer, canvas.getNativePointer()));
			break;
		case 37:
			setResult(range(NativeMozillaLibrary.createRange(pointer)));
			break;
		case 38:
			setResult(range(NativeMozillaLibrary.getSelectionAsRange(pointer, canvas.getNativePointer())));
			break;
		case 39:
			setResult(element(NativeMozillaLibrary.getElementById(pointer, string(0))));
			break;
		case 40:
			setResult(documents(NativeMozillaLibrary.getChildFrames(pointer)));
			break;
		case 41:
			NativeMozillaLibrary.addScrollBarListener(pointer, canvas.getNativePointer());
			break;
		case 42:
			NativeMozillaLibrary.documentScrollTo(pointer, number(0), number(1));
			break;
		case 43:
			setResult(NativeMozillaLibrary.getPageSource(canvas.getNativePointer(), pointer));
			break;
		case 44:
			NativeMozillaLibrary.deleteSelectedText(pointer);
			break;
		case 45:
			// Takes a command String at 0, a Boolean at 1 and a String at 2; the native boolean is
			// stored as Integer 1 for true and 0 for false.
			setResult(new Integer(NativeMozillaLibrary.execCommand(pointer, string(0), ((Boolean) args[1]).booleanValue(), string(2)) ? 1 : 0));
			break;
		case 46:
			// String.valueOf accepts any object at index 1, so a number such as 5 is passed as "5"
			// and null is passed as "null".
			NativeMozillaLibrary.setElementAttribute(pointer, string(0), String.valueOf(args[1]));
			break;
		case 47:
			NativeMozillaLibrary.surroundRangeContents(pointer, ((Integer) args[0]).intValue());
			break;
		}
		setResult(null); // operations without a result
		return false;
	}

	private String string(int index) {
		return (String) args[index];
	}

	/**
	 * Unboxes a Long; an Integer in args throws ClassCastException instead of widening.
	 */
	private long number(int index) {
		return ((Long) args[index]).longValue();
	}

	/**
	 * A zero pointer gives null instead of a wrapper.
	 */
	private Element element(int elementPointer) {
		return elementPointer == 0 ? null : new Element(elementPointer, canvas, canvas.controls);
	}

	/**
	 * Example: a non-zero collection of length 3 gives a three-slot array, item i read by index;
	 * slots stay null where an item pointer is 0. A zero collection gives an empty array, not
	 * null.
	 */
	private Element[] elements(int collection) {
		int length = collection == 0 ? 0 : NativeMozillaLibrary.getElementCollectionLength(collection);
		Element[] elements = new Element[length];
		for (int i = 0; i < length; i++) {
			elements[i] = element(NativeMozillaLibrary.getElementCollectionItem(collection, i));
		}
		return elements;
	}

	private Range range(int rangePointer) {
		return rangePointer == 0 ? null : new Range(rangePointer, canvas, canvas.controls);
	}

	/**
	 * A null frame array gives an empty array. Document takes controls before canvas, the reverse
	 * of the order used for Element and Range.
	 */
	private Document[] documents(int[] frames) {
		int length = frames == null ? 0 : frames.length;
		Document[] documents = new Document[length];
		for (int i = 0; i < length; i++) {
			documents[i] = new Document(frames[i], canvas.controls, canvas);
		}
		return documents;
	}
}
