package qnext.client;

import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.utility.BackgroundTask;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.ClientTreeNode;

/**
 * Listens on the component and builds a new popup on each trigger. Menu IDs 0 to 5 equal the
 * account state values; 6 opens the status properties.
 */
public class AccountStateMenu extends MouseAdapter implements ActionListener
{

	// Class for displaying the skinnable popup menu that offers account
	// availability choices, attached to the given component.

	// Instance fields
	private QNextServer server;

	// Component the menu is attached to
	private InstanceQuery query;

	// Standard icons for the 6 different account states
	private javax.swing.ImageIcon[] stateIcons = new ImageIcon[6];

	
	public AccountStateMenu(
		QNextServer server,
		InstanceQuery query)
	{
		super();

		// Attach instance fields to incoming values
		this.server 	= server;
		this.query 		= query;
	
		// Add current class as listener
		if (query != null)
		{
			query.getBaseComponent().addMouseListener(this);
			
			// Initialize the state icons
			stateIcons[0] = Skin.findImage("Protocol.Account.Online");
			stateIcons[1] = Skin.findImage("Protocol.Account.Away");
			stateIcons[2] = Skin.findImage("Protocol.Account.NA");
			stateIcons[3] = Skin.findImage("Protocol.Account.DND");
			stateIcons[4] = Skin.findImage("Protocol.Account.Busy");
			stateIcons[5] = Skin.findImage("Protocol.Account.BRB");
		}
	}

	
	/**
	 * Both press and release are forwarded, because which of the two is the popup trigger differs
	 * between platforms.
	 */
	public void mousePressed(
		MouseEvent e)
	{
		// Invoke handleMouse for MOUSE_PRESSED
		this.handleMouse(e);
	}

	
	public void mouseReleased(
		MouseEvent e)
	{
		// Invoke handleMouse for MOUSE_RELEASED
		this.handleMouse(e);
	}

	
	private void handleMouse(
		MouseEvent e)
	{
		// Only handle popup trigger events
		if (e.isPopupTrigger())
		{
			showPopup(e);
		}
	}

	
	/**
	 * The last argument is the item ID that actionPerformed reads back. It must match stateIcons
	 * order and the switch there.
	 */
	private SkinPopupMenu buildPopupMenu()
	{
		SkinPopupMenu componentPopupMenu = new SkinPopupMenu();
		server.skin.skinMenu.initializePopup(componentPopupMenu);

		// Construct each of the menu items using the skin menu
		server.skin.skinMenu.constructMenuItem(
				"Menu.State.Online",
				"???",
				this,
				componentPopupMenu,
				0);

		server.skin.skinMenu.addSeparator(componentPopupMenu);

		server.skin.skinMenu.constructMenuItem(
			"Menu.State.Away",
			"???",
			this,
			componentPopupMenu,
			1);

		server.skin.skinMenu.constructMenuItem(
			"Menu.State.NA",
			"???",
			this,
			componentPopupMenu,
			2);

		server.skin.skinMenu.constructMenuItem(
			"Menu.State.DND",
			"???",
			this,
			componentPopupMenu,
			3);

		server.skin.skinMenu.constructMenuItem(
			"Menu.State.Busy",
			"???",
			this,
			componentPopupMenu,
			4);

		server.skin.skinMenu.constructMenuItem(
			"Menu.State.BRB",
			"???",
			this,
			componentPopupMenu,
			5);

		server.skin.skinMenu.addSeparator(componentPopupMenu);

		server.skin.skinMenu.constructMenuItem(
			"Menu.State.Properties",
			"???",
			this,
			componentPopupMenu,
			6);
		
		return(componentPopupMenu);
	}


	private void showPopup(
		MouseEvent e)
	{
		try
		{
			JComponent invokerComponent = (JComponent)e.getComponent();
			SkinPopupMenu popupMenu = buildPopupMenu();
			// The popup appears at the click point, and only while the component is still visible.
			if ((popupMenu != null) && e.getComponent().isVisible())
			{
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
		catch (Exception excep)
		{
			excep.printStackTrace();
		}
	}


	protected void refreshToolTip()
	{
		Account account = server.getAccounts().getCurrentAccount();
		String tipStr = account.getCurrentStatusText();
		if (query != null)
		{
			query.getBaseComponent().setToolTipText(tipStr);
			if (query instanceof InstanceToolIcon)
			{
				((InstanceToolIcon)query).setIcon(
					stateIcons[account.getStatus()]);
			}
		}
	}


	protected void setAccountState(
		int state)
	{
		// Ensure integrity of incoming value
		final int desiredState = Account.clampStatus(state);
		
		// Keeps the status update and the loop of peer sends off the event thread that called
		// actionPerformed.
		BackgroundTask bt = new BackgroundTask("Set Account State", true)
		{
			public void performTask()
			{			
				// Get the Account structure containing user details
				Account account =
					server.getAccounts().getCurrentAccount();
				
				// Update the account with the current state
				account.setStatus(desiredState);
				
				// Update the new state description text
				String newStateStr = account.getCurrentStatusText();
				
				// Update the tool tip
				refreshToolTip();

				// Only link accounts push the new state to the subscriber list.
				if (account.isLink())
				{
					// Update the subscriber list with the new state
					server.getSubscriberList().setGlobalState(
						desiredState, 
						newStateStr
					);
				}
				ArrayList<ClientTreeNode> nodeList =
					server.getAccounts().getCurrentAccount().getPeerTree().collectNodesUnfiltered(true, true);
				for (int i = 0; i < nodeList.size(); i++)
				{
					ClientTreeNode nextNode = nodeList.get(i);
					// Peers without a thread are skipped.
					PeerThread pt = nextNode.presence.getThread();
					if (pt != null)
					{
						pt.sendStatus(desiredState, newStateStr);
					}
				}
			}
		};
		bt.start();
	}


	public void actionPerformed(
		ActionEvent e)
	{
		// Find out which menu item was clicked, and convert it to an int
		InstanceMenuItem activeItem =
			(InstanceMenuItem)e.getSource();
		int menuItemID = server.skin.skinMenu.getMenuItemID(activeItem);
		
		switch (menuItemID)
		{
		    // Any ID other than 6 goes to setAccountState, which passes it through
		    // Account.clampStatus first.
		    default:
		        
		        // The Online, Away, N/A, DND, Busy and BRB menu items
		        // have an ID value that is equivalent to the
		        // account state value, so pass the ID on to the
		        // setAccountState method
		        setAccountState(menuItemID);
		        break;
		    
			case 6:
			    server.qnextClient.showStatusProperties();
				break;
	    }
	}
}
