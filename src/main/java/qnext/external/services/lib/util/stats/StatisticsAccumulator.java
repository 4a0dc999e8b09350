package qnext.external.services.lib.util.stats;

/**
 * The totals of a set of items that a subclass counts one at a time: how many there were, their
 * total size, and the sum and largest of a value of theirs.
 */
public abstract class StatisticsAccumulator
{
	protected int totalCount;
	protected long totalSize;
	protected int totalValue;
	protected int maxValue;

	public int getTotalCount()
	{
		return totalCount;
	}

	public long getTotalSize()
	{
		return totalSize;
	}
}
