/*
 * Walks a tree of nodes in the background, only while the system is idle, subscribing to one node
 * at a time through the send queue and queuing each finished node's children at the back, which
 * gives breadth-first order. A single static trigger thread runs while any task is registered with
 * addPreprocess; whenever isSystemIdle holds, it ticks a snapshot of the registered tasks. step
 * takes a process-wide lock with tryAcquire, so only one task runs at a time, then dequeues the
 * next duid into currentNode and subscribes to it. PreprocessNodeListener receives that node,
 * unsubscribes it, queues its children and calls step again. A run is begun with start, and
 * complete releases the lock and deregisters the task.
 */
package qnext.external.services.common.data.send;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

import qnext.external.services.common.ThreadContext;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.interf.NodeUpdateListener;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.NodeContainer;
import qnext.external.services.common.data.treemodel.NodeRegistry;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.framework.filter.BufferedFilter;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterEvent;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterStateMachine;
import qnext.external.services.lib.framework.filter.SampleProcessor;
import qnext.external.services.lib.framework.filter.StatefulFilter;
import qnext.services.api.BaseAPI;

/**
 * A task that will preprocess nodes when the system is idle.
 */
public class PreprocessTask extends StatefulFilter
{
	/**
	 * Shared name under which the sample processor is acquired and released.
	 */
	private static final String PREPROCESSING_NAME = "Preprocessing";
	
	private PreprocessNodeListener adapter;
	
	protected SampleProcessor sampleProcessor;
	
	protected NodeRegistry sendQueue;

	/**
	 * Duids that have a live subscription opened by updateNode(duid, true); updateNode(duid,
	 * false) removes them. Both sets are TreeSets, so Duids must be mutually comparable.
	 */
	protected final Set pendingNodes = Collections.synchronizedSet(new TreeSet());

	protected final Set activeNodes = Collections.synchronizedSet(new TreeSet());

	/**
	 * The duid whose node message is awaited; while it is non-null, step does nothing.
	 */
	protected Duid currentNode;

	/**
	 * FIFO of duids still to visit. addNodeFirst, addAllNodes and removeFirstNodes cast it to
	 * LinkedList.
	 */
	private Collection queue = new LinkedList();

	/**
	 * The polling thread, or null when none runs; addPreprocess creates it, and the thread clears
	 * it itself just before exiting.
	 */
	private static Thread triggerThread;

	private static Collection pendingPreprocesses = new LinkedList();

	protected static Collection apis = new HashSet();

	/**
	 * The one task, across all instances, that holds the preprocessing lock, or null.
	 */
	private static Object activePreprocess;

	/**
	 * Defaults to 5 * 60 * 1000 = 300000 ms of no API events; the poll period defaults to 10000
	 * ms.
	 */
	private static final long idleThreshold = DebugLog.getLong("PreprocessIdleTimeThreashold",
			5 * 60 * 1000);

	private static final long pollPeriod = DebugLog.getLong("PreprocessIdlePollPeriod",
			10 * 1000);

	private static final boolean debugTrace = DebugLog.getBoolean(
			"PreprocessDebugTrace", false);

	/**
	 * Compared by reference (==) against the STAGE_ constants, so only those constants may be
	 * assigned.
	 */
	protected String stage;

	protected static final String STAGE_ANALYSING = "Analysing";

	protected long analysedCount;

	protected long analysisTotal;

	protected static final String STAGE_PROCESSING = "Processing";

	protected long processedCount;

	protected long processingTotal;

	protected static final String STAGE_FINISHED = "Finished";

	/**
	 * The collection given to start, held by reference; it is queued again in full when the
	 * processing stage begins.
	 */
	private Collection analysisItems;

	protected boolean running;

	public PreprocessTask()
	{
		adapter = new PreprocessNodeListener(this);
	}

	public NodeRegistry getSendQueue()
	{
		return sendQueue;
	}

	public void setSendQueue(NodeRegistry sendQueue)
	{
		this.sendQueue = sendQueue;
	}

