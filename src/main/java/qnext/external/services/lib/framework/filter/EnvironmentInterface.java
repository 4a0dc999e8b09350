package qnext.external.services.lib.framework.filter;

/**
 * The objects that the filters of one graph share, found by their class.
 */
public interface EnvironmentInterface {

	Object findByClass(Class objectClass);

	void putByClass(Object obj);

	/** The object of the class, made and put in when there is none yet. */
	default Object createInstance(Class objectClass)
	{
		Object object = findByClass(objectClass);
		if (null == object)
		{
			try
			{
				object = objectClass.newInstance();
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
			putByClass(object);
		}
		return object;
	}

	/** The photo service's name for findByClass. */
	default Object lookup(Class objectClass)
	{
		return findByClass(objectClass);
	}
}
