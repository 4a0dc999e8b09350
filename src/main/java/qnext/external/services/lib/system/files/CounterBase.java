package qnext.external.services.lib.system.files;

/**
 * Counts files, folders and other items, and the length of the files.
 */
public abstract class CounterBase
{
	protected int fileCount;
	protected int dirCount;
	protected int otherCount;
	protected long totalLength;

	/** The items counted: files, folders and others. */
	public int getCount()
	{
		return fileCount + dirCount + otherCount;
	}

	/** The items counted as files or folders. */
	public int getDoneCount()
	{
		return fileCount + dirCount;
	}

	/** The items of no known type. */
	public int getFailedCount()
	{
		return otherCount;
	}

	/** The bytes of the files counted. */
	public long getSize()
	{
		return totalLength;
	}

	/** Counts one item. */
	public abstract void accumulate(Object resource, int attributes);
}
