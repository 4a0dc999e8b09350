package qnext.client.dialog2;

import com.zalrelix.utility.Toolbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.server.QNextServer;

/**
 * Holds the open tabs in a synchronized list. Iteration locks the list itself, as a synchronized
 * list requires.
 */
public class InsetRegistry
{
	//the server
	private QNextServer server = null;

	//a list of the tabs
	private List tabs = Collections.synchronizedList(new ArrayList());

	public InsetRegistry(QNextServer server)
	{
		this.server = server;
	}//end InsetRegistry()

	public QNextServer getServer()
	{
		return(server);
	}//end getServer()

	public int size()
	{
		return(tabs.size());
	}//end size()

	public Inset get(int index)
	{
		return((Inset)tabs.get(index));
	}//end get()

	public synchronized int indexOf(Inset tab)
	{
		synchronized (tabs)
		{
			for (int i = 0; i < tabs.size(); i++)
				if (tab == (Inset)tabs.get(i))
					return(i);
		}
		return(-1);
	}//end indexOf()

	public Inset findById(int id)
	{
			//check to see if the tab is already open..
			synchronized (tabs)
			{
				// Gives the first tab with that id, or null.
				for (int i = 0; i < tabs.size(); i++)
				{
					Inset c = (Inset)tabs.get(i);
					if (c.getId() == id)
						return(c);
				}
			}
		return(null);
	}//end findById()

	public void openTab(final int UID)
	{
		Toolbox.invokeAndWait(new Runnable(){
			public void run()
			{
				//if iconified then deiconify
	   if (getServer().qnextClient.isCollapsed())
	     getServer().qnextClient.toggleCollapse();
				
				//see if we have the tab open
				Inset c = findById(UID);
				if (c != null)
				{
					getServer().getTabbedPane().setSelectedComponent(c.getComponent());
					return;
				}

					//try to open a new tab
					getServer().resetSkin();
					c = new Inset(InsetRegistry.this, UID);
					// The tab is added before open() and taken out again if open() fails.
					tabs.add(c);
					if (c.open() == false)
						tabs.remove(c);

			}//end run()
		});
	}//end openTab()

	/**
	 * Disposes the tab before dropping it and then resets the skin. Always returns true.
	 */
	public boolean removeTab(Inset inset)
	{
					//call the dispose
					inset.dispose();
					tabs.remove(inset);

					//reset the skin
					getServer().resetSkin();
		return(true);
	}//end removeTab()
}
