package qnext.external.services.file.common.operations;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.file.client.logic.ClientCommand;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.message.InitPacket;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.MessageFactory;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.file.FileUtils;
import qnext.external.services.lib.external.util.NameValidator;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * The FileOperations class abstracts the file operations create, delete
 * and rename. The operations are performed on the local file system or
 * sent out as messages, depending on the type of the path passed into the
 * operation handler methods.
 */
public class FileOperations
{
	/*****************************************************************************
	 * Local Variable Definitions
	 *****************************************************************************/

	public static final boolean verboseMode = false;
	private static final boolean strictMode = false;

	// A local variable maintaining a reference to the command object
	// used to send requests.
	private ClientCommand fileService;

	/**
	 * @param fileService
	 *            The command object used to send requests and messages
	 */
	public FileOperations(ClientCommand fileService)
	{
		this.fileService = fileService;
	}

	/**
	 * 
	 * @param listPath
	 *            Is a ListPath pointing to the files for the operation
	 * @param operation
	 *            Is the type of the operation
	 * @param statusMessage
	 *            Receives the result of the operation
	 */
	public void perform(KFSListPath listPath, KOperationBase operation, StatusMessage statusMessage)
	{
		// -3 means no operation ran. mapErrorCode has no case for it and returns 0.
		int result = -3;
		KPath pathResult = null;
		if (operation.equals(KOperationBase.CREATE))
		{
			// CREATE accepts exactly one path. Any other count leaves result at -3 and pathResult
			// at null.
			if (listPath.size() == 1)
			{
				Enumeration epaths = listPath.getAll();
				KPath path = (KPath) epaths.nextElement();
				boolean flag = verifyPath(operation, path);
				pathResult = path;
				// -2 marks a path that verifyPath refused; mapErrorCode turns it into 7.
				if (flag)
					result = createItem(path, null);
				else
					result = -2;

				if (0 == result)
					pathResult = path;

			}
			else if (DebugFlags.buildFlag)
				Logger.log("Create is support only for 1 item", LogLevel.WARN, false);

			if (0 != result)
			{
				statusMessage.setPathAndError(pathResult, mapErrorCode(result));
			}
			else
			{
				statusMessage.setPathRunning(pathResult);
			}

		}
		else if (operation.equals(KOperationBase.DELETE))
		{
			deleteItems(listPath, statusMessage);
		}
		else if (operation.equals(KOperationBase.MOVE))
		{
			// MOVE expects exactly two paths, source then destination, in enumeration order.
			if (listPath.size() == 2)
			{
				Enumeration epaths = listPath.getAll();
				KPath srcPath = (KPath) epaths.nextElement();
				KPath destPath = (KPath) epaths.nextElement();

				pathResult = srcPath;
				// Only a rename within the same parent is handled. A different parent leaves
				// result at -3 and reports the source path.
				if (srcPath.getParent().equalIgnoreSeparator(destPath.getParent()))
				{
					if (verifyPath(operation, srcPath))
					{
						result = moveItem(srcPath, destPath);

						if (0 == result)
							pathResult = destPath;

					}
					else
						result = -2;
				}
			}
			else if (DebugFlags.buildFlag)
				Logger.log("Move is support only for 2 items", LogLevel.WARN, false);

			if (0 != result)
			{
				statusMessage.setPathAndError(pathResult, mapErrorCode(result));
			}
			else
			{
				statusMessage.setPathRunning(pathResult);
			}
		}

		// statsEnabled follows DebugFlags.configLocation, which is null, so this stays off unless
		// the flag is set at run time.
		if (DebugFlags.statsEnabled == true)
		{
			Logger.debug(DebugFlags.configLocation, "-> Client perform FSO: " + operation + "; with listPaths="
					+ listPath + "; result=" + statusMessage.getStatus());
		}
	}

	/**
	 * Maps local codes to reason codes: -2 gives 7, -1 and -5 give 3, -4 gives 15 and -6 gives 9.
	 * Every other value, including 0 and -3, gives 0. PermissionChecker.mapErrorCode uses the same
	 * table.
	 */
	private final static int mapErrorCode(int localError)
	{
		int errorCode = 0;
		switch (localError)
		{
			case -2:
				errorCode = 7;
				break;

			case -1:
			case -5:
				errorCode = 3;
				break;

			case -4:
				errorCode = 15;
				break;

			case -6:
				errorCode = 9;
				break;
		}
		return errorCode;
	}

