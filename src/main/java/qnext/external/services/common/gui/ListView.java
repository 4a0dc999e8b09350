package qnext.external.services.common.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a list that a list component fills by index, as they arrive from the network, and
 * that a subclass mirrors into its view (a table, a tree, a collection). Rows arrive in any order:
 * the indexes not read yet are holes (or rows queued to come), which the view does not show, so a
 * row's place in the view is the number of rows read before its index. A row that arrives for a
 * hole is inserted, one for a read index replaces it. After each change the view is refreshed.
 */
public abstract class ListView
{
	/** Marks an index whose row has not arrived yet. */
	private static final Object QUEUED = new Object();

	/** The rows by index; an entry is QUEUED, or what the queue was given, until its row arrives. */
	protected List items = new ArrayList();

	private final List queued = new ArrayList();

	/** A row arrived for the index. */
	public void setRow(Object item, int index)
	{
		filter(item, index);
	}

	/**
	 * Places the row at its index: on a hole it is inserted, on a read index it replaces the row
	 * there. Subclasses override this to leave out rows they do not show.
	 */
	public void filter(Object item, int index)
	{
		while (items.size() <= index)
		{
			items.add(QUEUED);
		}
		boolean hole = isQueued(index);
		queued.remove(items.get(index));
		items.set(index, item);
		if (true == hole)
		{
			insertItem(item, viewIndex(index));
			onResize(viewIndex(items.size()));
		}
		else
		{
			replaceItem(item, viewIndex(index));
		}
		refresh();
	}

	/** The row at the index is gone. */
	public void removeRow(int index)
	{
		if ((index < 0) || (index >= items.size()))
		{
			return;
		}
		boolean hole = isQueued(index);
		int place = viewIndex(index);
		Object item = items.remove(index);
		queued.remove(item);
		if (false == hole)
		{
			removeItem(place);
			onRemove(item, viewIndex(items.size()));
			onResize(viewIndex(items.size()));
		}
		refresh();
	}

	/** The list component no longer feeds this view: its rows are dropped. */
	public void detachListeners()
	{
		items.clear();
		queued.clear();
		clearItems();
	}

	/** Expects a row for the next index, standing for it until it arrives. */
	protected void queue(Object placeholder)
	{
		queued.add(placeholder);
		items.add(placeholder);
	}

	/** The rows from the index on are to be read again: each arrives as a new one. */
	protected void updateFrom(int index)
	{
		for (int i = index; i < items.size(); i++)
		{
			if (false == isQueued(i))
			{
				items.set(i, QUEUED);
			}
		}
	}

	private boolean isQueued(int index)
	{
		Object item = items.get(index);
		return (QUEUED == item) || queued.contains(item);
	}

	/** The place in the view of the row at the index: the number of rows read before it. */
	private int viewIndex(int index)
	{
		int place = 0;
		for (int i = 0; i < index; i++)
		{
			if (false == isQueued(i))
			{
				place++;
			}
		}
		return place;
	}

	/** Shows every read row again from the start, in order. */
	protected void rebuild()
	{
		clearItems();
		int place = 0;
		for (int i = 0; i < items.size(); i++)
		{
			if (false == isQueued(i))
			{
				appendItem(items.get(i), place++);
			}
		}
	}

	/** The view drops all its rows. */
	protected void clearItems()
	{
	}

	/** The view shows a row at the place, moving the rows after it down. */
	protected abstract void insertItem(Object item, int place);

	/** The view shows a row after its last one. */
	protected void appendItem(Object item, int place)
	{
		insertItem(item, place);
	}

	/** The view shows another row in place of the one at the place. */
	protected void replaceItem(Object item, int place)
	{
		rebuild();
	}

	/** The view drops the row at the place. */
	protected void removeItem(int place)
	{
		rebuild();
	}

	/** The view selects the row at the place. */
	protected void selectRow(int place)
	{
	}

	/** A row was removed; count rows are left. */
	protected void onRemove(Object item, int count)
	{
	}

	/** The view now shows this many rows. */
	protected void onResize(int size)
	{
	}

	/** The controls that depend on the rows are brought up to date. */
	protected void refresh()
	{
	}
}
