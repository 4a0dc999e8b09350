package qnext.external.services.backgammon;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import qnext.services.DefaultServer;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ResourceAPI;

/**
 * Server side. It relays play messages to every thread and keeps each client's player roster in
 * step.
 */
public class BackgammonService extends DefaultServer
{
	ImageIcon configIcon = null;
	ImageIcon wizardIcon = null;
	ImageIcon contactIcon = null;

	MessageTypes messages;

	public BackgammonService()
	{
		try
		{
			configIcon = ResourceAPI.getImageIcon(this.getClass(), "service.png");
			wizardIcon = ResourceAPI.getImageIcon(this.getClass(), "wizard.png");
			contactIcon = ResourceAPI.getImageIcon(this.getClass(), "contact.png");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/** Return the name of your service (string) */
	@Override
	public String getName()
	{
		return "Qnext Backgammon";
	}

	/** Return your unique service identification text */
	@Override
	public String getIdentification()
	{
		return "PLBACKGAMMONSRV";
	}

	/** Return your service version identification */
	@Override
	public String getVersion()
	{
		return "02.03.00.12";
	}

	@Override
	public String getClientIdentification()
	{
		return "PLBACKGAMMONCLNT";
	}

	@Override
	public String getClientVersion()
	{
		return "02.03.00.12";
	}

	@Override
	public String getConfigurationIdentification()
	{
		return "PLBACKGAMMONCFG";
	}

	@Override
	public String getConfigurationVersion()
	{
		return "02.03.00.12";
	}

	@Override
	public Icon getConfigurationIcon()
	{
		return configIcon;
	}

	/** Get an Icon to represent the listing for the user wizard */
	@Override
	public Icon getWizardIcon()
	{
		return wizardIcon;
	}

	@Override
	public Icon getContactIcon()
	{
		return contactIcon;
	}

	@Override
	public boolean initializeService(String identification, String version)
	{
		super.initializeService(identification, version);
		return true;
	}

	@Override
	public void closeService()
	{
	}

	@Override
	public boolean parseData(BroadcastNode node, Object data)
	{
		// Non-string payloads are rejected. A string that is blank after trimming is accepted but
		// not relayed.
		if (!(data instanceof String))
			return false;

		String msg = ((String) data).trim();
		if (msg.length() == 0)
			return true;

		// Each thread counted by threadCount gets one copy of the trimmed message.
		for (int i = 0; i < api.threadCount(); i++)
		{
			int target = api.getThread(i);
			api.broadcast(msg, target, 0);
		}
		return true;
	}

	/**
	 * Both joins and departures rebuild the whole roster. Only removal passes remove as true.
	 */
	@Override
	public void threadAdded(BroadcastNode node, int threadId)
	{
		sendRosterUpdate(node, threadId, false);
	}

	@Override
	public void threadRemoved(BroadcastNode node, int threadId)
	{
		sendRosterUpdate(node, threadId, true);
	}

	// The main routine that keeps the player roster properly
	// updated by notifying all clients of status changes and
	// broadcasting the appropriate updates.

	public void sendRosterUpdate(BroadcastNode node, int threadId, boolean remove)
	{
		// The identity messages go to the active thread of node, not to threadId. messages only
		// reaches static constants, so it is never dereferenced.
		int tid = api.getActiveThreadID(node);
		String name = api.getUser(tid);
		String testtmp;

		api.broadcast(messages.MSG_MY_UID + Integer.toString(tid), tid, 0);
		api.broadcast(messages.MSG_MY_NAME + name, tid, 0);

		// Next, we loop through each thread and reset the clients.
		// When that is done, we send 'rebuild' commands so the clients
		// know to rebuild their user list.
		for (int x = 0; x < api.threadCount(); x++)
		{
			int tx = api.getThread(x);
			api.broadcast(messages.MSG_PLAY_CLEAR, tx, 0);
		}

		// In this loop, we now have to tell each client about
		// the users that are currently logged in, skipping a
		// thread that is being removed.
		for (int x = 0; x < api.threadCount(); x++)
		{
			// Every thread receives one ADD per thread, so 3 threads give 9 messages, each like
			// "PlayAdd_7,name". On removal, the departing thread's entry is skipped.
			for (int y = 0; y < api.threadCount(); y++)
			{
				int tx = api.getThread(x);
				int ty = api.getThread(y);

				if (remove && threadId == ty)
					continue;

				testtmp = messages.MSG_PLAY_ADD + Integer.toString(ty) + "," + api.getUser(ty);
				api.broadcast(testtmp, tx, 0);
			}
		}

		for (int x = 0; x < api.threadCount(); x++)
		{
			int tx = api.getThread(x);

			api.broadcast(messages.MSG_PLAY_DONE, tx, 0);
		}
	}
}
