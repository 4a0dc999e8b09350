package qnext.external.services.file.client.logic.transferqueue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qnext.external.services.common.transfer.engine.TransferEntry;
import qnext.external.services.file.client.UploadItem;
import qnext.external.services.file.client.logic.AutoResumeTransfer;
import qnext.external.services.file.client.logic.ClientCommand;
import qnext.external.services.file.client.logic.PathMapStore;
import qnext.external.services.file.client.logic.TransferClient;
import qnext.external.services.file.client.logic.TransferListener;
import qnext.external.services.file.client.logic.TransferManager;
import qnext.external.services.file.common.IdGenerator;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.message.MessageFactory;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.io.FileTransfer;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.net.ClientConnection;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.peernode.transfer.FileEvent;
import qnext.services.api.ClientAPI;

/**
 * The client's queue of file transfers: downloads and uploads wait in priority order, at most
 * MAX_ACTIVE run at once, and each one that may start is asked of the server (a download) or
 * announced to it (an upload) through the transmitter, under its file id. The server's reply
 * (command 302 or 303) fails the transfer or lets an upload's file go to the file engine; a file
 * that arrives ends its download, and one that is sent ends its upload.
 *
 * Local files are named by tokens ("%%id%%" plus the file name) that the transfers map to their
 * folders here, in the file engine under the server's id.
 *
 * The queue's buttons and menu call the TransferClient methods by other names than their acts:
 * getTransfers raises and getStatuses lowers the waiting transfers, resumeTransfers pauses,
 * removeTransfers starts (resumes), pauseTransfers removes, and cancelDirectory opens the file; a
 * null array of ids stands for every transfer.
 */