	/**
	 * tries to acquire the active preprocessing lock.
	 * 
	 * @param task
	 *            The requesting preprocess task
	 * @return true if the task holds the lock.
	 */
	public synchronized static boolean tryAcquire(PreprocessTask task)
	{
		// The holder check comes first, so later calls by the running task return true without
		// calling onStart again. The busy test and setBusy(true) happen under the ThreadContext
		// lock, so a busy flag set elsewhere blocks acquisition.
		synchronized (ThreadContext.getLock())
		{
			if (activePreprocess == task)
				return true;
			if (null != activePreprocess)
				return false;
			if (true == ThreadContext.isBusy())
				return false;
			ThreadContext.setBusy(true);
		}
		activePreprocess = task;
		task.running = true;
		task.onStart();
		if (true == debugTrace)
		{
			DebugLog.logDefault("Start preprocess: " + task);
		}
		return true;
	}

	/**
	 * releases the active preprocess lock.
	 */
	public synchronized static void releaseLock(PreprocessTask task)
	{
		// A task that does not hold the lock is only logged; it cannot clear the busy flag or
		// trigger onStop.
		if (task != activePreprocess)
		{
			DebugLog.logMessage("An inactive preprocess tried to release the lock.");
			return;
		}
		ThreadContext.setBusy(false);
		activePreprocess = null;
		task.running = false;
		task.onStop();
		if (true == debugTrace)
		{
			DebugLog.logDefault("Stop preprocess: " + task);
		}
	}

	/**
	 * if preprocessing is running.
	 */
	public boolean isRunning()
	{
		return running;
	}

	/**
	 * adds an api to the collection of trackable apies
	 */
	public synchronized static void addApi(BaseAPI api)
	{
		apis.add(api);
	}

	/**
	 * removes an api from the collection of trackable apis
	 */
	public synchronized static void removeApi(BaseAPI api)
	{
		apis.remove(api);
	}

	/**
	 * Add a preprocess task to the queue of preprocess tasks.
	 */
	public static void addPreprocess(PreprocessTask task)
	{
		synchronized (pendingPreprocesses)
		{
			if (true == debugTrace)
			{
				DebugLog.logDefault("addPreprocess " + task);
			}
			pendingPreprocesses.add(task);
			// The poller starts on the first registration. It clears triggerThread under this same
			// lock only when the list is empty, so a task added while it is exiting either keeps
			// it looping or starts a new thread.
			if (null == triggerThread)
			{
				triggerThread = new Thread(triggerTask,
						"Preprocessing trigger thread");
				triggerThread.start();
			}
		}
	}

	/**
	 * removes a preprocess task from the queue of preprocess tasks.
	 */
	public static void removePreprocess(PreprocessTask task)
	{
		synchronized (pendingPreprocesses)
		{
			if (true == debugTrace)
			{
				DebugLog.logDefault("removePreprocess " + task);
			}
			pendingPreprocesses.remove(task);
		}
	}

