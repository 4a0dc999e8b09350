/*
 * Hosts the poker table during a session: initializeClient builds a PokerWindow in the given panel
 * from the descriptor's data, parseData appends each incoming message's toString to the table chat
 * and returns true, and closeClient stops the table's two timers, saves account profiles and
 * detaches the panel. closeClient reads the game field, which only a successful initializeClient
 * sets.
 */
package qnext.external.services.poker;

import com.zalrelix.skin.InstanceMenuItem;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.client.user.PeerServiceDescriptor;
import qnext.services.DefaultClient;
import qnext.services.api.BroadcastNode;

public class PokerClient extends DefaultClient implements ActionListener
{
	PokerWindow game = null;
	
	public PokerClient()
	{
		super();
	}
	
	public String getName()
	{
		return "Qnext Poker";
	}
	
	public String getIdentification()
	{
		return "PLPOKERCLNT";
	}
	
	public String getVersion()
	{
		return "02.03.00.12";
	}
	
	public boolean requiresConnection()
	{
		return true;
	}
	
	public boolean requiresComponent()
	{
		return true;
	}
	
	public Dimension getMinimumSize()
	{
		return new Dimension(640,500);
	}
	
	public boolean initializeClient(BroadcastNode node,JPanel component,PeerServiceDescriptor descriptor)
	{
		// Returns true only if a descriptor is present and the window builds without an exception.
		// The window goes into skin frame 1, the same frame closeClient later detaches the panel
		// from.
		super.initializeClient(node,component,descriptor);
		if (descriptor != null)
		{
			try
			{
				game = new PokerWindow(api,api.skin.getSkinFrame(1),component,api.skin,node,descriptor.getData(),false);
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	public void closeClient()
	{
		super.closeClient();
		// The timers stop before the profiles are saved and the panel is removed.
		game.pokerTable.animTimer.stop();
		game.pokerTable.refreshTimer.stop();
		
		game.pokerTable.accountStore.saveProfiles();
		api.skin.getUtility().removeChildTemplate(api.skin.getSkinFrame(1),component);
	}

	
	public void actionPerformed(ActionEvent ev)
	{
		InstanceMenuItem item = (InstanceMenuItem) ev.getSource();
		System.err.println("Menu item: "+api.skin.getSkin().skinMenu.getMenuItemID(item));
	}
	
	private InstanceMenuItem createMenuItem(JComponent comp,String itemID,int state)
	{
		InstanceMenuItem item = api.skin.getSkin().skinMenu.constructMenuItem(itemID,"???",this,comp,state);
		return item;
	}
	
	public boolean parseData(BroadcastNode thread,Object msg)
	{
		game.pokerTable.appendChat(msg.toString());
		return true;
	}
}
