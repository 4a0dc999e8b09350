/*
 * Keeps a pool of reusable peer connections to the tree node whose uid is poolId, and runs as a
 * daemon thread that expires idle ones. allocate gives a listener the least recently released idle
 * asset, or starts a new peer connection whose result arrives in connectCallback, which stores the
 * asset and passes a connector to the listener. release returns an asset to idle, kill drops it,
 * and a thread that shuts down is dropped through threadShutDownCallback. Every change to the
 * asset list happens while holding this handler's monitor, and close marks each pooled thread done
 * and wakes run so it exits.
 */
package qnext.services.threadpool;

import java.util.ArrayList;

import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;
import qnext.client.server.ServerRequest;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;

final public class ThreadHandler
	extends Thread
	implements ServerRequest.RequestCallback,
	PeerThread.ShutdownCallback
{
	private boolean closed = false;
	private long idleTimeout;
	private ArrayList assets = new ArrayList();
	private QNextServer app;
	private int poolId;

	public ThreadHandler(QNextServer qnc,
		int poolId,
		long idleTimeout)
	{
		super(qnc.utilityThreads, "Peerlink Thread Pool: " + poolId);
		app = qnc;
		this.poolId = poolId;
		this.idleTimeout = idleTimeout;
		setDaemon(true);
	}

	public void connectCallback(ServerRequest kpi, boolean success)
	{
		// The listener is the single object allocate stored in the request; it is told the outcome
		// whether or not the connection succeeded.
		ThreadListener tl = (ThreadListener) kpi.getObjects()[0];
		if (success)
		{
			synchronized (this)
			{
				assets.add(new ThreadAsset(this, kpi));
				if (app.isDebugToken("threadpool"))
					System.out.println("Thread pool asset allocated: " + assets.size() + " remaining");
				// Wakes run, which may be waiting with no timeout because the pool was empty, so
				// it starts timed idle scans.
				notifyAll();
			}
		}
		tl.connectCallback(new ThreadConnector(kpi), success);
	}

	public synchronized void threadShutDownCallback(PeerThread thread)
	{
		ThreadAsset asset = findAsset(thread);
		if (asset != null)
		{
			asset.inUse = false;
			assets.remove(asset);
			if (app.isDebugToken("threadpool"))
				System.out.println("Thread pool asset (shutdown) removed: " + assets.size() + " remaining");
		}
	}

	public void close()
	{
		closed = true;
		synchronized (this)
		{
			for (int i = 0; i < assets.size(); i++)
			{
				ThreadAsset ta = (ThreadAsset) assets.get(i);
				ta.thread.markDone();
			}
			notifyAll();
		}
	}

	public void release(PeerThread thread)
	{
		// A thread that is not pooled is simply ended instead of being made idle.
		ThreadAsset lookup = findAsset(thread);
		if (lookup != null)
		{
			synchronized (this)
			{
				lookup.lastReleased = System.currentTimeMillis();
				lookup.inUse = false;
			}
		}
		else if (thread != null)
			thread.markDone();
	}

	public void kill(PeerThread thread)
	{
		ThreadAsset lookup = findAsset(thread);
		if (lookup != null)
		{
			synchronized (this)
			{
				assets.remove(lookup);
				if (app.isDebugToken("threadpool"))
					System.out.println("Thread pool asset (kill) removed: " + assets.size() + " remaining");
			}
		}
		// The thread is ended even when it was never pooled.
		if (thread != null)
			thread.markDone();
	}

	public boolean allocate(ThreadListener tl)
	{
		if (!closed)
		{
			ThreadAsset asset = takeIdleAsset();
			if (asset == null)
			{
				ClientTreeNode node = app.getAccounts().getActiveAccount().getPeerTree().findFirstNode(poolId);
				// The request id passed to startPeerConnection ties the new connection back to
				// this request, whose callback is this handler.
				ServerRequest kpr = app.getThreadRegistry().createRequest(3);
				kpr.setCallback(this);
				kpr.setObjects(new Object[]
					{
						tl});
				app.startPeerConnection((PeerNodeClient) node, 4, kpr.getId(), true);
			}
			else
				tl.connectCallback(new ThreadConnector(asset.connection), true);
		}
		// Once closed this returns false; otherwise it returns true even when the connection is
		// still pending and the listener will be told later.
		return closed ? false : true;
	}

	private synchronized ThreadAsset findAsset(PeerThread thread)
	{
		for (int i = 0; i < assets.size(); i++)
		{
			ThreadAsset ta = (ThreadAsset) assets.get(i);
			if (ta.thread == thread)
				return ta;
		}
		return null;
	}

	/**
	 * Picks the idle asset with the smallest lastReleased: with idle assets released at 1000 and
	 * 2500 it returns the one at 1000. It marks that asset in use under the same lock, so two
	 * allocate calls cannot receive the same asset.
	 */
	private synchronized ThreadAsset takeIdleAsset()
	{
		ThreadAsset eldest = null;
		for (int i = 0; i < assets.size(); i++)
		{
			ThreadAsset ta = (ThreadAsset) assets.get(i);
			if (ta.inUse == false)
			{
				if (eldest == null)
					eldest = ta;
				else if (eldest.lastReleased > ta.lastReleased)
					eldest = ta;
			}
		}
		if (eldest != null)
			eldest.inUse = true;
		return eldest;
	}

	public void run()
	{
		while (!closed)
		{
			synchronized (this)
			{
				try
				{
					// An empty pool waits until notified. Otherwise the scan runs every sixth of
					// the timeout, e.g. 60000 ms gives a scan every 10000 ms, so an asset outlives
					// its timeout by at most about that much. An idleTimeout under 6 gives 0,
					// which also waits until notified.
					wait(assets.size() == 0 ? 0 : idleTimeout / 6);
				}
				catch (InterruptedException ie)
				{
				}
				if (app.isDebugToken("threadpool"))
					System.out.println("Scanning thread pool assets");
				// Walking backwards keeps the indices of unvisited entries valid when an asset is
				// removed.
				for (int i = assets.size() - 1; i >= 0 && !closed; i--)
				{
					ThreadAsset asset = (ThreadAsset) assets.get(i);
					long now = System.currentTimeMillis();
					if (asset.inUse == false &&
						(now - asset.lastReleased) > idleTimeout)
					{
						assets.remove(asset);
						asset.thread.markDone();
						if (app.isDebugToken("threadpool"))
							System.out.println("Thread pool asset (idle) removed: " + assets.size() + " remaining");
					}
				}
			}
		}
	}
}
