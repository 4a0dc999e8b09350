package qnext.external.services.checkers;

import com.zalrelix.skin.InstanceMenuItem;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.client.user.PeerServiceDescriptor;
import qnext.services.DefaultClient;
import qnext.services.api.BroadcastNode;

/**
* CheckersClient
* This is the client, for connecting to play a game.
*/
public class CheckersClient extends DefaultClient implements ActionListener
{
	/**
	 * Stays null until initializeClient builds a panel. closeClient and parseData use it directly,
	 * so both rely on a successful initializeClient.
	 */
	CheckersPanel window = null;

	/* ------------------------------------------------------------------------
		Informational methods
	------------------------------------------------------------------------ */
	
	/** 
	 * Return the name of this service.
	 */
	public String getName ( ) { return "Qnext Checkers Client"; }

	/**
	 * Return the unique identification string for this client.
	 */
	public String getIdentification ( ) { return "PLCHECKCLNT"; }

	/**
	 * Return the 11-character version string for this client.
	 */
	public String getVersion ( ) { return "02.03.00.12"; }

	/**
	 * Return the minimum size the initial window needs.
	 */
	public Dimension getMinimumSize ( ) { return new Dimension(500, 380); }

	/* ------------------------------------------------------------------------
		Initialization and disposal methods
	------------------------------------------------------------------------ */
	
	/**
	 * Initializes the client and builds the checkers panel when a service
	 * descriptor is given.
	 */
	public boolean initializeClient (BroadcastNode broadcastNode, JPanel parentFrame, 
		PeerServiceDescriptor serviceDescriptor)
	{
		super.initializeClient(broadcastNode, parentFrame, serviceDescriptor);
		if (serviceDescriptor != null)
		{ // If the client connected to a server
			try
			{
				// Skin frame 1 and internal false set up the networked client panel. The
				// configuration preview uses frame 2 and true instead.
				window = new CheckersPanel(api, api.skin.getSkinFrame(1), 
					parentFrame, api.skin, broadcastNode, serviceDescriptor.getData(), false);
				new WeakReference(window);
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		// Without a service descriptor there is no server connection, so no panel is built and
		// false is returned.
		return false;
	}

	/**
	 * Stops the timers, closes the game and removes the skin template
	 * used by this client.
	 */
	public void closeClient ( )
	{
		// The three game timers are stopped before the game itself is stopped and disposed.
		super.closeClient();
		window.game.pollTimer.stop();
		window.game.boardTimer.stop();
		window.game.clockTimer.stop();
		if (window.game.game != null)
			window.game.game.updateRatings(true);
		window.game.accountStore.save();
		if (window.game.game != null)
			window.game.game.resetLocalState();
		// Frame 1 is the same skin frame the panel was built on in initializeClient.
		api.skin.getUtility().removeChildTemplate(api.skin.getSkinFrame(1), component);
	}
	
	/* ------------------------------------------------------------------------
		Network communication methods
	------------------------------------------------------------------------ */
	
	/**
	 * Passes received data on to the game.
	 */
	public boolean parseData (BroadcastNode broadcastNode, Object data)
	{
		// Any object is accepted and turned into text with toString. A null data argument throws a
		// NullPointerException.
		window.game.queueMessage(data.toString());
		return true;
	}

	/* ------------------------------------------------------------------------
		Menu methods
	------------------------------------------------------------------------ */
	
	/**
	 * Prints the ID of the selected menu item.
	 */
	public void actionPerformed ( ActionEvent ae ) 
	{ 
		// Only InstanceMenuItem sources are expected here. Any other source throws a
		// ClassCastException.
		InstanceMenuItem menuItem = (InstanceMenuItem) ae.getSource();
		System.err.println ( "Menu item: " + api.skin.getSkin().skinMenu.getMenuItemID(menuItem) );
	}
	
	
	/* ------------------------------------------------------------------------
		Helper methods
	------------------------------------------------------------------------ */

	private InstanceMenuItem createMenuItem ( JComponent component, String itemName, int id )
	{
		// Items built here use this client as their listener, so selecting one reaches
		// actionPerformed.
		return api.skin.getSkin().skinMenu.constructMenuItem ( itemName, "???", this, 
			component, id );
	}
}
