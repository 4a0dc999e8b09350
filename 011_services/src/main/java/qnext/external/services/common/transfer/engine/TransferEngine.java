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
import qnext.services.api.CommonAPI;

/**
 * The file transfer engine of the file sharing service: it knows the shared folders of each peer
 * (type) under their virtual names and maps virtual paths to paths on this computer, keeps the
 * files queued to be sent, and records the files that arrive; its listeners hear of each.
 */
public class TransferEngine {

	private final List listeners = new ArrayList();
	/** type -> (virtual folder name -> system path, or null for a folder known by name only) */
	private final Map folders = new LinkedHashMap();
	private final List entries = new ArrayList();
	private boolean open;

	/** Opens the engine for the service of the api. */
	public synchronized boolean start(CommonAPI api) {
		open = true;
		return true;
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

	/** Shares the system path under the virtual folder name for the type. */
	public synchronized void addItem(int type, String virtualPath, SystemPath real) {
		foldersOf(type).put(new KPath(virtualPath).getFullName(false), real);
	}

	/** Knows the virtual folder name for the type, with no system path. */
	public synchronized void addEntry(int type, String virtualPath) {
		foldersOf(type).put(new KPath(virtualPath).getFullName(false), null);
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
	 * Queues the file of the virtual path fullPath to be sent to the peer (type) into destination;
	 * false when the file is not shared or the engine is closed.
	 */
	public boolean enqueue(int type, KPath destination, KPath fullPath, int dataSize) {
		SystemPath source = findSystemPath(type, fullPath);
		if (!open || null == source || !source.exists()) {
			return false;
		}
		TransferEntry entry = new TransferEntry(type, new KPath(destination, fullPath.getItemName()), source, true, 0);
		if (!accepted(entry)) {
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

	/** Makes the folder of the path on this computer, ready for files to arrive in. */
	public void prepare(KPath fullPath) {
		new File(fullPath.getFullName()).mkdirs();
	}

	/** Records a file that arrived, and tells the listeners. */
	public void addFile(File file) {
		SystemPath path = new SystemPath(file);
		TransferEntry entry = new TransferEntry(-1, new KPath(file.getPath()), path, false, TransferEntry.ACTION_RECEIVED);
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
