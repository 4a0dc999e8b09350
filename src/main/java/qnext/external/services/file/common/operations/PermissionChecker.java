package qnext.external.services.file.common.operations;

import java.io.File;

import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.path.PathMapper;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.lib.file.FileUtils;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * Verifies that a user has all required permissions before committing
 * a request to disk.
 */
public class PermissionChecker
{

	public static final boolean strictChecks = false;

	// A variable used to maintain a reference to the
	// application's path resolver object.
	private PathMapper pathResolver;

	// A variable used to maintain a reference to the
	// application's permission manager object.
	private PermissionManager permissions;

	/**
	 * This method is the class constructor.
	 * 
	 * @param resolver
	 *            The path resolver that can be used to map virtual paths to
	 *            system paths.
	 * @param permissions
	 *            A reference to the permission manager.
	 */
	public PermissionChecker(PathMapper resolver, PermissionManager permissions)
	{
		this.pathResolver = resolver;
		this.permissions = permissions;
	}

	/**
	 * Checks the create permission and creates the directory.
	 * 
	 * @param targetPath
	 *            The VirtualPath2 reference of the directory that should be
	 *            created.
	 * @param resolvePath
	 *            Boolean indicator if exists path should be resolved
	 * @return int A reason code, 0 on success.
	 */
	public int create(VirtualPath2 targetPath, boolean resolvePath)
	{
		// Call the permission manager to determine if this operation
		// is allowed.
		KMessageStatus status = permissions.check(KOperationBase.CREATE, targetPath, null);

		// If the permission check failed, then we must return an
		// appropriate message to return to the caller.
		if (false == status.isSucceed())
		{
			// On refusal, the permission manager's reason code is returned unchanged.
			if (DebugFlags.buildFlag && (0 == status.getReason() || null == status.getPath()))
				Logger.log("IReason or path is not set for create!", LogLevel.WARN, false);

			// Return the reason from the status
			return status.getReason();
		}

		// null means the virtual path has no system mapping; that case returns 6.
		SystemPath targetSystem = this.pathResolver.toSystemPath(targetPath);
		if (null != targetSystem)
		{
			// The target path is a valid system path, so just try
			// to create it.
			int localError = FileUtils.createSystemPath(targetSystem, true, false, resolvePath, null);
			if (0 == localError)
			{
				return localError;
			}
			if (true == DebugFlags.buildFlag)
				Logger.log("Cannot create system path: " + targetSystem, LogLevel.WARN, false);
			// Every create failure is reported as 3, whatever code FileUtils returned.
			return 3;
		}
		else
		{
			if (true == DebugFlags.buildFlag)
				Logger.log("Invalid virtual path" + targetSystem, LogLevel.ERROR, true);
			return 6;
		}
	}

