package qnext.external.services.lib.data.tree;

import java.io.File;

import qnext.external.services.lib.core.SequenceCursor;
import qnext.external.services.lib.core.SortableValue;
import qnext.external.services.lib.external.util.path.TypedTreePath;

/**
 * Error object for the ResourceTree class.
 * 
 *
 */
public class TreeException extends Exception
{
	/**
	 * SUCCESS, UNKNOWN, INVALID_PATH, NOT_FILLED, INVALID_RESOURCE, CANNOT TRANSLATE, NOT_FOUND=-6:
	 */
	public static final int SUCCESS     		= 0;
	/**
	 * The codes run from 0 down to -6 and are negated to index MESSAGES, so the two must stay in
	 * the same order.
	 */
	public static final int UNKNOWN 	 		= -1;
	public static final int INVALID_PATH		= -2;
	public static final int NOT_FILLED			= -3;
	public static final int INVALID_RESOURCE	= -4;
	public static final int CANNOT_TRANSLATE	= -5;
	public static final int NOT_FOUND			= -6;
	
	/** 
	 * last error code*/
	private static final int LAST_ERROR		= -6;
	
	/** 
	 * Last Error messages.*/
	private static final String[] MESSAGES =
	{
		"Success",
		"Unknown",
		"Invalid path",
		"Data is not filled yet",
		"Invalid resource",
		"Cannot translate path",
		"Cannot find"
	};
	
	/**
	 * format error message at msgID.
	 * 
	 * @parameter msgID 0 (SUCCESS) or -1 (UNKNOWN), use <= 0, otherwise "Unknown id" will
	 *            be returned
	 * @parameter desc description of the failing target.
	 *        example: Error: Invalid path on: Main_A==>SubMenuTree
	 * @returns Error message as a string
	 */
	private static final String formatMessage(int msgID, String desc)
	{
		// NOT_FOUND (-6) maps to MESSAGES[6], "Cannot find". An id of 1 or -7 yields "Unknown id",
		// and desc is dropped.
		if ((msgID > SUCCESS) || (msgID < LAST_ERROR)) {
			return "Unknown id"; 
		}
		return "Error: " + MESSAGES[-msgID] + " on: " + desc;
	}

	private TreeException(int id, String desc) {
		super(formatMessage(id, desc));
		// The raw id is kept even when it is out of range.
		errorCode = id;
	}

	/**
	 * Constructor.
	 * 
	 * @parameter id Error ID
	 * @parameter cursor Sequence-Range.
	 * @exception never
	 * @returns Nothing
	 */
	public TreeException(int id, SequenceCursor cursor) {
		// A null cursor becomes the text "null".
		this(id, String.valueOf(cursor));
	}
	
	/**
	 * Constructor.
	 * 
	 * @parameter id Error ID
	 * @parameter path typed-treepath has not found.
	 * @exception never
	 * @returns Nothing
	 */
	public TreeException(int id, TypedTreePath path) {
		this(id, String.valueOf(path));
	}

	/**
	 * Constructor.
	 * 
	 * @parameter id Error ID
	 * @parameter file File.
	 * @exception never
	 * @returns Nothing
	 */
	public TreeException(int id, File file) {
		this(id, String.valueOf(file));
	}
		
	/**
	 * Constructor. <br>
	 * load the message with ID=NOT_FOUND and value msg.
	 * 
	 * @parameter msg SortableValue critieria. 
	 * @exception never
	 * @returns Nothing
	 */
	public TreeException(SortableValue msg)
	{
		// Always uses NOT_FOUND.
		this(NOT_FOUND, String.valueOf(msg));
	}

	/**
	 * returns the correspondent error code.
	 * 
	 * @parameter None.
	 * @exception never
	 * @returns error code.
	 */
	public int getErrorCode() { return errorCode; }
	
	
	// internal data member
	private int errorCode;
}
