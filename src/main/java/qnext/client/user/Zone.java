/*
 * Models a zone: a name, a uid, a wizard flag, a description, a list of service connections, and
 * peer threads mapped by node id, plus a Swing tree node that wraps the zone itself. Each added
 * thread registers this zone as its shutdown callback. The callback removes a thread only if it is
 * still the one mapped for its node id. Every add and every shutdown notifies all static listeners
 * with the current thread count. Once the zone is closed, added threads are marked done instead of
 * stored. writeXml writes the zone's fields and then each service in list order.
 */
package qnext.client.user;

import com.zalrelix.sax.Utility;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;
import qnext.gui.ZoneTree;
import qnext.services.util.ServiceNames;

public class Zone
	implements PeerThread.ShutdownCallback
{
	// INSTANCE FIELDS
	private String		name = "";
	/**
	 * Zero until setUid is called, for example by ZoneParser.
	 */
	private int			uid = 0;
	private List		services = Collections.synchronizedList(new ArrayList());
	private Advertisement description = new Advertisement();
	private boolean wizard = false;
	private boolean closed = false;

	/**
	 * The tree node's user object is this zone, so its label in a tree is toString(), which is the
	 * name.
	 */
	private DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(this);
	/**
	 * Maps an Integer node id to a thread, so there is at most one thread per node id, and a later
	 * put replaces the earlier one.
	 */
	private Hashtable		threads = new Hashtable();

	// STATIC FIELDS
	private static List listeners = Collections.synchronizedList(new ArrayList());

	/**
	 * The listener list is static, so every zone's changes reach every listener registered here.
	 */
	public static void addListener(PeerListener listener)
	{
		listeners.add(listener);
	}

	public static void removeListener(PeerListener listener)
	{
		listeners.remove(listener);
	}

	private void notifyListeners()
	{
		// The list stays locked while listeners run, so adds and removes from other threads wait
		// until notification ends.
		synchronized (listeners)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				((PeerListener)listeners.get(i)).peerChanged(this, threads.size());
			}
		}
	}

	public String toString()
	{
		return name;
	}

	public DefaultMutableTreeNode getTreeNode()
	{
		return treeNode;
	}

	public String getZoneName() { return getName(); }
	public String getDisplayName() { return getName(); }

	public String getName()
	{
		return name;
	}

	public void setName(String value)
	{
		// The stored name is the sanitized value, so getName and toString may differ from what was
		// passed in.
		name = ZoneTree.sanitizeName(value);
	}

	public boolean isWizard()
	{
		return wizard;
	}

	public void setWizard(boolean value)
	{
		wizard = value;
	}

	public Advertisement getDescription()
	{
		return description;
	}

	public int getUid()
	{
		return uid;
	}

	public void setUid(int value)
	{
		uid = value;
	}

	public void startServices()
	{
		// Services start in list order while the list lock is held, so other threads cannot add or
		// remove services meanwhile.
		synchronized (services)
		{
			for (int i = 0; i < services.size(); i++)
			{
				ServiceConnection service = (ServiceConnection)services.get(i);
				service.startService();
			}
		}
	}

	public void setClosed(boolean value)
	{
		closed = value;
	}

	public boolean isClosed()
	{
		return closed;
	}

	public void addThread(PeerThread thread)
	{
		if (isClosed())
		{
			// A closed zone keeps no new threads and notifies no listeners; the thread is only
			// marked done.
			thread.markDone();
		}
		else
		{
			thread.setShutdownCallback(this);
			// A replaced thread still points its callback here, and the identity check in
			// threadShutDownCallback stops it from removing its successor later.
			threads.put(new Integer(thread.getNodeId()), thread);
			notifyListeners();
		}
	}
	
	public int getThreadCount()
	{
		return threads.size();
	}

	/**
	 * @see qnext.client.server.PeerThread.ShutdownCallback#threadShutDownCallback(qnext.client.server.PeerThread)
	 */
	public void threadShutDownCallback(PeerThread thread)
	{
		Integer key = new Integer(thread.getNodeId());
		synchronized (threads)
		{
			// Compares by identity, so only the exact mapped thread is removed.
			if (threads.get(key) == thread)
			{
				threads.remove(key);
			}
		}
		// Listeners are told even when nothing was removed.
		notifyListeners();
	}

	public PeerThread getThread(int id)
	{
		return (PeerThread)threads.get(new Integer(id));
	}

	public boolean hasThread(int id)
	{
		return getThread(id) != null;
	}

	public void stopThread(int id)
	{
		PeerThread thread = getThread(id);
		if (thread != null)
		{
			thread.markDone();
		}
	}

	/** Outside the list's lock, as ZoneManager.deactivateAll stops the zones. */
	public void stopServices()
	{
		Object[] array = getServiceArray();
		for (int i = 0; i < array.length; i++)
		{
			ServiceConnection service = (ServiceConnection)array[i];
			service.stopService();
		}
	}

	/**
	 * Returns the first service with the given local id, or null.
	 */
	public ServiceConnection getService(int localId)
	{
		synchronized (services)
		{
			for (int i = 0; i < services.size(); i++)
			{
				ServiceConnection service = (ServiceConnection)services.get(i);
				if (service.getLocalId() == localId)
				{
					return service;
				}
			}
			return null;
		}
	}
	
	public int getServiceCount()
	{
		return services.size();
	}
	
	public Object[] getServiceArray()
	{
		return services.toArray();
	}
	
	public ServiceConnection getServiceAt(int index)
	{
		return (ServiceConnection)services.get(index);
	}
	
	public boolean addService(ServiceConnection conn)
	{
		return services.add(conn);
	}
	
	public boolean removeService(ServiceConnection conn)
	{
	    try
	    {
			// Any Exception or Error from the release is printed, and the connection is still
			// removed from the list.
			PeerService service = conn.getService();
            if (service != null)
            {
            	ServiceNames.release(service);
            }
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
        catch (Error e)
        {
            e.printStackTrace();
        }
		return services.remove(conn);
	}

	/**
	 * The loop does not stop at a match, so the last qualifying service wins: if the first and
	 * third both qualify, the third is returned.
	 */
	public ServiceConnection findMainService(QNextServer server)
	{
		ServiceConnection ret = null;
		Object[] array = getServiceArray();
		for (int i = 0; i < array.length; i++)
		{
			ServiceConnection conn = (ServiceConnection)array[i];
			// The service is looked up by the connection's name, and its configuration by
			// ServiceNames.getName of that service.
			PeerService service = (PeerService)server.getHostServices().lookup(conn.getName());
			if (service != null)
			{
				PeerConfiguration config = (PeerConfiguration)server.getHostConfigurations().lookup(ServiceNames.getName(service));
				if (config != null && config.isMainService())
				{
					ret = conn;
				}
			}
		}
		return ret;
	}

	public boolean addThreadToService(PeerThread thread, int id)
	{
		ServiceConnection conn = getService(id);
		if (conn == null)
		{
			return false;
		}
		else
		{
			return conn.attachThread(thread);
		}
	}
	
	public void writeXml(QNextServer server, OutputStreamWriter writer, int tabs)
		throws IOException
	{
		// The post-increment writes <zone> at the caller's indent and its children one level
		// deeper. Services go two levels deeper, and the two decrements below restore the indent
		// for the closing tags.
		server.writeLine(writer, tabs++, "<zone>");
		server.writeLine(writer, tabs, "<name>" + Utility.xmlEncode(getName()) + "</name>");
		server.writeLine(writer, tabs, "<uid>" + getUid() + "</uid>");
		server.writeLine(writer, tabs, "<wizard>" + isWizard() + "</wizard>");
		description.writeXml(server, writer, tabs);
		server.writeLine(writer, tabs++, "<services>");
		for (int i = 0; i < getServiceCount(); i++)
		{
			if (server.isDebugToken("config"))
			{
				System.out.println("\t\tWriting out service: " + getServiceAt(i).getName());
			}
			// Services are numbered from 1 in the written output.
			getServiceAt(i).writeXml(server, writer, tabs, i + 1);
		}
		tabs--;
		server.writeLine(writer, tabs, "</services>");
		tabs--;
		server.writeLine(writer, tabs, "</zone>");
		server.writeLine(writer, 0, "");
		if (server.isDebugToken("config"))
		{
			System.out.println("\t\tServices written");
		}
	}
}
