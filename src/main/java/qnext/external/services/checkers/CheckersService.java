package qnext.external.services.checkers;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import qnext.services.DefaultServer;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ResourceAPI;

/**
* CheckersService
* This is the server for generic checkers.
*/
public class CheckersService extends DefaultServer
{
	/** This is the icon to use for the configuration. */
	ImageIcon confIcon = null;
	/** This is the icon to use for wizards. */
	ImageIcon wizIcon  = null;
	/** This is the icon to use for the contacts tab. */
	ImageIcon contIcon = null;
	
	/**
	 * Only static constants are read through m. Java resolves those by type, so this works without
	 * m being assigned.
	 */
	Messages m;
	
	/* ------------------------------------------------------------------------
		Informational methods
	------------------------------------------------------------------------ */
	
	/** 
	 * Return the name of this service.
	 */
	public String getName ( ) { return "Qnext Checkers"; }

	/**
	 * Return the 10-character unique identification string for this service.
	 */
	public String getIdentification ( ) { return "PLCHECKSRV"; }

	/**
	 * Return the 11-character version string for this service.
	 */
	public String getVersion ( ) { return "02.03.00.12"; }

	/**
	 * Return the identification string for this service's client.
	 */
	public String getClientIdentification ( ) { return "PLCHECKCLNT"; }

	/**
	 * Return the 11-character version string for this service's client.
	 */
	public String getClientVersion ( ) { return "02.03.00.12"; }

	/**
	 * Return the 10-character identification string for this service's
	 * configuration tool.
	 */
	public String getConfigurationIdentification ( ) { return "PLCHECKCFG"; }

	/**
	 * Return the 11-character version string for this service's
	 * configuration tool.
	 */
	public String getConfigurationVersion ( ) { return "02.03.00.12"; }

	/**
	 * This method returns the configuration icon.
	 */
	public Icon getConfigurationIcon ( ) { return confIcon; }

	/**
	 * This method returns the wizard icon.
	 */
	public Icon getWizardIcon ( ) { return wizIcon; }

	/**
	 * This method returns the contact icon.
	 */
	public Icon getContactIcon ( ) { return contIcon; }

	/**
	 * This constructor creates the class, and loads relevant resources.
	 */
	public CheckersService ( )
	{
		// The icons load in order. If one throws, the icons after it stay null and their getters
		// return null.
		try
		{
			confIcon = ResourceAPI.getImageIcon ( getClass(), "service.png" );
			wizIcon = ResourceAPI.getImageIcon ( getClass(), "wizard.png" );
			contIcon = ResourceAPI.getImageIcon ( getClass(), "contact.png" );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/* ------------------------------------------------------------------------
		Initialization and disposal methods
	------------------------------------------------------------------------ */
	
	/**
	 * Initializes the service.
	 */
	public boolean initializeService (String secondsData, String keyData)
	{
		super.initializeService(secondsData, keyData);
		return true;
	}

	/**
	 * Nothing to release.
	 */
	public void closeService ( ) {}

	/* ------------------------------------------------------------------------
		Network communication methods
	------------------------------------------------------------------------ */
	
	/**
	 * Forwards received string data to all threads.
	 */
	public boolean parseData (BroadcastNode broadcastNode, Object data)
	{
		// Non-string data is rejected with false.
		if (! (data instanceof String) )
			return false;			// Not a string, so not parsed
		// Text that trims to nothing counts as handled, and nothing is sent.
		String toSend = ((String) data).trim();
		if ( toSend.length() == 0 )
			return true;		// Empty and got parsed, so don't care
		// Now just send this to all of 'em
		for ( int i=0; i < api.threadCount(); i++ )
		{
			// Indexes run from 0 to threadCount - 1, and getThread maps each index to a thread ID.
			// The text goes to every thread, the sender included.
			int id = api.getThread ( i );
			api.broadcast ( toSend, id, 0 );
		}
		return true;
	}
	
	/**
	 * This method is called when a thread is added.
	 *
	 * @param threadID The thread being added.
	 */
	public void threadAdded ( BroadcastNode broadcastNode, int threadID )
	{
		// A new thread triggers a full list rebuild for every thread.
		broadcastPlayerList ( broadcastNode, threadID, false );
	}
	
	/**
	 * This method is called when a thread is removed.
	 *
	 * @param threadID The thread being removed.
	 */
	public void threadRemoved ( BroadcastNode broadcastNode, int threadID )
	{
		// removeThread true leaves the departing thread out of every list sent.
		broadcastPlayerList ( broadcastNode, threadID, true );
	}
	
	/**
	 * This method is called to broadcast the list of all users to all threads
	 * in the service.
	 *
	 * @param threadID The thread being added or removed.
	 * @param removeThread If the thread is being remove, don't send this
	 *	value along with the rest of the player list.
	 */
	public void broadcastPlayerList ( BroadcastNode broadcastNode, int threadID, 
		boolean removeThread )
	{
		// First, broadcast the current user name and ID
		int id = api.getActiveThreadID(broadcastNode);
		// The active node's thread gets its own ID and then its name. Both go only to that thread.
		String me = api.getUser(id);
		api.broadcast ( m.MSG_MY_UID + Integer.toString(id),
			id, 0 );
		api.broadcast ( m.MSG_MY_NAME + me,
			id, 0 );
			
		// Then, clear all the colors and clear all of the names.
		for ( int i=0; i < api.threadCount(); i++ )
		{
			int t = api.getThread(i);
			// Every thread gets the clear message before any add, so each rebuilds its list from
			// scratch.
			api.broadcast ( m.MSG_PLAY_CLR, t, 0 );
		}

		// Next, send the add for all threads to all threads.
		for ( int t=0; t < api.threadCount(); t++ )
		{
			// Every thread receives one add for every thread, itself included. With 3 threads that
			// is 9 messages, each shaped as "PlayAdd_" + ID + "," + user name.
			for ( int dst=0; dst < api.threadCount(); dst++ )
			{
				// We'll send to t
				int idx = api.getThread(t);
				// We'll dump dst as info
				int id2 = api.getThread(dst);
				// The removed thread's ID is skipped, in case it is still among the threads
				// counted here.
				if ( !removeThread || threadID != id2 )
				{
					String toSend = m.MSG_PLAY_ADD + Integer.toString(id2) + ","
						+ api.getUser(id2);
					api.broadcast ( toSend, idx, 0 );
				}
			}
		}
		for ( int t=0; t < api.threadCount(); t++ )
		{
			// We'll send to t
			int idx = api.getThread(t);
			// The done message is sent last and marks the end of each receiver's list.
			api.broadcast ( m.MSG_PLAY_DON, idx, 0 );
		}
	}
}