	/**
	 * Checks the delete permission and deletes the resource, including the
	 * contents of a directory.
	 * 
	 * @param targetPath
	 *            The VirtualPath2 reference of the resource that is to be
	 *            deleted.
	 * @return int A reason code, 0 on success.
	 */
	public int delete(VirtualPath2 targetPath)
	{
		// Call the permission manager to determine if this operation
		// is allowed.
		KMessageStatus status = permissions.check(KOperationBase.DELETE, targetPath, null);

		// If the permission check failed, then we must return an
		// appropriate message to return to the caller.
		if (false == status.isSucceed())
		{
			if (true == DebugFlags.traceEnabled)
				Logger.debug(DebugFlags.logLocation, "No Delete permissions for:" + targetPath);
			return status.getReason();
		}

		// At this point the operation is permitted so we must execute
		// the deletion on the file system resources.
		SystemPath targetSystem = this.pathResolver.toSystemPath(targetPath);
		// A path with no mapping and a resource that does not exist both return 9.
		if (null == targetSystem)
		{
			if (DebugFlags.buildFlag)
				Logger.log("Cannot find system path of: " + targetPath, LogLevel.WARN, false);
			return 9;
		}

		int localError = 0;
		// Fail fast
		if (false == targetSystem.exists())
		{
			localError = 9;
		}
		else
		{
			// Attribute 16 is required to delete. Without it, 7 is returned and no children are
			// touched.
			if (false == targetSystem.hasAttribute(16))
			{
				localError = 7;
			}
			else
			{
				// If the target is a directory, then we need to iterate over
				// the
				// system resources, and delete each one individually.
				File nativeFile = targetSystem.toFile();
				// A directory is emptied first, child by child, through delete() itself. Each
				// child therefore gets its own permission check and attribute test.
				if (true == nativeFile.isDirectory())
				{
					File[] children = FileUtils.listSystemFiles(nativeFile, 0x1);
					if (null != children)
					{
						for (int i = 0; i < children.length; i++)
						{
							File child = children[i];
							VirtualPath2 virtualChild = new VirtualPath2(targetPath, child.getName());
							int tmpError = this.delete(virtualChild);
							// Once a 7 is recorded it is kept; otherwise each later child error
							// replaces the previous one. Example: children failing with 9, then 7,
							// then 3 leave 7.
							if (0 != tmpError && 7 != localError)
							{
								localError = tmpError;
							}
						}
					}
				}

				// Delete the target resource itself.
				if (0 == localError)
				{
					// The directory itself is removed only if every child was removed. The
					// FileUtils code is then mapped, so -2 becomes 7.
					localError = mapErrorCode(FileUtils.deleteSystemPath(targetSystem));
				}
			}
		}

		if (0 != localError)
		{
			if (true == DebugFlags.buildFlag)
				Logger.log("Cannot delete FS item: " + targetSystem, LogLevel.WARN, false);
			return localError;
		}

		return 0;
	}

	/**
	 * Moves the source item to the result path, which must have the same
	 * parent.
	 * 
	 * @param sourcePath
	 *            The original path that is to be moved.
	 * @param resultPath
	 *            The new path of the item.
	 * @param check
	 *            Whether the move permission and the source item are
	 *            checked first.
	 * @return int A reason code, 0 on success.
	 */
	public int move(VirtualPath2 sourcePath, VirtualPath2 resultPath, boolean check)
	{
		// Null paths return 2, and so do paths whose parents differ.
		if (null == sourcePath || null == resultPath)
		{
			if (true == DebugFlags.buildFlag)
				Logger.log("Move invalid path", LogLevel.WARN, true);
			return 2;
		}

		// Validate that the parent paths are the same
		if (false == sourcePath.getParent().equalIgnoreSeparator(resultPath.getParent()))
		{
			if (DebugFlags.buildFlag)
				Logger.log("", LogLevel.ERROR, true);
			return 2;
		}

		// With check false, the permission check and the source existence and attribute tests are
		// all skipped.
		KMessageStatus status = null;
		if (true == check)
		{
			status = permissions.check(KOperationBase.MOVE, sourcePath, null);
		}

		// If the permission check failed, then we must return an
		// appropriate message to return to the caller.
		if (null != status && false == status.isSucceed())
		{
			if (DebugFlags.buildFlag && (0 == status.getReason() || null == status.getPath()))
				Logger.log("IReason or path is not set for rename!", LogLevel.WARN, false);
			return status.getReason();
		}

		// Retrive the system paths.
		SystemPath sourceSystem = this.pathResolver.toSystemPath(sourcePath);
		SystemPath targetSystem = this.pathResolver.toSystemPath(resultPath);

		// These tests run only when check is true. A missing source returns 9, and a source
		// without attribute 8 returns 7.
		if (true == check && null != sourceSystem)
		{
			// If there is no resource on disk then we can fail fast
			if (false == sourceSystem.exists())
				return 9;
			if (false == sourceSystem.hasAttribute(8))
				return 7;
		}

		// If either path has no mapping, 6 is returned. The FileUtils result goes through
		// mapErrorCode, so 0 stays 0 and -4 becomes 15.
		if (null != sourceSystem && null != targetSystem)
		{
			int localError = FileUtils.moveSystemPath(sourceSystem, targetSystem);
			return mapErrorCode(localError);
		}
		else
		{
			if (true == DebugFlags.buildFlag)
				Logger.log("Invalid virtual path(s)" + sourceSystem + targetSystem, LogLevel.ERROR, true);
			return 6;
		}
	}

	/**
	 * This is the same table as FileOperations.mapErrorCode.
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

}
