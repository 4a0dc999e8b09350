package com.melralix.dom.osx;

import com.melralix.dom.IElement;
import com.melralix.dom.IElementCollection;

import java.util.Vector;

/**
 *  Collection of Elements, usually children
 *
 */
public final class ElementCollection
    implements IElementCollection {

    /**
     *  All traversals of this collection are based on this other collection.
     */
    Element[] elements;


	public ElementCollection(Element[] objs)
	{
		elements = objs;
	}


	/**
	 *	get element collection item based on a numeric index
     */
	public IElement item(
		int index)
	{
		return (IElement) elements[index];
	}


	/**
	 *  Number of elements in the collection.
	 */
	public int length()
	{
		return elements.length;
	}


	/**
     *  Get collection of the elements whose tag name equals the given tag.
     */
	public IElementCollection tags(
        String tag)
	{

		Vector v = new Vector();
		for(int i=0; i < length(); i++)
		{
			if (this.elements[i].getTagName().compareTo(tag) == 0)
				v.add(this.elements[i]);			
		}
		
		Element[] aryElements = new Element[v.size()];
		for(int i=0; i < v.size(); i++)
		{
			aryElements[i] = (Element) v.elementAt(i);
		}			
		
		
		return (IElementCollection) new ElementCollection(aryElements);
	}

	public String toString() {
		return new String(decodeString(""));
	}

  private static String decodeString(String s) {
    final char[] buf = s.toCharArray();
    final int len = buf.length;
    for (int i=0;i<len;i++) {
        buf[i] = (char) (buf[i] ^ "R)O.P".charAt(i % 5));
    }
    return new String(buf);
  }

}
