package qnext.external.services.common.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a view's list in step with a list of values: a value inserted, removed or the whole list
 * cleared is handed to the subclass's hook with its position in the list.
 */
public abstract class ListUpdater
{
	private final List values = new ArrayList();

	protected abstract void onClear();

	protected abstract void onInsert(Object value, int index);

	protected abstract void onRemove(Object value, int index);

	protected abstract void onRemoveAt(int index);

	/** The position an insert at the index takes: within the list, else at its end. */
	public int resolveIndex(int index)
	{
		return Math.max(0, Math.min(index, values.size()));
	}

	public void insert(Object value, int index)
	{
		int at = resolveIndex(index);
		values.add(at, value);
		onInsert(value, at);
	}

	public void remove(Object value)
	{
		int index = values.indexOf(value);
		if (-1 != index)
		{
			values.remove(index);
			onRemove(value, index);
		}
	}

	public void removeAt(int index)
	{
		values.remove(index);
		onRemoveAt(index);
	}

	public void reset()
	{
		values.clear();
		onClear();
	}
}
