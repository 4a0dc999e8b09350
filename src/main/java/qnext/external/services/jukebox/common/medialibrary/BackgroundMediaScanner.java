/*
 * Keeps a registry of consumers, each with a list of shared items and a rescan interval, and
 * derives from it whether background scanning should run. For consumers marked direct, it drives a
 * FileScanManager: it creates the manager lazily, sets its delay to the smallest consumer
 * interval, and adds or removes one filter per shared item. Subclasses supply the scheduling,
 * per-item processing, loading and export. Results flow back through CountingListener and its
 * subclasses, which count bind events, set updatePending and then call fireListeners to signal
 * registered Binders. pendingItems records items already queued, so a repeat request for an item
 * only logs.
 */
package qnext.external.services.jukebox.common.medialibrary;

import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Element;

import qnext.external.services.common.scan.FileScanManager;
import qnext.external.services.common.scan.ScanStatsListener;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.diagnostics.DebugLog.ErrorLevel;
import qnext.external.services.lib.audio.config.AudioFileItem;
import qnext.external.services.lib.audio.tag.AudioTagKeys;
import qnext.external.services.lib.core.Binder;
import qnext.external.services.lib.core.IndexedSetter;
import qnext.external.services.lib.core.SortableValue;
import qnext.external.services.lib.data.resource.PropertyMap;
import qnext.external.services.lib.data.resource.ReadOnlyProperties;
import qnext.external.services.lib.data.resource.Resource;
import qnext.external.services.lib.data.resource.file.AttributeNames;
import qnext.external.services.lib.data.util.Enumerations;
import qnext.external.services.lib.external.util.DesktopSupport;
import qnext.services.api.SkinAPI;

public abstract class BackgroundMediaScanner
{
	protected static final boolean verbose = false;
	protected static final String threadName = "JB Background File Scanner";

	/**
	 * Marks a consumer or a delay as having no periodic rescan; both Consumer and clampDelay
	 * accept it in place of a real delay.
	 */
	public static final long NO_TIMEOUT = -1;
	public static final int DEFAULT_SCAN_INTERVAL = 4 * 60 * 60 * 1000;
	/**
	 * One minute, the smallest delay clampDelay lets through.
	 */
	public static final int MIN_DELAY_MS = 60 * 1000;

	/**
	 * Maps consumer id to Consumer; every access locks this table's own monitor, not this object.
	 */
	protected final Hashtable consumers;
	/**
	 * Guarded by locking the list itself; scheduleUpdate adds items and PendingItemsListener
	 * removes them when the update completes.
	 */
	protected List pendingItems = new LinkedList();

	/**
	 * True while the last registration change left at least one consumer registered.
	 */
	protected AtomicBoolean running = new AtomicBoolean(false);
	/**
	 * Set by CountingListener when an update produced events, and cleared by fireListeners, so
	 * each pending update signals listeners once.
	 */
	protected AtomicBoolean updatePending = new AtomicBoolean(false);

	protected volatile boolean changed = false;

	/**
	 * Holds the album, author and genre tag keys that enumerateItems exposes.
	 */
	protected final String [] mediaTypes = new String[]{ AudioTagKeys.getInstance().album, AudioTagKeys.getInstance().author, AudioTagKeys.getInstance().genre };
	
	protected FileScanManager scanner = null;
	protected BackgroundMediaScanner()
	{
		consumers = new Hashtable();
	}
	
	private static BackgroundMediaScanner instance;
	private static final boolean debug = false;
	private Collection listeners = new LinkedList();
	
	/**
	 * Lazily creates the single MediaLibraryCache; being synchronized stops two threads from
	 * creating two instances.
	 */
	public static final synchronized BackgroundMediaScanner getInstance()
	{
		if(null == instance)
			instance = new MediaLibraryCache();
		return instance;
	}
	
	public void initSkin(SkinAPI apis)
	{
		MediaLibraryDebug.init(apis);
	}
	
