/*
 * Operation constants with values 5 to 8, built on KOperationBase. Loading the class appends three
 * names to the inherited operationNames list.
 */
package qnext.external.services.file.common.data.message;

public class OperationType extends KOperationBase
{
	public static final OperationType BROWSE = new OperationType(5);
	public static final OperationType DOWNLOAD = new OperationType(6);
	public static final OperationType UPLOAD = new OperationType(7);
	public static final OperationType SYNC = new OperationType(8);

	static
	{
		operationNames.add("Browse");
		operationNames.add("Donwload");
		operationNames.add("Upload");
	}

	protected OperationType(int value)
	{
		super(value);
	}

}
