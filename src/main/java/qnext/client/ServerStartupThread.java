package qnext.client;

import qnext.client.live.LiveHTTPWrapper;
import qnext.client.server.QNextServer;

/**
 * Runs the server startup checks in two threads and waits for both to finish.
 */

public class ServerStartupThread extends Thread
{

	private QNextServer server = null;

	public ServerStartupThread(QNextServer server)
	{
		super();
		this.server = server;
	}

	/**
	 * Runs both thread processes, then continues on, once
	 * the calling method is notified.  Sets up the welcome page
	 * and starts all connections when processing is complete.
	 */

	public synchronized void run()
	{
		ReadyCheckThread rct = new ReadyCheckThread();
		rct.start();
		StateCheckThread sct = new StateCheckThread();
		sct.start();
		// Both flags are rechecked after every wake, since a wake may follow only one worker
		// finishing. Each worker sets its flag before notifying under this monitor.
		while ((!rct.finished) || (!sct.finished))
		{
			try
			{
				this.wait();
			}
			catch (InterruptedException ie)
		   {
			   // Interrupts are ignored, and the loop keeps waiting.
			   ;
		   }
		}
		// This runs after both checks finish, even if either one marked the client as failed.
		LiveHTTPWrapper wrapper = server.getLiveHttpWrapper();
		wrapper.setParams("?uid="+server.getAccounts().getUid());
		wrapper.setURL(
		    server,
		    server.serverNotifier.getSetting("URLWL"),
			server.skin.findStringTableEntry("http.live.welcome.url"),
			server.skin.findStringTableEntry("http.live.welcome.name"),
			true
		);
		this.server.startAllConnections(false);
		this.server.getAccounts().getCurrentAccount().schedulePublicUpdate();
	} // run

	private synchronized void notifyWaiters()
	{
		notifyAll(); // notify waiting processes
	}

	/**
	 * Initializes the server.
	 */

	private class ReadyCheckThread extends Thread
	{
		private boolean finished = false;

		/**
		 * Initializes the server, and if that fails, sets qnextClient
		 * to failed.
		 */

		public void run()
		{

			if (!ServerStartupThread.this.server.initializeServer())
			{
				ServerStartupThread.this.server.qnextClient.setFailed(true);
			}
			this.finished = true;
			ServerStartupThread.this.notifyWaiters();
		}

	}

	private class StateCheckThread extends Thread
	{
		private boolean finished = false;

		/**
		 * Checks the connection state, and if it returns 0, sets qnextClient
		 * to failed.
		 */

		public void run()
		{
			if (ServerStartupThread.this.server.getConnectionTasks().checkState(false) == 0)
			{
				ServerStartupThread.this.server.qnextClient.setFailed(true);
			}
			this.finished = true;
			ServerStartupThread.this.notifyWaiters();
		}

	}
}
