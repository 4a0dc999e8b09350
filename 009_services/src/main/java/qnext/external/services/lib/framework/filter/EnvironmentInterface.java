package qnext.external.services.lib.framework.filter;

/**
 * The objects that the filters of one graph share, found by their class.
 */
public interface EnvironmentInterface {

	Object findByClass(Class objectClass);

	void putByClass(Object obj);

	/** The photo service's name for findByClass. */
	default Object lookup(Class objectClass)
	{
		return findByClass(objectClass);
	}
}
