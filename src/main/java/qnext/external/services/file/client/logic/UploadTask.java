package qnext.external.services.file.client.logic;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import qnext.external.services.file.client.logic.transferqueue.KFSPersistentPairInfo;
import qnext.external.services.file.common.IdGenerator;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.ListResult;
import qnext.external.services.file.common.io.FileTransfer;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.net.ClientConnection;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.file.common.operations.FileOperations;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * An upload of local items into a remote folder. Selected files are queued at once; selected
 * folders are walked by the recursive upload queue, and the files of each folder it lists are
 * queued into the same place below the remote folder. Nothing is queued where the remote folder
 * may not be uploaded into.
 */
public class UploadTask extends TransferOperation implements UploadTransfer
{
	private final FileEventListener owner;
	private final RecursiveUploadQueue uploadQueue;
	/** The walked folders on this computer and the remote folder each one goes into. */
	private final List roots = new ArrayList();
	private final List remoteRoots = new ArrayList();
	private int pendingTrees;

	UploadTask(FileEventListener owner, Transmitter sender, TransferClient transferClient, PathMapStore pathMapStore,
			ClientCommand dispatcher, ClientConnection connection, RecursiveUploadQueue uploadQueue,
			PermissionManager permissions, ListResult selectedItems, VirtualPath2 target)
	{
		super(null, transferClient, dispatcher, pathMapStore);
		this.owner = owner;
		this.uploadQueue = uploadQueue;
		start();

		KMessageStatus allowed = permissions.checkPermission(OperationType.UPLOAD, target, null);
		Vector entries = selectedItems.getEntries();
		List trees = new ArrayList();
		for (int i = 0; allowed.isSucceed() && i < entries.size(); i++)
		{
			PersistentFile entry = (PersistentFile)entries.get(i);
			SystemPath local = new SystemPath(entry.getAbsolutePath());
			if (entry.isDirectory())
			{
				roots.add(local);
				remoteRoots.add(new VirtualPath2(target, entry.getName()));
				trees.add(entry);
			}
			else
				queueFile(local, new VirtualPath2(target, entry.getName()));
		}
		if (false == allowed.isSucceed())
			handleStatus(allowed);

		pendingTrees = trees.size();
		if (0 == pendingTrees)
			onRecurseFinished(false);
		for (int i = 0; i < trees.size(); i++)
		{
			SystemPath root = (SystemPath)roots.get(i);
			Vector listing = FileOperations.listFiles(root.toFile(), 2);
			uploadQueue.enqueueUpload(this, root, (null == listing) ? new Vector() : listing);
		}
	}

	/** Queues the files of a walked folder into its place below the remote folder. */
	public void onListed(SystemPath folder, Vector children)
	{
		VirtualPath2 remoteFolder = null;
		for (int i = 0; i < roots.size() && null == remoteFolder; i++)
		{
			SystemPath root = (SystemPath)roots.get(i);
			if (folder.isInPath(root))
			{
				String rest = folder.getReminder(root).getFullName();
				remoteFolder = (0 == rest.length()) ? (VirtualPath2)remoteRoots.get(i) : new VirtualPath2((VirtualPath2)remoteRoots.get(i), rest);
			}
		}
		if (null == remoteFolder || isCanceled())
			return;
		for (int i = 0; i < children.size(); i++)
		{
			PersistentFile child = (PersistentFile)children.get(i);
			if (child.isFile())
				queueFile(new SystemPath(folder, child.getName()), new VirtualPath2(remoteFolder, child.getName()));
		}
	}

	/** The walk is over when the last folder tree has been walked. */
	@Override
	public void onRecurseFinished(boolean canceled)
	{
		synchronized (roots)
		{
			if (pendingTrees > 1)
			{
				pendingTrees--;
				return;
			}
			pendingTrees = 0;
		}
		super.onRecurseFinished(canceled);
	}

	private void queueFile(SystemPath localFile, VirtualPath2 remoteFile)
	{
		FileTransfer.log("UploadTask: " + localFile + " -> " + remoteFile);
		handleFile(new Long(IdGenerator.nextId()), new KFSPersistentPairInfo(null, false, localFile, remoteFile));
	}

	/** Also stops the walk of the folder trees. */
	@Override
	public void cancel()
	{
		super.cancel();
		uploadQueue.removeUpload(this);
	}

	@Override
	protected void onFinished()
	{
		super.onFinished();
		owner.removeFileOperation(this);
	}
}