public class TransferQueue implements TransferClient, PathMapStore, ClientConnection,
		qnext.external.services.common.transfer.entry.listener.TransferListener {

	/** Transfers that run at once. */
	public static final int MAX_ACTIVE = 3;

	private final int serverUID;
	private final ClientAPI api;
	private final Transmitter sender;
	private final ClientCommand dispatcher;
	private final FileTransfer fileIO = new FileTransfer();
	private final TransferPairManager pairs;
	/** id -> the time, percent and speed (bytes per second) last shown of a running transfer */
	private final Map running = new HashMap();
	private boolean paused;

	public TransferQueue(int serverUID, ClientAPI api, TransferManager manager, Transmitter sender, ClientCommand dispatcher,
			PermissionManager permissions) {
		this.serverUID = serverUID;
		this.api = api;
		this.sender = sender;
		this.dispatcher = dispatcher;
		fileIO.start(api);
		fileIO.addListener(this);
		pairs = new TransferPairManager(manager, permissions, fileIO, MAX_ACTIVE);
	}

	/** Queues the remote file (downloadDestTagPath) into the local folder srcPath names. */
	public boolean startDownload(Long id, PersistentFile remote, KPath downloadDestTagPath, KPath srcPath, TransferListener listener) {
		KPath localFile = new KPath(srcPath, downloadDestTagPath.getItemName());
		TransferItem item = new TransferItem(id, remote, true, downloadDestTagPath, localFile, listener);
		pairs.addTransfer(id, item);
		show(301, item, 0, 0);
		changed();
		processQueue();
		return true;
	}

	/** Queues the local file (srcTag) into the remote folder destTag, as the remote file of its name there. */
	public boolean startUpload(Long id, KPath srcTag, KPath destTag, TransferListener listener) {
		TransferItem item = new TransferItem(id, null, false, srcTag, destTag.getWithChild(srcTag.getItemName()), listener);
		pairs.addTransfer(id, item);
		show(301, item, 0, 0);
		changed();
		processQueue();
		return true;
	}

	/**
	 * Starts the waiting transfers while there is room for them and the queue is not paused; a paused
	 * one waits (activateNextTransfer gives it back, still queued, when none may start).
	 */
	public synchronized void processQueue() {
		while (!paused && pairs.canActivateMore(MAX_ACTIVE)) {
			TransferItem item = pairs.activateNextTransfer(fileIO, serverUID);
			if (null == item || item.isPaused()) {
				return;
			}
			item.resetFlags();
			if (item.isDownload()) {
				if (item.hasTagPathFor(fileIO, serverUID)) {
					fileIO.prepare(item.getTagPath(fileIO, serverUID));
				}
				sender.sendTransferWithCallback(MessageFactory.createPathPair(item.getId(), item.getSrcTagFullName(), item.getDestTagFullName()), this);
			} else {
				sender.sendTransferWithCallback(MessageFactory.createSinglePath(item.getId(), item.getDestTagFullName()), this);
			}
		}
	}

	/** The server's reply to a transfer request: a refusal fails it, an accepted upload sends its file. */
	public boolean handleTransferData(KFSTransferData data) {
		TransferItem item = pairs.getPair(data.getPacketUID());
		if (null == item || !(data instanceof StatusMessage)) {
			return true;
		}
		StatusMessage status = (StatusMessage) data;
		if (!status.isSucceed()) {
			item.notifyStatus(status.getStatus());
			end(item, 11);
		} else if (!item.isDownload() && item.hasTagPathFor(fileIO, serverUID)) {
			SystemPath local = item.getTagPath(fileIO, serverUID);
			if (!fileIO.enqueue(serverUID, local, item.getDestTagFullName().getParent(), (int) local.getFile().length())) {
				end(item, 11);
			}
		} else if (!item.isDownload()) {
			end(item, 11);
		}
		return true;
	}

	/** A file that arrived ends the download that waits for it. */
	public void onMessageReceived(TransferEntry entry) {
		SystemPath path = (null == entry.getSystemPath()) ? null : new SystemPath(entry.getSystemPath().getFullName());
		TransferItem item = (null == path) ? null : pairs.getPairByPath(path);
		if (null != item) {
			end(item, -102);
		}
	}

	/** A running transfer's row shows its percent and speed, when the percent changed or half a second passed. */
	public void onProgress(TransferEntry entry, int percent, int bytesPerSecond) {
		TransferItem item = (null == entry.getSystemPath()) ? null : pairs.getPairByPath(new SystemPath(entry.getSystemPath().getFullName()));
		long now = System.currentTimeMillis();
		synchronized (running) {
			long[] last = (null == item) ? null : (long[]) running.get(item.getId());
			if (null == item || (null != last && percent == last[1] && now - last[0] < 500)) {
				return;
			}
			running.put(item.getId(), new long[] { now, percent, bytesPerSecond });
		}
		show(21, item, percent, bytesPerSecond / 1024);
	}

	public void onServiceUpdate(TransferEntry entry, boolean added) {
	}

	public boolean acceptMessage(TransferEntry entry) {
		return true;
	}

	/**
	 * Ends the transfer with the command of TransferPairManager.applyCommand (-102 done, 11 failed).
	 * A file that is done shows in the explorer where it arrived: a downloaded file joins the local
	 * folder's list (72), an uploaded file the remote folder's list (73).
	 */
	private void end(TransferItem item, int command) {
		SystemPath path = pairs.getActivePath(item.getId());
		pairs.applyCommand(item.getId(), path, command);
		item.finish(fileIO, serverUID);
		synchronized (running) {
			running.remove(item.getId());
		}
		show(21, item, 0, 0);
		if (-102 == command && null != dispatcher) {
			if (item.isDownload()) {
				dispatcher.execute(72, path.getFullName());
			} else {
				dispatcher.execute(73, new UploadItem(path, VirtualPath2.create(item.getDestTagFullName().getParent(), "%%"), 100));
			}
		}
		changed();
		processQueue();
	}

	/** Shows the transfer in the queue view: 301 a new one, 21 its progress, speed and state (a done one at 100%). */
	private void show(int command, TransferItem item, int percent, int speedKBps) {
		if (null != dispatcher) {
			KFSGuiTransferInfo info = new KFSGuiTransferInfo();
			info.setTransferData(item, fileIO, serverUID);
			if (21 == command) {
				info.setUpdateData(info.getID(), info.getFileName(), item.isCompleted() ? 100 : percent, speedKBps, info.getState(), info.getSize());
			}
			dispatcher.execute(command, info);
		}
	}

	/** Tells the view that the list of transfers changed. */
	private void changed() {
		if (null != dispatcher) {
			dispatcher.execute(1100, null);
		}
	}

	public void addPathMapping(String tokenKey, SystemPath path) {
		fileIO.addItem(serverUID, tokenKey, path);
	}

	/** The token keeps its name but no longer leads to a folder. */
	public void removePathMapping(String tokenKey) {
		fileIO.addEntry(serverUID, tokenKey);
	}

	/** Removes the transfers, every one when ids is null: a running one stops. */
	public void pauseTransfers(Long[] ids) {
		cancelTransfers((null == ids) ? allIds() : ids);
	}

	/** Pauses the transfers, every one when ids is null. */
	public void resumeTransfers(Long[] ids) {
		hold(ids, true);
	}

	/** Queues the failed transfers again, every failed one when ids is null. */
	public void retryTransfers(Long[] ids) {
		ids = (null == ids) ? allIds() : ids;
		for (int i = 0; i < ids.length; i++) {
			TransferItem item = pairs.getPair(ids[i]);
			if (null != item && item.isFailed()) {
				TransferItem again = new TransferItem(ids[i], item, item.getSrcTagFullName(), item.getDestTagFullName());
				pairs.addTransfer(ids[i], again);
				show(21, again, 0, 0);
			}
		}
		changed();
		processQueue();
	}

	/** Lets the paused transfers go on, every one when ids is null. */
	public void removeTransfers(Long[] ids) {
		hold(ids, false);
		processQueue();
	}

	/**
	 * Pauses (paused true) or resumes the transfers that have not ended, every one when ids is null
	 * (as TransferPairManager.getTransferInfos does): a paused waiting transfer does not start, and a
	 * running one's file holds in the transfer plug-in.
	 */
	private void hold(Long[] ids, boolean paused) {
		if (null == ids) {
			pairs.getTransferInfos(paused, fileIO, serverUID, dispatcher);
		}
		Long[] all = (null == ids) ? allIds() : ids;
		for (int i = 0; i < all.length; i++) {
			TransferItem item = pairs.getPair(all[i]);
			if (null != item && !ended(item)) {
				if (null != ids) {
					pairs.updateRunState(all[i], paused);
				}
				FileEvent event = event(item);
				if (null != event && paused != event.getLocalPause()) {
					if (paused) {
						event.pause();
					} else {
						event.unpause();
					}
				}
				long[] last;
				synchronized (running) {
					last = (long[]) running.get(all[i]);
				}
				show(21, item, (null == last) ? 0 : (int) last[1], 0);
			}
		}
	}

	/** Cancels the transfers: a running one's file stops, and each leaves the queue, and its row the view. */
	public void cancelTransfers(Long[] ids) {
		for (int i = 0; i < ids.length; i++) {
			TransferItem item = pairs.getPair(ids[i]);
			FileEvent event = (null == item) ? null : event(item);
			if (null != item) {
				item.setCancelled();
				item.removeIfPresent(fileIO, serverUID);
			}
			pairs.removeTransfer(ids[i], null);
			if (null != event) {
				event.cancel();
			}
			synchronized (running) {
				running.remove(ids[i]);
			}
			if (null != dispatcher) {
				dispatcher.execute(332, ids[i]);
			}
		}
		changed();
		processQueue();
	}

	/** The transfer plug-in's transfer of the running item's file, or null. */
	private FileEvent event(TransferItem item) {
		SystemPath path = pairs.getActivePath(item.getId());
		return (null == path) ? null : fileIO.findEvent(serverUID, path, item.isDownload());
	}

	/** The ids of every transfer of the queue. */
	private Long[] allIds() {
		List ids = new ArrayList();
		for (PairIterator it = pairs.getPairIterator(); it.hasNext();) {
			ids.add(((TransferItem) it.next()).getId());
		}
		return (Long[]) ids.toArray(new Long[ids.size()]);
	}

	private static boolean ended(TransferItem item) {
		return item.isCompleted() || item.isFailed() || item.isSkipped() || item.isCancelled();
	}

	/** Opens the file at the path with the program the system gives it (the install's scripts/resource). */
	public void cancelDirectory(KPath path) {
		api.activateResource(path.getFullName());
	}

	/** Moves the waiting transfers one place up, the view's rows with them (330). */
	public Object getTransfers(Long[] ids) {
		boolean moved = pairs.raisePriority(ids);
		if (moved && null != dispatcher) {
			dispatcher.execute(330, ids);
		}
		return Boolean.valueOf(moved);
	}

	/** Moves the waiting transfers one place down, the view's rows with them (331). */
	public Object getStatuses(Long[] ids) {
		boolean moved = pairs.lowerPriority(ids);
		if (moved && null != dispatcher) {
			dispatcher.execute(331, ids);
		}
		return Boolean.valueOf(moved);
	}

	public boolean isPaused(Long id) {
		TransferItem item = pairs.getPair(id);
		return null != item && item.isPaused();
	}

	public boolean isActive(Long id) {
		return pairs.isActive(id);
	}

	/**
	 * Whether the transfer has left the run of the queue (it ended, or is no longer kept, and only
	 * its row is left), so that it is neither paused, resumed nor moved.
	 */
	public boolean isQueued(Long id) {
		TransferItem item = pairs.getPair(id);
		return null == item || ended(item);
	}

	public boolean isCompleted(Long id) {
		TransferItem item = pairs.getPair(id);
		return null != item && item.isCompleted();
	}

	public boolean isFailed(Long id) {
		TransferItem item = pairs.getPair(id);
		return null != item && item.isFailed();
	}

	public boolean isIdle() {
		return pairs.isIdle();
	}

	public boolean isEmpty() {
		return 0 == pairs.getPairCount();
	}

	/** Whether no transfer waits or runs, so that none is left to pause or start. */
	public boolean isBusy() {
		return 0 == pairs.getTotalCount();
	}

	public boolean isTransferActive() {
		return pairs.getActiveCount() > 0;
	}

	public synchronized void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			processQueue();
		}
	}

	/** Removes every transfer: the running ones stop. */
	public void clearAll() {
		pauseTransfers(null);
	}

	/** Removes the transfers that have ended, before a new operation fills the queue. */
	public void reset() {
		removeAll(true);
	}

	private void removeAll(boolean endedOnly) {
		for (PairIterator it = pairs.getPairIterator(); it.hasNext();) {
			TransferItem item = (TransferItem) it.next();
			if (!endedOnly || ended(item)) {
				pairs.removeTransfer(item.getId(), null);
			}
		}
		changed();
	}

	/**
	 * The waiting and running transfers, and the speeds of the running downloads and uploads (bytes
	 * per second), which the status line shows beside the downloading and uploading counts.
	 */
	public void fillStatistics(TransferStatistics statistics) {
		statistics.resetStatistics();
		for (PairIterator it = pairs.getPairIterator(); it.hasNext();) {
			TransferItem item = (TransferItem) it.next();
			if (!item.isStarted()) {
				KFSGuiTransferInfo info = new KFSGuiTransferInfo();
				info.setTransferData(item, fileIO, serverUID);
				statistics.accumulate(info, serverUID);
			}
		}
		int[] speeds = new int[2];
		for (Enumeration e = pairs.getActiveEnumeration(); e.hasMoreElements();) {
			TransferItem item = pairs.getPair(((ActivePairEntry) e.nextElement()).getId());
			if (null != item) {
				KFSGuiTransferInfo info = new KFSGuiTransferInfo();
				info.setTransferData(item, fileIO, serverUID);
				statistics.accumulate(info, serverUID);
				synchronized (running) {
					long[] last = (long[]) running.get(item.getId());
					speeds[item.isDownload() ? 0 : 1] += (null == last || item.isPaused()) ? 0 : (int) last[2];
				}
			}
		}
		statistics.setLimits(speeds[0], speeds[1]);
	}

	public void fillProgressStatistics(TransferStatistics statistics) {
		fillStatistics(statistics);
	}

	/** The transfers to resume after a restart. */
	public Object[] exportTransfers() {
		KFSPersistentPairInfo[] infos = pairs.getPairInfos(fileIO, serverUID);
		List kept = new ArrayList();
		for (int i = 0; i < infos.length; i++) {
			if (null != infos[i]) {
				kept.add(infos[i]);
			}
		}
		return kept.toArray(new KFSPersistentPairInfo[kept.size()]);
	}

	/** Queues again, through the resume operation, the transfers that exportTransfers gave before a restart. */
	public void restoreTransfer(AutoResumeTransfer listener, Serializable pairInfos) {
		Object[] infos = (pairInfos instanceof Object[]) ? (Object[]) pairInfos : new Object[] { pairInfos };
		for (int i = 0; i < infos.length; i++) {
			if (infos[i] instanceof KFSPersistentPairInfo) {
				listener.handleFile(new Long(IdGenerator.nextId()), (KFSPersistentPairInfo) infos[i]);
			}
		}
	}

	public void dispose() {
		removeAll(false);
		fileIO.close();
	}
}
