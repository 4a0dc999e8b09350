package qnext.external.services.lib.framework.filter;

/**
 * The photo service's name for a graph's FilterListener: attach connects an object to the graph,
 * bind names the accessors an object is connected through, detach disconnects it. As the graph's
 * listener it takes the listener's calls for the same steps (matches, invoke, accepts).
 */
public interface DynamicFilter extends FilterListener
{
	boolean attach(Object o);

	void bind(Object selectObject, String updateFieldName, String selectFieldName);

	boolean detach(Object o);

	default boolean matches(Object target)
	{
		return attach(target);
	}

	default void invoke(Object target, String method, String message)
	{
		bind(target, method, message);
	}

	default boolean accepts(Object target)
	{
		return detach(target);
	}
}