	/**
	 * Create a new item for the given path.
	 * 
	 * @param path
	 *            the path of the new item
	 * @param type
	 *            passed on to the system path creation
	 * @return int local error code, 0 on success
	 */
	private int createItem(KPath path, KPath type)
	{
		int localError = 0;
		// System paths are created locally and return the FileUtils code. Other paths are sent as
		// a CREATE list message, and the method always returns 0 because the result of send is not
		// used.
		if (path instanceof SystemPath)
		{
			localError = FileUtils.createSystemPath(((SystemPath) path), true, false, false, type);
		}
		else
		{
			KFSListPath listPath = new KFSListPath(path);
			InitPacket data = MessageFactory.createList(null, listPath, OperationType.CREATE, false);
			sendMessage(data);
		}
		return localError;
	}

	/**
	 * Delete items from the given list of paths
	 * 
	 * @param listPath
	 *            Represents the list with the items to delete
	 * @param statusMessage
	 *            Receives the result of the operation
	 */
	private void deleteItems(KFSListPath listPath, StatusMessage statusMessage)
	{
		if (listPath.size() <= 0)
		{
			Logger.log("Delete list is empty", LogLevel.WARN, false);
			return;
		}
		// The first element alone decides the branch. A SystemPath leads to deleteVirtualItems,
		// which deletes on the local disk; any other path type leads to a DELETE message for the
		// whole list.
		Object obj = listPath.getAll().nextElement();
		if (obj instanceof SystemPath)
		{
			deleteVirtualItems(listPath, statusMessage);
		}
		else
		{
			deleteSystemItems(listPath, statusMessage);
		}
	}

	private void deleteVirtualItems(KFSListPath listPath, StatusMessage statusMessage)
	{
		Enumeration epath = listPath.getAll();
		int count = 0;
		int localError = 0;
		SystemPath errorPath = null;
		while (epath.hasMoreElements())
		{
			KPath rpath = (KPath) epath.nextElement();
			// Elements that are not SystemPath are skipped but still count in listPath.size(), so
			// they make count fall short.
			if (rpath instanceof SystemPath)
			{
				SystemPath srpath = (SystemPath) rpath;
				int itemError;
				// Attribute 16 is required before deleting; an item without it fails with -2.
				if (false == srpath.hasAttribute(16))
				{
					itemError = -2;
				}
				else
				{
					itemError = FileUtils.deleteSystemPath(srpath, true);
					if (0 == itemError)
					{
						count++;
						statusMessage.setResource(srpath);
					}
				}
				// Remember the last failure and its parent path
				if (0 != itemError)
				{
					// Only the last failure is kept; its code and path overwrite any earlier ones.
					localError = itemError;
					errorPath = (SystemPath) srpath.getParent();
				}
			}
		}
		if (count < listPath.size())
		{
			if (1 == count)
				statusMessage.setError(mapErrorCode(localError));
			else
			{
				// errorPath is the parent of the last failed item. It stays null if the shortfall
				// comes only from elements that are not SystemPath.
				statusMessage.setPathAndError(errorPath, mapErrorCode(localError));
			}
		}

	}

	private void deleteSystemItems(KFSListPath listPath, StatusMessage statusMessage)
	{
		InitPacket data = MessageFactory.createList(null, listPath, OperationType.DELETE, false);
		sendMessage(data);
	}

	/**
	 * Move the given item
	 * 
	 * @param oldpath
	 *            the original item
	 * @param newpath
	 *            the new item
	 * @return int local error code, 0 on success
	 */
	private int moveItem(KPath oldpath, KPath newpath)
	{
		// Both names are checked before anything else. An invalid name returns -4, which perform
		// reports as 15.
		if (false == NameValidator.isValidName(oldpath.getItemName())
				|| false == NameValidator.isValidName(newpath.getItemName()))
		{
			if (DebugFlags.buildFlag)
				Logger.log("Path name contains invalid characters:" + oldpath + " & " + newpath, LogLevel.WARN, false);
			return -4;
		}

		// A mismatch in path types is only logged. The source type alone picks the branch below.
		boolean src = oldpath instanceof SystemPath;
		if (src != (newpath instanceof SystemPath))
		{
			if (DebugFlags.buildFlag)
				Logger.log("Move operation with different type of paths:" + oldpath + " & " + newpath, LogLevel.WARN, false);
		}

		int localError = 0;
		if (true == src)
		{
			localError = FileUtils.moveSystemPath((SystemPath) oldpath, (SystemPath) newpath);
		}
		else
		{
			// Capacity 2 holds the source and then the destination, added in that order.
			KFSListPath listPath = new KFSListPath(2);
			listPath.add(oldpath);
			listPath.add(newpath);

			InitPacket data = MessageFactory.createList(null, listPath, OperationType.MOVE, false);
			sendMessage(data);
		}
		return localError;
	}

