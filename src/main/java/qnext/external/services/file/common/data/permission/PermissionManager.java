package qnext.external.services.file.common.data.permission;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.resource.VirtualResource;

/**
 * The rights on the shared tree: each shared folder's permission holds for the folder and
 * everything below it, the innermost folder winning. The root can only be listed, and a path in
 * no shared folder allows nothing.
 */
public class PermissionManager
{
	/** The reason of a refused operation. */
	private static final int NO_PERMISSION = 7;

	private final Map folders = new LinkedHashMap();

	/** Gives the folder (and what lies below it) the permission. */
	public synchronized void add(VirtualPath2 folder, KFSPermission permission, VirtualPath physical)
	{
		folders.put(folder, permission);
	}

	/** Takes the permission of a shared folder resource listed in parent; other resources carry none. */
	public synchronized void addResource(VirtualPath2 parent, KFSResource resource)
	{
		if (resource instanceof VirtualResource && null != ((VirtualResource)resource).getPermission())
		{
			String name = resource.getName();
			VirtualPath2 folder = (null == name || 0 == name.length()) ? parent : new VirtualPath2(parent, name);
			folders.put(folder, ((VirtualResource)resource).getPermission());
		}
	}

	public synchronized void reset()
	{
		folders.clear();
	}

	/**
	 * Whether the operation is allowed on the path. A refusal has reason NO_PERMISSION, which is
	 * also set with the path on the message when there is one.
	 */
	public KMessageStatus check(KOperationBase operation, VirtualPath2 path, StatusMessage message)
	{
		KFSPermission permission = find(path);
		boolean allowed = null != permission && allows(permission, operation);
		if (allowed)
			return new KMessageStatus(operation, path);
		if (null != message)
			message.setPathAndError(path, NO_PERMISSION);
		return new KMessageStatus(operation, path, NO_PERMISSION);
	}

	public KMessageStatus checkPermission(KOperationBase operation, VirtualPath2 path, StatusMessage message)
	{
		return check(operation, path, message);
	}

	public KMessageStatus checkAccess(KOperationBase operation, VirtualPath2 path, StatusMessage message)
	{
		return check(operation, path, message);
	}

	/** True when path is base or lies below it, in a shared folder that may be listed. */
	public boolean check(VirtualPath2 base, VirtualPath2 path)
	{
		if (null == base || null == path || false == path.isInPath(base))
			return false;
		KFSPermission permission = find(path);
		return null != permission && permission.canList();
	}

	/** The permission of the innermost shared folder that holds the path. */
	private synchronized KFSPermission find(VirtualPath2 path)
	{
		if (null == path)
			return null;
		KFSPermission found = null;
		int length = -1;
		for (Iterator it = folders.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry)it.next();
			VirtualPath2 folder = (VirtualPath2)entry.getKey();
			int folderLength = folder.getFullName().length();
			if (folderLength > length && path.isInPath(folder))
			{
				found = (KFSPermission)entry.getValue();
				length = folderLength;
			}
		}
		if (null == found && path.isRoot())
			found = KFSPermission.createList();
		return found;
	}

	private static boolean allows(KFSPermission permission, KOperationBase operation)
	{
		if (OperationType.DOWNLOAD.equals(operation))
			return permission.canDownload();
		if (OperationType.UPLOAD.equals(operation) || KOperationBase.CREATE.equals(operation) || KOperationBase.ADD.equals(operation))
			return permission.canUpload();
		if (KOperationBase.DELETE.equals(operation) || KOperationBase.REMOVE.equals(operation) || KOperationBase.MOVE.equals(operation)
				|| KOperationBase.RENAME.equals(operation) || KOperationBase.OVERWRITE.equals(operation) || KOperationBase.MODIFY.equals(operation))
			return permission.canOverwrite();
		return permission.canList();
	}
}
