package qnext.external.services.file.common.operations;

import qnext.external.services.file.common.data.resource.StatResource;
import qnext.external.services.lib.system.files.CounterBase;

/**
 * A class used to track basic information about a number of OS level
 * resources.
 */
public class ResourceStatistics extends CounterBase
{
	/**
	 * This method is used to accumulate the values associated with the
	 * specified resource.
	 * 
	 * @param resource
	 *            The resource to count.
	 * @param attributes
	 *            Not used.
	 */
	public void accumulate(Object resource, int attributes)
	{
		// Anything other than a StatResource throws ClassCastException. isFile is tested first, so
		// an item that reports both file and directory counts only as a file.
		StatResource item = (StatResource) resource;
		if (item.isFile())
		{
			// Increment the number of files counted.
			this.fileCount++;

			// Increase the length of the data that has been counted.
			this.totalLength += item.getLength();
		}
		else if (item.isDirectory())
		{
			// A directory has been counted.
			this.dirCount++;
		}
		else
		{
			// An unknown resource type has been counted.
			this.otherCount++;
		}
	}
}
