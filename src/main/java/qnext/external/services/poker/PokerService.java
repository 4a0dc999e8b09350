/*
 * Runs the server side of the poker service and relays text between session threads: each
 * non-blank string received is trimmed and broadcast to every thread the api lists. When a thread
 * is added or removed, that thread is told its own user ID and thread ID, and then every thread is
 * sent a bare SetLeader_ message. The identification getters pair this server with the IDs that
 * PokerClient and PokerConfiguration report.
 */
package qnext.external.services.poker;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import qnext.services.DefaultServer;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ResourceAPI;

public class PokerService extends DefaultServer
{
	ImageIcon configurationIcon = null;
	ImageIcon wizardIcon = null;
	ImageIcon contactIcon = null;

	public PokerService()
	{
		super();
		// A failed icon load is printed; any icon not loaded stays null, and its getter returns
		// null.
		try
		{
			this.configurationIcon = ResourceAPI.getImageIcon(this.getClass(),"service.png");
			wizardIcon = ResourceAPI.getImageIcon(this.getClass(),"wizard.png");
			contactIcon = ResourceAPI.getImageIcon(this.getClass(),"contact.png");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public String getName()
	{
		return "Qnext Poker";
	}
	
	public String getIdentification()
	{
		return "PLPOKERSRV";
	}
	
	public String getVersion()
	{
		return "02.03.00.12";
	}
	
	public String getClientIdentification()
	{
		return "PLPOKERCLNT";
	}
	
	public String getClientVersion()
	{
		return "02.03.00.12";
	}
	
	public String getConfigurationIdentification()
	{
		return "PLPOKERCFG";
	}
	
	public String getConfigurationVersion()
	{
		return "02.03.00.12";
	}
	
	public Icon getConfigurationIcon()
	{
		return this.configurationIcon;
	}
	
	public Icon getWizardIcon()
	{
		return wizardIcon;
	}
	
	public Icon getContactIcon()
	{
		return contactIcon;
	}
	
	public boolean initializeService(String server,String user)
	{
		super.initializeService(server,user);
		return true;
	}
	
	public void threadAdded(BroadcastNode thread,int aID)
	{
		this.broadcastThreadUpdate(thread,aID,false);
	}
	
	public void threadRemoved(BroadcastNode thread,int aID)
	{
		this.broadcastThreadUpdate(thread,aID,true);
	}
	
	public boolean parseData(BroadcastNode node,Object data)
	{
		// Non-string data is refused with false. A string of only whitespace is consumed with
		// true, and nothing is sent.
		if (!(data instanceof String))
			return false;
		
		String text = ((String) data).trim();
		if (text.length() == 0)
			return true;
		
		for (int j=0;j < this.api.threadCount();j++)
		{
			int thread = this.api.getThread(j);
			this.api.broadcast(text,thread,0);
		}
		
		return true;
	}
	
	public void broadcastThreadUpdate(BroadcastNode thread,int positionID,boolean remove)
	{
		int activeThreadID = this.api.getActiveThreadID(thread);
		String uid = this.api.getUser(activeThreadID);
		String message;
		
		// Deliver this client's UID to the client
		message = new StringBuffer().append(PokerMessages.MY_NAME_UID_PREFIX).append(uid).append(",").append(Integer.toString(activeThreadID)).toString();
		this.api.broadcast(message,activeThreadID,0);
		
		// Send SetLeader message to every thread
		for (int i=0;i < this.api.threadCount();i++)
		{
			int otherThreadID = this.api.getThread(i);
			message = PokerMessages.SET_LEADER_PREFIX;
			this.api.broadcast(message,otherThreadID,0);
		}
	}
}
