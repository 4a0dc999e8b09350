package qnext.external.services.lib.data.keys;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The property keys that a search over a resource tree matches on, in the order given.
 */
public final class PropertyPaths {

	private PropertyPaths() {
	}

	/** The keys as the conditions a resource tree query takes. */
	public static Enumeration of(List keys) {
		return Collections.enumeration(keys);
	}
}
