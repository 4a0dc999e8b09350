package qnext.client.search;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import qnext.client.implement.PeerService;
import qnext.client.server.QNextServer;
import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;

/**
 * Searches the services of the local zones, and keys the searches that travel between peers.
 */
public class ContentSearch
{
	private static QNextServer server = null;

	private ContentSearch()
	{
	}

	/** The core whose zones are searched; set once by the search engine. */
	static void setServer(QNextServer value)
	{
		server = value;
	}

	/**
	 * The services of the active account's zones whose indexable property key holds value,
	 * ignoring case. A null key matches any property.
	 */
	public static Object[] search(String key, String value)
	{
		ArrayList found = new ArrayList();
		if (server == null || value == null)
			return found.toArray();
		Object[] zones = server.getAccounts().getActiveAccount().getZoneList().getZones();
		for (int i = 0; i < zones.length; i++)
		{
			Object[] services = ((Zone)zones[i]).getServiceArray();
			for (int j = 0; j < services.length; j++)
			{
				PeerService service = ((ServiceConnection)services[j]).getService();
				Hashtable properties = null;
				try
				{
					properties = service != null ? service.getProperties() : null;
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
				if (properties != null && matches(properties, key, value))
					found.add(service);
			}
		}
		return found.toArray();
	}

	private static boolean matches(Hashtable properties, String key, String value)
	{
		if (key != null)
		{
			Object property = properties.get(key);
			return property != null && property.toString().equalsIgnoreCase(value);
		}
		for (Enumeration e = properties.elements(); e.hasMoreElements();)
			if (e.nextElement().toString().equalsIgnoreCase(value))
				return true;
		return false;
	}

	/** One key for a search: its owner in the high half, its id in the low half. */
	public static Long requestKey(SearchRequest request)
	{
		return key(request.getOwnerUID(), request.getSearchID());
	}

	/** The key of the request a response answers. */
	public static Long responseKey(SearchResponse response)
	{
		return key(response.getOwnerUID(), response.getSearchID());
	}

	private static Long key(int owner, int id)
	{
		return new Long(((long)owner << 32) | (id & 0xffffffffL));
	}
}
