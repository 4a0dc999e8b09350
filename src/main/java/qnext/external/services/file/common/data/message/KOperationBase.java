package qnext.external.services.file.common.data.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An operation on shared files, compared by its value so that one that crossed the wire equals the
 * constant. operationNames holds the name of each value at its index; OperationType adds its own.
 */
public class KOperationBase implements Serializable
{
	protected static final List operationNames = new ArrayList();

	public static final KOperationBase CREATE = new KOperationBase(0);
	public static final KOperationBase DELETE = new KOperationBase(1);
	public static final KOperationBase LIST = new KOperationBase(2);
	public static final KOperationBase MOVE = new KOperationBase(3);
	public static final KOperationBase REMOVE = new KOperationBase(4);

	public static final KOperationBase UNKNOWN = new KOperationBase(-1);
	/** A file that arrived in a shared folder is added to the share's tree as a created item. */
	public static final KOperationBase ADD = CREATE;
	public static final KOperationBase CONNECT = new KOperationBase(21);
	public static final KOperationBase OVERWRITE = new KOperationBase(23);
	/**
	 * A rename is the move of an item within its folder, which modifies the share's tree: the
	 * client's operations, the server and the client's tree all handle it as MOVE.
	 */
	public static final KOperationBase RENAME = MOVE;
	public static final KOperationBase MODIFY = MOVE;
	public static final KOperationBase TRANSFER = new KOperationBase(25);

	static
	{
		operationNames.add("Create");
		operationNames.add("Delete");
		operationNames.add("List");
		operationNames.add("Move");
		operationNames.add("Remove");
	}

	private final int value;

	protected KOperationBase(int value)
	{
		this.value = value;
	}

	public boolean equals(Object other)
	{
		return other instanceof KOperationBase && ((KOperationBase)other).value == value;
	}

	public int hashCode()
	{
		return value;
	}

	public String toString()
	{
		return (value >= 0 && value < operationNames.size()) ? (String)operationNames.get(value) : "Operation " + value;
	}
}