	public void addConsumer(boolean isDirectXmlFile, Object consumerId, List sharedItems, long timeUpdate)
	{
		updateConsumers(true, isDirectXmlFile, consumerId, sharedItems, timeUpdate);
	}

	public void removeConsumer(boolean isDirectXmlFile, Object consumerId, List sharedItems, long timeUpdate)
	{
		updateConsumers(false, isDirectXmlFile, consumerId, sharedItems, timeUpdate);
	}

	/**
	 * Synchronized on this, so adds and removes run one at a time; the registry is updated first,
	 * and scanner filters and scheduling follow from the new running state.
	 */
	private final synchronized void updateConsumers(boolean addConsumer, boolean isDirect, Object consumerId, List sharedItems, long timeUpdate)
	{
		// When adding, running is always true; when removing, it stays true only if other
		// consumers remain.
		boolean newRunning = updateRegistration(addConsumer, isDirect, consumerId, 
							sharedItems, timeUpdate), oldRunning = running.getAndSet(newRunning), starting = false;

		// shouldRestart is consulted only when the running state actually flips.
		if(newRunning != oldRunning)
			starting = shouldRestart(newRunning);
		if(true == isDirect)
		{
			if(null == scanner)	
				scanner = new FileScanManager(BackgroundMediaScanner.threadName, new ScanCallback(), getScannerName());
		
			// Each direct change resets the scanner delay from the current registry, for example
			// 60000 ms when the smallest consumer interval is one minute.
			long delay = getScanDelay();
			scanner.setDelays(0, 0, delay);
		}
		Iterator iter = sharedItems.iterator();
		int itemStatus = 0;

		for (;iter.hasNext();)
		{
			Object cur = iter.next();

			// An add takes getItemState and a removal takes getNewItemState; a positive result
			// keeps the item as a scanner filter and zero or less drops it.
			if(true == addConsumer)
				itemStatus = getItemState(cur);
			else
				itemStatus = getNewItemState(cur);
			
			if(true == isDirect)
			{
				if(itemStatus > 0)
					scanner.addFilter(cur);
				else
					scanner.removeFilter(cur);
			}
		}
		// A direct add is scheduled 30 s later and a direct removal 10 s later.
		if(true == isDirect)
			scheduleWithDelay((true == addConsumer) ? 30000 : 10000);
		// && binds tighter than ||, so this schedules at 120 s after every removal, or after an
		// add that switched scanning on and for which shouldRestart returned true.
		if(false == addConsumer || (newRunning != oldRunning && true == newRunning) && (true == starting))
			scheduleAfter(120000);

		// When the last consumer leaves, the scanner is closed before subclasses are told through
		// onActiveChanged.
		if(newRunning != oldRunning && false == newRunning)
		{
			if(null != scanner)
				scanner.closeScanner();
			onActiveChanged(isDirect);
		}
	}
	
	protected void onActiveChanged(boolean isDirect)
	{

	}
	
	protected abstract String getScannerName();
	
	/**
	 * Registering an id that is already present replaces the old Consumer after a warning;
	 * removing an unknown id only warns. Consumer's constructor may throw before the table
	 * changes.
	 */
	private final boolean updateRegistration(boolean addConsumer, boolean isDirect, Object consumerId, List sharedItems, long timeUpdate)
	{
		synchronized (consumers)
		{
			boolean running = false;

			if(true == addConsumer)
			{
				Consumer consumer = new Consumer(consumerId, sharedItems, isDirect, timeUpdate);
				Object old = consumers.get(consumerId);

				if(null != old)
				{
					DebugLog.log("Consumer is already registered: " + consumerId, ErrorLevel.WARN, true);
				}
				consumers.put(consumerId, consumer);
				running = true;
			} else
			{
				Object old = consumers.remove(consumerId);

				if(null == old)
					DebugLog.log("Cannot find a Consumer for unregistered: " + consumerId, ErrorLevel.WARN, true);
				running = consumers.size() > 0;
			}
			return running;
		}
	}

