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

	/** Counts one item. */
	public abstract void accumulate(Object resource, int attributes);
}
