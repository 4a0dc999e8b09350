/*
 * Supplies resource uids: the root uid, an empty one, or one read from an XML element or a map.
 */
package qnext.external.services.lib.data.resource;

import java.util.Map;

import org.w3c.dom.Element;

import qnext.external.services.lib.core.SortableValue;

public interface ResourceSource {
    SortableValue root();
    SortableValue newEmpty();
    SortableValue fromElement(Element node) throws IllegalArgumentException;
    SortableValue fromMap(Map data) throws IllegalArgumentException;
}