	/**
	 * Works on a copy of the consumers because each removeConsumer call changes the table. Every
	 * consumer is removed as direct whatever its stored flag, and the scanner is closed
	 * afterwards.
	 */
	void refreshAll()
	{
		List snapshot;
		synchronized (consumers)
		{
			snapshot = new LinkedList(consumers.values());
		}
		Iterator iter = snapshot.iterator();

		for (; iter.hasNext();)
		{
			Consumer val = (Consumer) iter.next();

			removeConsumer(true, val.getConsumerId(), val.getSharedItems(), val.getTimeUpdate());
		}
		scheduleAfter(0);
		if (null != scanner)
			scanner.closeScanner();
	}

	/**
	 * Concatenates the shared lists of all consumers; an item shared by two consumers appears
	 * twice.
	 */
	final List collectItems()
	{
		List result = new LinkedList();

		synchronized (consumers)
		{
			Iterator iter = consumers.values().iterator();

			for (; iter.hasNext();)
			{
				Consumer val = (Consumer) iter.next();
				List si = val.getSharedItems();
				result.addAll(si);
			}
		}
		return result;
	}

	Element toXml()
	{
		return null;
	}
	
	void onFileAdded(File file)
	{
		
	}
	
	void onFileRemoved(File file)
	{
		
	}
	
	boolean acceptsFile(File file)
	{
		return true;
	}
	
	boolean isIndexable(File file)
	{
		return true;
	}
	
	public void onConsumerRemoved(Object consumerId)
	{
		
	}
	
	public Enumeration enumerateItems()
	{
		return Enumerations.forKeys(mediaTypes);
	}
	
	/**
	 * A nonzero debug setting "TimeMediaLibraryHddScan" overrides everything. Otherwise the
	 * smallest consumer interval wins, for example 300000 and 120000 give 120000. A consumer with
	 * NO_TIMEOUT makes the minimum -1, and with no consumers the result is NO_TIMEOUT.
	 */
	public long getScanDelay()
	{
		long val = DebugLog.getInt("TimeMediaLibraryHddScan", 0), result;
		
		if(val != 0)
			result = val;
		else
		{
			long timeUpdate = Integer.MAX_VALUE;
			synchronized (consumers)
			{
				Iterator iter = consumers.values().iterator();

				for (; iter.hasNext();)
				{
					Consumer cur = (Consumer)iter.next();
					long consumerTimeUpdate = cur.getTimeUpdate();
	
					if(consumerTimeUpdate < timeUpdate)
						timeUpdate = consumerTimeUpdate;
				}
			}
			result = (timeUpdate != Integer.MAX_VALUE) ? timeUpdate : BackgroundMediaScanner.NO_TIMEOUT;
		}

		return clampDelay(result);
	}


	/**
	 * Raises any delay below one minute to MIN_DELAY_MS, for example 5000 becomes 60000, while
	 * NO_TIMEOUT passes unchanged.
	 */
	public static final long clampDelay(long result)
	{
		if (result < BackgroundMediaScanner.MIN_DELAY_MS && result != BackgroundMediaScanner.NO_TIMEOUT)
		{
			DebugLog.log("Time is too small: " + result + "ms (>=1000ms)", ErrorLevel.DEBUG, false);
			result = BackgroundMediaScanner.MIN_DELAY_MS;
		}
		return result;
	}
	
	/**
	 * A SortableValue counts only when loadItems returns an AudioFileItem; any other entry counts
	 * only when checkRemoved is true.
	 */
	public static int countMatches(List keywords, Collection items, boolean checkRemoved)
	{
		BackgroundMediaScanner bfs = BackgroundMediaScanner.getInstance();
		int result = 0;
		for(Iterator iter = items.iterator();iter.hasNext();)	
		{
			Object cur = iter.next();
			
			if(cur instanceof SortableValue)
			{
				Resource pm = bfs.loadItems(keywords, (SortableValue)cur);
				
				if(!(pm instanceof AudioFileItem))
					continue;
				result++;
			} else if(true == checkRemoved)
				result++;
		}		
		return result;
	}

