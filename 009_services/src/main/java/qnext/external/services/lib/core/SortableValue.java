package qnext.external.services.lib.core;

import qnext.external.services.lib.external.util.support.ValueElement;

/**
 * Represents minimal set of methods that required from any object that could
 * be sorted.
 */
public interface SortableValue extends ValueElement, Comparable, Configurable {
}
