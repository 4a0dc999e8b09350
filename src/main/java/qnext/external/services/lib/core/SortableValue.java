package qnext.external.services.lib.core;

import java.util.Map;

import org.w3c.dom.Element;

import qnext.external.services.lib.external.util.support.ValueElement;

/**
 * Represents minimal set of methods that required from any object that could
 * be sorted.
 * <p>
 * A value compares itself either with any object or with other sortable values; each class gives
 * one of the two and the other goes to it. A value that keeps no settings (a table cell) reads and
 * writes none.
 */
public interface SortableValue extends ValueElement, Comparable, Configurable {

	default int compareTo(Object other) {
		return compareTo((SortableValue) other);
	}

	default int compareTo(SortableValue other) {
		return compareTo((Object) other);
	}

	default void loadFromElement(Element configElement) {
	}

	default void saveToElement(Element configElement) {
	}

	default void configure(Map settings) {
	}
}
