package com.melralix.dom.windows;

import com.melralix.dom.IElement;
import com.melralix.dom.IElementCollection;
import com.melralix.windows.BrowserFactory;

/**
 * <h3>About Element Collection:</h3> An ElementCollection contains a list of
 * IElements, as returned by the get methods of Document or Element such as
 * getAnchors(), getForms() or getChildElements().
 */
public final class ElementCollection implements IElementCollection {

	/** Pointer to the underlying DOM object */
	private int Pointer = 0;

	private int groupID = 0;

	/**
	 * Constructor not meant to be called by the user
	 * 
	 * @param Pointer
	 *            to the underlying DOM object
	 */
	protected ElementCollection(int Pointer, int groupID) {
		this.Pointer = Pointer;

		this.groupID = groupID;
	}

	/**
	 * Default constructor.
	 */
	public ElementCollection() {
	}

	/**
	 * Returns the element at the given zero-based position in the collection.
	 * 
	 * @param idnum
	 *            the position of the item in the collection.
	 */
	public native IElement item(int idnum);

	/**
	 * @see com.melralix.dom.IElementCollection#length()
	 */
	public native int length();

	/**
	 * @see com.melralix.dom.IElementCollection#tags(java.lang.String)
	 */
	public native IElementCollection tags(String tagName);

	public String toString() {
		return new String(decodeString(""));
	}

	/**
	 * Releases the native pointer, if one is held.
	 */
	protected void finalize() throws Throwable {
		if (Pointer != 0)
			releasePointer();

		super.finalize();

	}// end finalize()

	/**
	 * Releases the native pointer. The implementation is platform specific.
	 */
	public native void releasePointer();
	
	static {
		BrowserFactory.loadWRLibrary();
	}

	private static String decodeString(String in) {
		char[] data = in.toCharArray();
		char[] keys = { ']', 'Y', 'B', 'b', 'K' };
		for (int i = 0, x = data.length; i < x; i++)
			data[i] = (char) (data[i] ^ keys[i % keys.length]);
		return new String(data);
	}

}// end class