	private static Runnable triggerTask = new Runnable()
	{
		public void run()
		{
			while (true)
			{
				if (true == PreprocessTask.isSystemIdle())
				{
					LinkedList clone;
					synchronized (pendingPreprocesses)
					{
						// Snapshot under the lock: tick can reach complete, which calls
						// removePreprocess, so the live list must not be iterated.
						clone = (LinkedList) ((LinkedList) pendingPreprocesses)
								.clone();
					}
					for (Iterator iter = clone.iterator(); iter.hasNext();)
					{
						PreprocessTask task = (PreprocessTask) iter.next();
						task.tick();
					}
				}
				try
				{
					// The sleep follows every check whether idle or not; an interrupt is printed
					// and the loop carries on.
					Thread.sleep(pollPeriod);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				synchronized (pendingPreprocesses)
				{
					// Loops again while any task is registered. Otherwise it clears triggerThread
					// in the same synchronized block and exits.
					if (false != (0 < pendingPreprocesses.size()))
					{
						continue;
					}
					PreprocessTask.triggerThread = null;
				}
				break;
			}
		}
	};

	/**
	 * Returns an api that is used to monitor idle time for a given application.
	 */
	public synchronized static BaseAPI getActiveApi()
	{
		// With several APIs, whichever element the HashSet iterator yields first is used.
		Iterator iter = apis.iterator();
		if (false == iter.hasNext())
		{
			return null;
		}
		return (BaseAPI) iter.next();
	}

	/**
	 * Returns true if nothing is active and the time passed since the last
	 * api event exceeds the idle threshold.
	 */
	public synchronized static boolean isSystemIdle()
	{
		// With no API registered this is always false, so nothing runs. Example: last event at
		// time t and now t + 300001 gives 300001 > 300000, which is idle; exactly 300000 is not.
		if (0 < ThreadContext.getActiveCount())
		{
			return false;
		}
		BaseAPI api = PreprocessTask.getActiveApi();
		if (null == api)
		{
			return false;
		}
		long time = api.getLastEventTime();
		long duration = System.currentTimeMillis() - time;
		return (PreprocessTask.idleThreshold < duration);
	}

	/**
	 * Adds a node to be preprocessed.
	 */
	public void addNode(Duid duid)
	{
		queue.add(duid);
	}

	/**
	 * Adds a node is the front of the queue to be processed.
	 */
	public void addNodeFirst(Duid duid)
	{
		((LinkedList) queue).addFirst(duid);
	}

	/**
	 * Add all supplied nodes to the queue to be processed.
	 */
	public void addAllNodes(Collection duids)
	{
		((LinkedList) queue).addAll(duids);
	}

	/**
	 * Removes the given number of nodes from the front of the queue.
	 */
	public void removeFirstNodes(int count)
	{
		LinkedList items = (LinkedList) queue;
		// LinkedList.removeFirst throws NoSuchElementException if count exceeds the queue size.
		for (int i = 0; i < count; i++)
		{
			items.removeFirst();
		}
	}

	/**
	 * Starts the preprocess of a list of items contained in the collection.
	 * Removes existing items from the queue.
	 */
	public void start(Collection duids)
	{
		// Counters are reset and the queue is replaced by the given duids; the stage becomes
		// analysing last.
		analysisItems = duids;
		analysedCount = 0L;
		analysisTotal = analysisItems.size();
		processedCount = 0L;
		processingTotal = 0L;
		queue.clear();
		addAllNodes(duids);
		stage = STAGE_ANALYSING;
	}

	/**
	 * Advances the preprocess by one step.
	 */
	public synchronized void tick()
	{
		// Synchronized on the task, the same monitor PreprocessNodeListener holds, so steps from
		// the trigger thread and from node messages never interleave.
		step();
	}

	protected void complete()
	{
		if (true == debugTrace)
			DebugLog.logDefault("Preprocess complete: " + this);
		releaseLock(this);
		removePreprocess(this);
		stage = STAGE_FINISHED;
	}

	protected void onStart()
	{
		// do nothing.
	}

	protected void onStop()
	{
		// do nothing
	}

	protected void step()
	{
		Duid duid;

		// Nothing happens once finished or while a node is still awaited.
		if ((STAGE_FINISHED == stage) || (null != currentNode))
			return;

		if (false == tryAcquire(this))
		{
			return;
		}
		// The lock is taken before the idle check; if the machine is not started or idleness has
		// ended, the lock is released again, which also calls onStop.
		if ((false == isStarted()) || (false == isSystemIdle()))
		{
			releaseLock(this);
			return;
		}

		// An empty queue ends the analysing stage: the initial items are queued again for
		// processing. If processingTotal is still zero, the task completes at once. Example:
		// start([a]) visits a, then its children; when the queue drains, a is re-queued, and with
		// processingTotal 0 complete runs.
		if (0 == queue.size())
		{
			if (STAGE_ANALYSING != stage)
			{
				complete();
				return;
			}
			stage = STAGE_PROCESSING;
			addAllNodes(analysisItems);

			if (0 == processingTotal)
			{
				complete();
				return;
			}
		}

		// Takes from the front, so the order is first in, first out.
		duid = (Duid) ((LinkedList) queue).remove(0);
		currentNode = duid;
		updateNode(duid, true);
	}

	protected void updateNodes(Collection duids, boolean add)
	{
		Collection clone;

		if ((null == duids) || (0 == duids.size()))
		{
			return;
		}
		// When one of the live sets is passed, a copy is iterated, because updateNode removes
		// entries from those sets while the loop runs.
		if ((true == (duids == pendingNodes)) || (true == (duids == activeNodes)))
		{
			clone = new TreeSet();
			clone.addAll(duids);
			duids = clone;
		}
		synchronized (duids)
		{
			Iterator iter = duids.iterator();
			Duid duid;
			while (true == iter.hasNext())
			{
				duid = (Duid) iter.next();
				updateNode(duid, add);
			}
		}
	}

	protected void updateNode(Duid duid, boolean active)
	{
		Subscription subscriptionId;

		// The active flag decides whether dispatchData subscribes or unsubscribes; sendQueue must
		// be set before the first step.
		subscriptionId = new Subscription(duid, adapter, active);
		if (false != active)
		{
			pendingNodes.add(duid);
			activeNodes.add(duid);
		}
		else
		{
			pendingNodes.remove(duid);
			activeNodes.remove(duid);
		}
		sendQueue.dispatchData(subscriptionId);
	}
	
	@Override
	protected StateMachine createMachine()
	{
		return new PreprocessFilterHandler(this);
	}
	
	private class PreprocessNodeListener extends BufferedFilter implements NodeUpdateListener
	{

		public PreprocessNodeListener(StatefulFilter dest)
		{
			super(dest);
		}

		public void handleMessage(FilterEvent.FilterMessage message)
		{
			DataTreeNode node;
			Duid duid;
			node = (DataTreeNode) message.getPayload();
			duid = node.getDuid();
			synchronized (PreprocessTask.this)
			{
				// Messages for any other duid, including a repeat of a node already handled, are
				// ignored.
				if (false == duid.equals(currentNode))
				{
					return;
				}
				// currentNode is cleared before step so that step can dequeue the next duid; the
				// finished node is unsubscribed and its children go to the back of the queue.
				currentNode = null;
				activeNodes.remove(node.getDuid());
				updateNode(node.getDuid(), false);
				addChildNodes(node);
				// Pause briefly before the next step.
				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				step();
			}
		}

		public void onNodeUpdate(FilterEvent.FilterMessage message)
		{
			receive(message);
		}

	}


	protected class PreprocessFilterHandler extends FilterStateMachine
	{
		public PreprocessFilterHandler(FilterContext destination)
		{
			super(destination);
		}

		@Override
		public FilterState getStartStatus()
		{
			// Acquires the shared processor by name. getStopStatus releases it under the same name.
			sampleProcessor = SampleProcessor.acquire(1, PREPROCESSING_NAME);
			// The processor is started and the adapter attached before the parent's start work.
			sampleProcessor.start();
			sampleProcessor.attach(adapter);
			return super.getStartStatus();
		}

		@Override
		public FilterState getStopStatus()
		{
			if (null != adapter)
			{
				sampleProcessor.detach(adapter);
			}
			SampleProcessor.release(PREPROCESSING_NAME);
			// Every subscription still open is dropped when the machine stops; updateNodes
			// iterates a copy of pendingNodes.
			updateNodes(pendingNodes, false);
			return super.getStopStatus();
		}		
	}


	private void logProgress(long count, long total)
	{
		// Logs every tenth count and the last one. Example: with total 35, counts 20 and 35 are
		// logged, 21 is not.
		if ((0 == (count % 10)) || (count == total))
		{
			DebugLog.logDefault(stage + ": " + count + "/" + total);
		}
	}

	protected void logStatus()
	{
		if (false == debugTrace)
		{
			return;
		}

		if (STAGE_ANALYSING == stage)
			logProgress(analysedCount, analysisTotal);
		else if (STAGE_PROCESSING == stage)
			logProgress(processedCount, processingTotal);
	}

	protected void addChildNodes(DataTreeNode node)
	{

		// Nodes that are not containers add nothing to the queue.
		if (false != (node instanceof NodeContainer))
		{
			NodeContainer.ChildList children;
			children = ((NodeContainer) node).getChildren();
			int count = children.size();
			for (int i = 0; i < count; i++)
				addNode(children.getIdAt(i));
		}
	}

}
