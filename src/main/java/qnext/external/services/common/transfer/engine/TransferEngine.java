package qnext.external.services.common.transfer.engine;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import qnext.external.services.common.transfer.entry.listener.TransferListener;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.client.implement.PeerNodeAPI;
import qnext.peernode.transfer.FileEvent;
import qnext.peernode.transfer.FileTransferAPI;
import qnext.services.api.CommonAPI;

/**
 * The file transfer engine of the file sharing service: it knows the shared folders of each peer
 * (type) under their virtual names and maps virtual paths to paths on this computer, sends files
 * to the peers through the file transfer plug-in, and records the files that arrive; its
 * listeners hear of each.
 */
public class TransferEngine {

	/** The plug-in's status of a transfer that is done. */
	private static final int DONE = 11;

	private final List listeners = new ArrayList();
	/** type -> (virtual folder name -> system path, or null for a folder known by name only) */
	private final Map folders = new LinkedHashMap();
	private final List entries = new ArrayList();
	private boolean open;
	/** The file transfer plug-in that carries the files to the peers. */
	private FileTransferAPI transfer;
	private CommonAPI api;

	/** Opens the engine for the service of the api, over the file transfer plug-in of its core. */
	public synchronized boolean start(CommonAPI api) {
		open = true;
		this.api = api;
		return null != plugin();
	}

	/** The file transfer plug-in, once the core has loaded it. */
	private synchronized FileTransferAPI plugin() {
		if (null == transfer && null != api) {
			PeerNodeAPI found = api.accessPeerNodeAPI("File Transfer");
			transfer = (found instanceof FileTransferAPI) ? (FileTransferAPI) found : null;
		}
		return transfer;
	}

	public synchronized void addListener(TransferListener listener) {
		listeners.add(listener);
	}

	private Map foldersOf(int type) {
		Integer key = new Integer(type);
		Map map = (Map) folders.get(key);
		if (null == map) {
			map = new LinkedHashMap();
			folders.put(key, map);
		}
		return map;
	}

	/**
	 * Shares the system path under the virtual folder name for the type: the files the peer sends
	 * into that name arrive in the system path.
	 */
	public synchronized void addItem(int type, String virtualPath, SystemPath real) {
		foldersOf(type).put(new KPath(virtualPath).getFullName(false), real);
		FileTransferAPI transfer = plugin();
		if (null != transfer && null != real) {
			transfer.addVirtual(type, virtualPath, real.getFullName());
		}
	}

	/** Knows the virtual folder name for the type, with no system path (one already known stays). */
	public synchronized void addEntry(int type, String virtualPath) {
		Map map = foldersOf(type);
		String name = new KPath(virtualPath).getFullName(false);
		if (!map.containsKey(name)) {
			map.put(name, null);
		}
	}

