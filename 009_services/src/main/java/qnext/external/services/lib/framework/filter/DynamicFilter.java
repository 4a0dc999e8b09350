package qnext.external.services.lib.framework.filter;

/**
 * The photo service's name for a graph's FilterListener: attach connects an object to the graph,
 * bind names the accessors an object is connected through, detach disconnects it. The viewer's
 * parts call them also add/addFilter/enable, connect/bindFilter and remove/removeFilter/disable.
 */
public interface DynamicFilter extends FilterListener
{
	boolean attach(Object o);

	void bind(Object selectObject, String updateFieldName, String selectFieldName);

	boolean detach(Object o);

	default boolean add(Object o)
	{
		return attach(o);
	}

	default boolean addFilter(Object o)
	{
		return attach(o);
	}

	default boolean enable(Object o)
	{
		return attach(o);
	}

	default void connect(Object selectObject, String updateFieldName, String selectFieldName)
	{
		bind(selectObject, updateFieldName, selectFieldName);
	}

	default void bindFilter(Object selectObject, String updateFieldName, String selectFieldName)
	{
		bind(selectObject, updateFieldName, selectFieldName);
	}

	default boolean remove(Object o)
	{
		return detach(o);
	}

	default boolean removeFilter(Object o)
	{
		return detach(o);
	}

	default boolean disable(Object o)
	{
		return detach(o);
	}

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
