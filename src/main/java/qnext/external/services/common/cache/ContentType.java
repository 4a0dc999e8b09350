package qnext.external.services.common.cache;

/**
 * What names an asset in a service's disk cache.
 */
public interface ContentType extends Comparable {

	/** The name the asset is cached under. */
	default String getName() {
		return toString();
	}
}