	public Collection findMatches(List items)
	{
		// Restricts the export to resources whose type matches the audio file mask, with no
		// target.
		Map criteria = new HashMap();
		criteria.put(AttributeNames.getInstance().typeKey, AudioFileItem.fileMask());
		PropertyMap all = new PropertyMap(criteria);
		LinkedList result = new LinkedList();
		exportItemsTo(items, all, null, result);
		return result;
	}

	/**
	 * Does nothing unless scanning is running and a scanner exists. When the scanner cannot
	 * revalidate, items whose status is zero or less, across all consumers, are queued for an
	 * update.
	 */
	void revalidate()
	{
		if(false == running.get()) return;

		if(scanner == null)
		{
			DebugLog.log("Try to revalidate invalid scanner!", ErrorLevel.INFO, false);
			return;
		}
		if(false == scanner.revalidate())
		{
			// The failure is logged only when a periodic delay is configured.
			if(getScanDelay() != -1)
				DebugLog.log("Cannot start scanner: " + scanner, ErrorLevel.INFO, true);
			List newest = new LinkedList();

			synchronized (this.consumers)
			{
				Iterator iter = this.consumers.values().iterator();

				for (; iter.hasNext();)
				{
					Consumer c = (Consumer) iter.next();
					List shared = c.getSharedItems();
					Object item;

					for (int i = 0; i < shared.size(); i++)
					{
						item = shared.get(i);
						int modified = getItemStatus(item);

						if(0 >= modified)
							newest.add(item);
					}
				}
			}

			if(newest.size() > 0)	
				scheduleItems(newest, null);
		}
	}

	public Future scheduleItems(List sharedItems, IndexedSetter setUpdate)
	{
		return scheduleUpdate(sharedItems, setUpdate, null, 0, false);
	}
	
	/**
	 * Marks each item pending, then hands the whole list to scheduleWorker with a
	 * PendingItemsListener that clears the items again. With checkVals the call blocks on the
	 * future; an interruption or a worker failure is logged, and the future is still returned.
	 */
	private Future scheduleUpdate(List sharedItems, IndexedSetter setUpdate, Binder ul, long timeout, boolean checkVals)
	{
		Object cur;

		for (int i = 0; i < sharedItems.size(); i++)
		{
			cur = sharedItems.get(i);
			synchronized (pendingItems)
			{
				if(false == pendingItems.contains(cur))
					pendingItems.add(cur);
				else
					DebugLog.log("Item currently is updated: " + cur, ErrorLevel.DEBUG, false);
			}
		}
		
		Future result = scheduleWorker(sharedItems, setUpdate, new PendingItemsListener(sharedItems, ul), timeout);
		
		if(true == checkVals)
			try
			{
				result.get();
			} catch(InterruptedException x)
			{
				DebugLog.logThrowableAt(x, ErrorLevel.WARN);
			} catch (ExecutionException x)
			{
				DebugLog.logThrowableAt(x, ErrorLevel.WARN);
			}

		return result;
	}
	
	/**
	 * Returns the UID that ResultListener holds when processItem returns, or null if no bind
	 * happened by then.
	 */
	public SortableValue fetchResult(Object item, boolean checkValues)
	{
		ResultListener rl = new ResultListener(checkValues);
		processItem(item, rl);
		return rl.getResult();
	}
	
