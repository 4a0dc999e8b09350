package qnext.peernode.transfer;

import java.io.File;

import qnext.client.implement.PeerNodeAPI;
import qnext.services.api.SkinAPI;
import qnext.services.peernode.PeerNodeWrapper;

/**
 * What other services may do with the file transfer plug-in: send files to a peer, watch the
 * transfers of files (monitors), name folders by tags for a peer, and show a received file.
 */
public class FileTransferAPI extends PeerNodeAPI
{
	/** Told of the transfers of a file it watches. */
	public interface FileTransferMonitor
	{
		/** The transfer changed; fromReceiver is true when the event is the receiving side's. */
		void updateEvent(FileEvent event, boolean fromReceiver);

		/** Whether the receiving side may take the file. */
		boolean confirmReceive(FileEvent event);
	}

	private final TransferNode transferNode;

	public FileTransferAPI(TransferNode transferNode)
	{
		super(transferNode);
		this.transferNode = transferNode;
	}

	/**
	 * Offers the file at path to the peer, into toFolder on the peer's side (a folder that the peer
	 * names by one of its tags; else, and when null, below the peer's received folder); the name it
	 * gets is the path below parent. False when the peer is unknown or the file can't be sent.
	 */
	public boolean sendFile(int peerId, String path, String parent, String toFolder, FileTransferMonitor monitor,
			boolean autoAccept, int replacePolicy)
	{
		PeerFileTransferWindow window = getWindow(peerId);
		return null != window && window.sendFile(path, parent, toFolder, autoAccept, replacePolicy, monitor);
	}

	/** Watches the transfers of the file at path. */
	public void registerFile(String path, FileTransferMonitor monitor)
	{
		FileMonitorRegistry.registerMonitor(path, monitor);
	}

	public void unregisterFile(String path)
	{
		FileMonitorRegistry.unregisterFile(path);
	}

	/**
	 * The running transfer of the file at path with the peer: the file sent, or (fromReceiver) the
	 * file received at that path.
	 */
	public FileEvent findAbsoluteEvent(int peerId, String path, boolean fromReceiver)
	{
		PeerFileTransferWindow window = getWindow(peerId);
		return (null == window) ? null : window.findEventByName(path, !fromReceiver);
	}

	/** Names the folder path by tag in the paths of the files received from the peer. */
	public void addVirtual(int peerId, String tag, String path)
	{
		PeerFileTransferWindow window = getWindow(peerId);
		if (null != window)
			window.getPathSanitizer().addMapping(tag, path);
	}

	public void removeVirtual(int peerId, String tag)
	{
		PeerFileTransferWindow window = getWindow(peerId);
		if (null != window)
			window.getPathSanitizer().removeMapping(tag);
	}

	/** The folder the tag names for the peer, or null. */
	public String getVirtual(int peerId, String tag)
	{
		PeerFileTransferWindow window = getWindow(peerId);
		return (null == window) ? null : window.getPathSanitizer().getMapping(tag);
	}

	/** Asks the user whether to open the file. */
	public void confirmView(File file)
	{
		SkinAPI skin = transferNode.getPeerMenuAPI().skin;
		new ConfirmViewDialog(transferNode.getPeerMenuAPI(), skin.getFrame(SkinAPI.FRAME_MAIN), file.getAbsolutePath()).showOrActivate();
	}

	/** The peer's transfer window, made (hidden) when there is none yet. */
	private PeerFileTransferWindow getWindow(int peerId)
	{
		PeerNodeWrapper peer = transferNode.getPeerMenuAPI().getNode(peerId);
		return (null == peer) ? null : transferNode.processFileTransfer(peer, false);
	}
}