	/** The system path of the virtual path, through the shared folder it lies in; null when none. */
	public synchronized SystemPath findSystemPath(int type, KPath virtualPath) {
		Map map = foldersOf(type);
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			KPath folder = new KPath((String) e.getKey());
			if (null != e.getValue() && virtualPath.isInPath(folder)) {
				String rest = virtualPath.getReminder(folder).getFullName();
				SystemPath base = (SystemPath) e.getValue();
				return (0 == rest.length()) ? base : new SystemPath(base, rest);
			}
		}
		return null;
	}

	/** The virtual path leads to a place on this computer, through a folder known for the type. */
	public boolean exists(int type, KPath fullPath) {
		return null != findSystemPath(type, fullPath);
	}

	/** The entry of the path (virtual when virt is true, else on this computer); null when none. */
	public synchronized TransferEntry findEntry(int type, KPath fullPath, boolean virt) {
		for (Iterator it = entries.iterator(); it.hasNext();) {
			TransferEntry e = (TransferEntry) it.next();
			KPath path = virt ? e.getVirtualPath() : e.getSystemPath();
			if (e.getPeerId() == type && null != path && path.equalIgnoreSeparator(fullPath)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Sends the file at source, on this computer, to the peer (type, its id) into the folder
	 * destination on the peer's side, through the file transfer plug-in; false when the file is
	 * missing, the engine is closed or the plug-in refuses it.
	 */
	public boolean enqueue(int type, KPath source, KPath destination, int dataSize) {
		File file = new File(source.getFullName());
		FileTransferAPI transfer = plugin();
		if (!open || null == transfer || !file.isFile()) {
			return false;
		}
		TransferEntry entry = new TransferEntry(type, new KPath(destination, source.getItemName()), new SystemPath(file), true, 0);
		if (!accepted(entry)) {
			return false;
		}
		String parent = (null == file.getParentFile()) ? "" : file.getParentFile().getPath();
		if (!transfer.sendFile(type, file.getPath(), parent, destination.getFullName(), whenDone(entry, null), true, 0)) {
			return false;
		}
		synchronized (this) {
			entries.add(entry);
		}
		notifyUpdate(entry, true);
		return true;
	}

	/** Drops the queued entries of the path. */
	public void cancel(KPath fullPath) {
		List dropped = new ArrayList();
		synchronized (this) {
			for (Iterator it = entries.iterator(); it.hasNext();) {
				TransferEntry e = (TransferEntry) it.next();
				if (fullPath.equalIgnoreSeparator(e.getSystemPath()) || fullPath.equalIgnoreSeparator(e.getVirtualPath())) {
					it.remove();
					dropped.add(e);
				}
			}
		}
		for (Iterator it = dropped.iterator(); it.hasNext();) {
			notifyUpdate((TransferEntry) it.next(), false);
		}
	}

	/**
	 * The plug-in's transfer, with the peer (type), of the file at the path on this computer: the
	 * file that arrives there when received is true, else the file sent from there; null when none
	 * runs. It is paused, resumed or stopped through its pause(), unpause() and cancel().
	 */
	public FileEvent findEvent(int type, KPath fullPath, boolean received) {
		FileTransferAPI transfer = plugin();
		return (null == transfer) ? null : transfer.findAbsoluteEvent(type, fullPath.getFullName(), received);
	}

	/**
	 * Makes the folder of the file at the path on this computer ready for it to arrive in; once it
	 * has arrived, it is recorded (addFile).
	 */
	public void prepare(KPath fullPath) {
		File file = new File(fullPath.getFullName());
		if (null != file.getParentFile()) {
			file.getParentFile().mkdirs();
		}
		FileTransferAPI transfer = plugin();
		if (null != transfer) {
			transfer.registerFile(file.getPath(), whenDone(null, file.getPath()));
		}
	}

	/**
	 * Hears the plug-in's transfer of a file: the sent entry's (sending side), or the file arriving
	 * at receivedPath (receiving side). While it runs, the listeners hear of its progress; once it
	 * is done, they hear of the sent file, or the file that arrived is recorded.
	 */
	private FileTransferAPI.FileTransferMonitor whenDone(final TransferEntry sent, final String receivedPath) {
		return new FileTransferAPI.FileTransferMonitor() {
			private boolean done;

			public void updateEvent(FileEvent event, boolean fromReceiver) {
				boolean finished;
				synchronized (this) {
					if (done || fromReceiver != (null != receivedPath)) {
						return;
					}
					finished = done = DONE == event.getAbsoluteStatus();
				}
				if (!finished) {
					notifyProgress((null == receivedPath) ? sent : new TransferEntry(-1, new KPath(receivedPath), new SystemPath(new File(receivedPath)), false, 0),
							event.getPercent(), event.getBPS());
				} else if (null == receivedPath) {
					notifyReceived(sent);
				} else {
					plugin().unregisterFile(receivedPath);
					addFile(new File(receivedPath));
				}
			}

			public boolean confirmReceive(FileEvent event) {
				return open;
			}
		};
	}

	/**
	 * Records a file that arrived, and tells the listeners: under its virtual path when it lies in a
	 * folder shared with a peer, else under its own path.
	 */
	public void addFile(File file) {
		SystemPath path = new SystemPath(file);
		int type = -1;
		KPath virtualPath = new KPath(file.getPath());
		synchronized (this) {
			for (Iterator types = folders.entrySet().iterator(); types.hasNext();) {
				Map.Entry t = (Map.Entry) types.next();
				for (Iterator it = ((Map) t.getValue()).entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry) it.next();
					if (null != e.getValue() && path.isInPath((SystemPath) e.getValue())) {
						type = ((Integer) t.getKey()).intValue();
						virtualPath = new KPath(new KPath((String) e.getKey()), path.getReminder((SystemPath) e.getValue()).getFullName());
					}
				}
			}
		}
		TransferEntry entry = new TransferEntry(type, virtualPath, path, false, TransferEntry.ACTION_RECEIVED);
		synchronized (this) {
			entries.add(entry);
		}
		notifyUpdate(entry, true);
		notifyReceived(entry);
	}

	public synchronized void reset() {
		entries.clear();
		folders.clear();
	}

	public synchronized void close() {
		open = false;
		reset();
		listeners.clear();
	}

	private boolean accepted(TransferEntry entry) {
		Object[] all;
		synchronized (this) {
			all = listeners.toArray();
		}
		for (int i = 0; i < all.length; i++) {
			if (!((TransferListener) all[i]).acceptMessage(entry)) {
				return false;
			}
		}
		return true;
	}

	private void notifyUpdate(TransferEntry entry, boolean added) {
		Object[] all;
		synchronized (this) {
			all = listeners.toArray();
		}
		for (int i = 0; i < all.length; i++) {
			((TransferListener) all[i]).onServiceUpdate(entry, added);
		}
	}

	private void notifyProgress(TransferEntry entry, int percent, int bytesPerSecond) {
		Object[] all;
		synchronized (this) {
			all = listeners.toArray();
		}
		for (int i = 0; i < all.length; i++) {
			((TransferListener) all[i]).onProgress(entry, percent, bytesPerSecond);
		}
	}

	private void notifyReceived(TransferEntry entry) {
		Object[] all;
		synchronized (this) {
			all = listeners.toArray();
		}
		for (int i = 0; i < all.length; i++) {
			((TransferListener) all[i]).onMessageReceived(entry);
		}
	}
}