	/**
	 * An empty list returns at once. Every item is processed through one counting listener that
	 * also forwards each event to ul; the final onUpdateComplete signals the registered listeners
	 * only if at least one event occurred.
	 */
	public void updateItems(final List sharedItems, final Binder ul) throws ClassCastException, IllegalArgumentException
	{
		if (sharedItems.size() <= 0)
		{
			DebugLog.log("List for update is empty", ErrorLevel.DEBUG, true);
			return;
		}
		CountingListener cl = new CountingListener(true)
			{
				@Override
				public void bind(Object oldValue, Object newValue)
				{
					super.bind(oldValue, newValue);
					ul.bind(oldValue, newValue);
				}
			};
		
		for(Iterator iter = sharedItems.iterator();iter.hasNext();)	
		{
			Object cur = iter.next();
			processItem(cur, cl);
		}		
		cl.onUpdateComplete(true);
	}

	public void addListener(Binder listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}

	public void removeListener(Binder listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	public final boolean takePendingUpdates()
	{
		return fireListeners();
	}

	/**
	 * getAndSet lets only one caller fire per pending update. Listeners receive bind(null, null)
	 * as a bare change signal, and they are called while the listener list is locked.
	 */
	protected final boolean fireListeners()
	{
		if(false == updatePending.getAndSet(false)) return false;

		synchronized (listeners)
		{
			for(Iterator iter = listeners.iterator();iter.hasNext();)	
			{
				Binder l = (Binder)iter.next();
				l.bind(null, null);
			}
		}
		return true;
	}

	protected abstract void clearCache();
	protected abstract void onScanFinished();
	protected abstract boolean shouldRestart(boolean oldRunning);
	protected abstract int getItemState(Object item);
	protected abstract int getNewItemState(Object item);
	protected abstract int getItemStatus(Object item);
	public abstract void ensureStarted();
	
	protected abstract void scheduleAfter(long delay);
	protected abstract void scheduleWithDelay(long delay);
	protected abstract Future scheduleWorker(List items, IndexedSetter setUpdate, UpdateListener listener, long timeout);
	
	protected abstract void processItem(Object item, Binder ul);
	public abstract Resource loadItem(SortableValue item);
	public abstract Resource loadItems(List keywords, SortableValue item);
	public abstract File createOutputFile(List keywords, SortableValue handle);
	
	public abstract  void exportItems(List keywords, ReadOnlyProperties criteria, Collection result);
	public abstract  void exportItemsTo(List keywords, ReadOnlyProperties criteria, Object target, Collection result); 
	public abstract void exportToPath(List keywords, String filePath, Collection result);
	public abstract void appendItems(List ids, StringBuffer result);

	/**
	 * Counts bind events; onUpdateComplete does nothing when none occurred, and the modified
	 * argument is not used.
	 */
	protected class CountingListener implements UpdateListener
	{
		private long eventCount = 0;
		private final boolean notifyOnFinish;

		public CountingListener(boolean notifyOnFinish)
		{
			this.notifyOnFinish = notifyOnFinish;
		}
		
		public void bind(Object oldValue, Object newValue)
		{
			eventCount++;
		}
	
		public void onUpdateComplete(boolean modified)
		{
			if(eventCount > 0)
			{
				updatePending.set(true);
				if(true == notifyOnFinish)
					fireListeners();
				// changed is set only after listeners have been notified.
				changed = true;
			}
		}
	}
	
	protected class ResultListener extends CountingListener
	{
		private SortableValue result = null;

		public ResultListener(boolean notifyOnFinish)
		{
			super(notifyOnFinish);
		}
		
		@Override
		public void bind(Object oldValue, Object newValue)
		{
			super.bind(oldValue, newValue);
			if(newValue instanceof Resource)
			{
				result = ((Resource)newValue).getUid();
				if(true == result.equals(oldValue))
					DebugLog.log("Updated UID's should be different: " + result + '/' + ((Resource)newValue).getUid(), ErrorLevel.INFO, true);
			}
			else
				result = (SortableValue)oldValue;
			onUpdateComplete(true);
		}
		
		public SortableValue getResult()
		{
			return result;
		}
	}
	
	
	/**
	 * Forwards events to an optional Binder. On completion it removes its items from pendingItems
	 * and reports onScanFinished.
	 */
	protected class PendingItemsListener extends CountingListener
	{
		private final Binder listener;
		private final List items;
		
		public PendingItemsListener(List items, Binder listener)
		{
			super(true);
			this.items = items;
			this.listener = listener;
		}
		
		@Override
		public void bind(Object oldValue, Object newValue)
		{
			super.bind(oldValue, newValue);
			if(null != listener)
				listener.bind(oldValue, newValue);
		}

		@Override
		public void onUpdateComplete(boolean bModified)
		{
			super.onUpdateComplete(bModified);
			Object item;
			
			for(int i = 0; i < items.size(); i++)
			{
				item = items.get(i);
				synchronized(pendingItems)
				{
					pendingItems.remove(item);
				}
			}
			onScanFinished();
		}
	}


	/**
	 * Collects the events of one scan pass in a counter that scanStarting replaces, so
	 * scanStarting must run before any file event of that pass.
	 */
	private class ScanCallback extends ScanStatsListener
	{
		private CountingListener counter;
		
		@Override
		protected void onFileEvent(String filePath)
		{
			// A failure on one file is logged and the scan goes on; running out of memory closes
			// the scanner instead.
			try
			{
				processItem(filePath, counter);
			} catch (RuntimeException x)
			{
				DebugLog.logThrowableAt(x, ErrorLevel.WARN);
			} catch (OutOfMemoryError x)
			{
				DebugLog.log("No memory. Stop auto update!", ErrorLevel.WARN, true);
				if (null != scanner)
				{
					scanner.closeScanner();
				}
			}
		}
	
		@Override
		public void scanStarting()
		{
			this.counter = new CountingListener(true);
			super.scanStarting();
		}
		
		@Override
		public void scanEnding()
		{
			// After the pass, counted events signal listeners once and subclasses learn the scan
			// finished.
			super.scanEnding();
			counter.onUpdateComplete(true);
			onScanFinished();
		}
	}
	
	/**
	 * Immutable registration record. A null id throws NullPointerException; an empty or null list,
	 * or a negative interval other than NO_TIMEOUT, throws IllegalArgumentException.
	 */
	private static class Consumer
	{
		private final Object consumerId;
		private final List sharedItems;
		private final boolean isDirect;
		private final long timeUpdate;

		Consumer(Object consumerId, List sharedItems, boolean isDirect, long timeUpdate)
		{
			if(timeUpdate < 0 && timeUpdate != NO_TIMEOUT)
				throw new IllegalArgumentException("Invalid delay for timeout update: " + timeUpdate);
			if(null == consumerId)
				throw new NullPointerException("Consumer ID should be set!");
			if(null == sharedItems || sharedItems.isEmpty())
				throw new IllegalArgumentException("Shared list cannot be empty!" + sharedItems);

			this.consumerId = consumerId;
			this.sharedItems = sharedItems;
			this.isDirect = isDirect;
			this.timeUpdate = timeUpdate;
		}

		long getTimeUpdate()
		{
			return timeUpdate;
		}

		Object getConsumerId()
		{
			return consumerId;
		}

		List getSharedItems()
		{
			return sharedItems;
		}

		@Override
		public int hashCode()
		{
			return consumerId.hashCode();
		}

		@Override
		public boolean equals(Object other)
		{
			if(other instanceof Consumer)
				return consumerId.equals(((Consumer) other).consumerId);
			throw new ClassCastException("Cannot compare with: " + other);
		}

		@Override
		public String toString()
		{
			// Prints the id, its hash, the flags and up to three shared items, judging by the
			// collectionToString argument.
			return consumerId + "; instance=" + consumerId.hashCode() + "; isDirect=" + isDirect + "; timeUpdate=" + timeUpdate + "; Shares:" + DesktopSupport.lineSeparator
				+ DebugLog.collectionToString(null, sharedItems, 3);
		}
	}
}