	/**
	 * Check if the given operation is permitted for the associated Path
	 * 
	 * @param operation
	 *            Is the operation to be performed
	 * @param path
	 *            Is the path the operation is performed on
	 * @return boolean - true for success/false for failure
	 */
	private boolean verifyPath(KOperationBase operation, KPath path)
	{
		boolean result = true;
		// For a VirtualPath2 the check is a request through fileService with code 5001. The reply
		// is cast to KMessageStatus, so send must return one for this request.
		if (path instanceof VirtualPath2)
		{
			FsoRequest fsoRequest = new FsoRequest(operation, path);
			Object obj = fileService.send(5001, fsoRequest);
			result = ((KMessageStatus) obj).isSucceed();
		}
		else if (false == path instanceof SystemPath)
		{
			// Paths that are neither VirtualPath2 nor SystemPath are refused. A SystemPath passes
			// without any check.
			Logger.log("Incorrect instance of path!" + path, LogLevel.ERROR, true);
			result = false;
		}
		return result;
	}

	/**
	 * Send the message out.
	 * 
	 * @param data
	 *            the data to send
	 */
	private void sendMessage(InitPacket data)
	{
		// Every list message built in this class goes out with code 5101; the return value is
		// ignored.
		fileService.send(5101, data);
	}

	/**
	 * Retrieves a list of the files under the specified path, and then
	 * creates PersistentFile references for each of these files.
	 * 
	 * @param target
	 *            The directory listing is being acquired for.
	 * @param attribute
	 *            The attribute that should be used to check the filename
	 *            against. If the attribute is not found then the filename is
	 *            not added to the list.
	 * @return Vector A reference to a Vector of PersistentFile references.
	 */
	public static final Vector listFiles(File target, int attribute)
	{
		// Use FileUtils to list the system files.
		File[] children = FileUtils.listSystemFiles(target, 0x1);
		// A null listing is passed on as null, not as an empty Vector. An empty listing gives an
		// empty Vector.
		if (null != children)
		{
			// Allocate a vector to hold the persistent files.
			Vector list = new Vector();

			// For each file returned, create and add a
			// PersistentFile reference to the vector.
			PersistentFile file = null;
			for (int i = 0; i < children.length; i++)
			{
				file = null;
				// Failures are handled per file. A SecurityException skips the file silently, any
				// other exception is logged at WARN, and the loop continues either way.
				try
				{
					file = new PersistentFile(children[i]);

					// Only files whose system path has the given attribute are kept.
					if (true == file.getPathSystem().hasAttribute(attribute))
					{
						list.add(file);
					}
				}
				catch (SecurityException ex)
				{
					// Files that cannot be accessed are skipped.
				}
				catch (Exception ex)
				{
					// Log the failure and continue with the next file.
					Logger.log(ex, LogLevel.WARN);
				}
			}

			return list;
		}
		return null;
	}

	/**
	 * Creates a copy of the given array of PersistentFile objects.
	 * 
	 * @param array
	 *            The array that needs to be copied
	 * @return The copy of the array
	 */
	public static PersistentFile[] copyArray(PersistentFile[] array)
	{
		// This vector will be used a temporary storage
		// for the elements that need to be copied
		Vector tmpVector = new Vector();
		// The result is a new array of the same length holding the same PersistentFile references,
		// not copies of the files. A null array throws NullPointerException.
		int index = 0;

		// Add the elements to the vector
		for (int i = 0; i < array.length; i++)

			tmpVector.add(array[i]);

		// Create the new array of the size of the vector
		PersistentFile[] tmpArray = new PersistentFile[tmpVector.size()];

		// Copy the elements from the vector
		for (int i = 0; i < tmpVector.size(); i++)

			tmpArray[index++] = (PersistentFile) tmpVector.elementAt(i);

		// Free the resources
		tmpVector.clear();

		// Return the new array
		return tmpArray;
	}

}
