package qnext.external.services.file.client.logic;

import java.util.Vector;

import qnext.external.services.file.client.logic.transferqueue.KFSPersistentPairInfo;
import qnext.external.services.file.common.IdGenerator;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.MessageFactory;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.ListPath;
import qnext.external.services.file.common.data.resource.PathListResource;
import qnext.external.services.file.common.data.resource.PathResource;
import qnext.external.services.file.common.data.resource.StatResource;
import qnext.external.services.file.common.io.FileTransfer;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.io.PersistentFileList;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * A download of remote items into a local folder. Selected files are queued at once; for selected
 * folders (and search result lists) the server is asked for their trees, and each listing it sends
 * back (command 304) queues its files, into the same place below the local folder. The server ends
 * the walk with a reply that carries a Boolean.
 */
public class DownloadTask extends TransferOperation
{
	private final TransferObserver owner;
	private final Transmitter sender;
	/** The packet id of the request for the folder trees while the server walks them, else null. */
	private Long requestId;
	private boolean firstReply = true;
	private final VirtualPath2 baseDirectory;
	private final SystemPath localTarget;

	DownloadTask(TransferObserver owner, Transmitter sender, TransferClient transferClient, PathMapStore pathMapStore,
			ClientCommand dispatcher, VirtualPath2 baseDirectory, Vector entries, SystemPath localTarget)
	{
		super(null, transferClient, dispatcher, pathMapStore);
		this.owner = owner;
		this.sender = sender;
		this.baseDirectory = baseDirectory;
		this.localTarget = localTarget;
		start();

		// Search results are not a folder of the server: their list is asked for from the root.
		VirtualPath2 requestPath = baseDirectory.isSearchResults() ? VirtualPath2.ROOT : baseDirectory;
		KFSListResource request = new KFSListResource(requestPath);
		for (int i = 0; i < entries.size(); i++)
		{
			PersistentFile entry = (PersistentFile)entries.get(i);
			if (entry instanceof PersistentFileList || entry.isDirectory())
				request.put(entry.getResourceData());
			else
				queueFile(entry, entry.getVirtualPath(), new SystemPath(localTarget, entry.getName()));
		}
		if (request.size() > 0)
		{
			requestId = new Long(IdGenerator.nextId());
			sender.sendListing(MessageFactory.createResourceList(requestId, request, false), this);
		}
		else
			onRecurseFinished(false);
	}

	/** Queues the files of each listing; true once the server has ended the walk. */
	public boolean handleTransferData(KFSTransferData data)
	{
		if (!(data instanceof StatusMessage))
			return false;
		StatusMessage message = (StatusMessage)data;
		Object resource = message.getResource();
		if (resource instanceof Boolean)
		{
			requestId = null;
			onRecurseFinished(isCanceled() || false == ((Boolean)resource).booleanValue());
			return true;
		}
		// After a cancel the listings that were on their way are dropped, up to the end marker.
		if (isCanceled())
			return false;
		if (false == message.isSucceed())
		{
			handleStatus(message.getStatus());
			// A refused request is not walked, so no end marker follows.
			if (firstReply)
			{
				requestId = null;
				onRecurseFinished(false);
				return true;
			}
			return false;
		}
		if (firstReply)
		{
			// The folders the server accepted: their listings follow.
			firstReply = false;
			return false;
		}
		if (resource instanceof ListPath)
		{
			// The selected items of a list: each one carries its whole remote path.
			Vector items = ((ListPath)resource).getResources().getList();
			for (int i = 0; i < items.size(); i++)
			{
				PathResource item = (PathResource)items.get(i);
				if (item.isFile() && !hasParentStep(item.getName()))
					queueFile(new PersistentFile((VirtualPath2)item.getVirtualPath().getParent(), item), item.getVirtualPath(),
							new SystemPath(localTarget, item.getName()));
			}
		}
		else if (resource instanceof KFSListResource && message.getStatus().getPath() instanceof VirtualPath2)
		{
			VirtualPath2 folder = (VirtualPath2)message.getStatus().getPath();
			// A listing of a list item's tree says where it goes below the root of the list.
			KPath relative = (resource instanceof PathListResource)
					? ((PathListResource)resource).getPath2().getReminder(VirtualPath2.ROOT)
					: folder.getReminder(baseDirectory);
			if (hasParentStep(relative.getFullName()))
				return false;
			SystemPath localFolder = (0 == relative.getFullName().length()) ? localTarget : new SystemPath(localTarget, relative.getFullName());
			Vector items = ((KFSListResource)resource).getList();
			for (int i = 0; i < items.size(); i++)
			{
				StatResource item = (StatResource)items.get(i);
				if (item.isFile() && !hasParentStep(item.getName()))
					queueFile(new PersistentFile(folder, item), new VirtualPath2(folder, item.getName()),
							new SystemPath(localFolder, item.getName()));
			}
		}
		return false;
	}

	/** True if the name has a parent-directory step. */
	private static boolean hasParentStep(String name)
	{
		for (String step : name.split("[/\\\\]"))
			if ("..".equals(step))
				return true;
		return false;
	}

	/** Queues the remote file into the local file. */
	private void queueFile(PersistentFile remote, VirtualPath2 remotePath, SystemPath localFile)
	{
		FileTransfer.log("DownloadTask: " + remotePath + " -> " + localFile);
		handleFile(new Long(IdGenerator.nextId()), new KFSPersistentPairInfo(remote, true, localFile, remotePath));
	}

	/** Also stops the server's walk of the folder trees. */
	@Override
	public void cancel()
	{
		boolean walking = !isCanceled() && null != requestId;
		super.cancel();
		if (walking)
			sender.sendMessage(MessageFactory.createDelete(requestId));
	}

	@Override
	protected void onFinished()
	{
		super.onFinished();
		owner.removeTransfer(this);
	}
}
