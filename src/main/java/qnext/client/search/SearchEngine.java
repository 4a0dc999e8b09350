package qnext.client.search;

import com.zalrelix.sax.Utility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import qnext.client.implement.PeerService;
import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.Advertisement;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;

/**
 * Searches the zones of friends. A search goes to each online friend as a SearchRequest; each
 * one answers with the zones it shares with the searcher whose advertisement matches, and, for
 * a propagating search, passes the request on to its own friends and adds their answers to its
 * own before it answers.
 */
public class SearchEngine
{
	private QNextServer server;
	private SearchManager manager = null;
	/** Own searches, by search id. */
	private Hashtable searches = new Hashtable();
	/** Requests passed on for others, by their key, until every friend has answered. */
	private Hashtable relayed = new Hashtable();

	public SearchEngine(QNextServer server)
	{
		this.server = server;
		ContentSearch.setServer(server);
	}

	private int getLocalUid()
	{
		return server.getActiveUid();
	}

	/** Shows the search window. */
	public void openSearch()
	{
		getManager().show();
	}

	/** Shows the search window, from the zone search action of the skin. */
	public void showZoneSearch()
	{
		openSearch();
	}

	private synchronized SearchManager getManager()
	{
		if (manager == null)
			manager = new SearchManager(server, this);
		return manager;
	}

	/**
	 * Starts a search: type is SearchObject.TYPE_LOCAL for the user's own zones, TYPE_ZONE for
	 * the zones of online friends, TYPE_PROPAGATE for those of their friends too.
	 */
	public SearchObject startSearch(SearchManager owner, String text, int type)
	{
		SearchObject search = new SearchObject((int)(Math.random() * Integer.MAX_VALUE), owner);
		search.start(type, text);
		SearchRequest request = new SearchRequest(search, getLocalUid());
		search.request = request;
		searches.put(new Integer(search.getSearchID()), search);
		int sent = 0;
		if (type == SearchObject.TYPE_LOCAL)
		{
			search.peersFound = 1;
			owner.addResults(search, searchZones(request, getLocalUid(), true));
			search.zonesFound = request.zonesSearched;
			search.servicesFound = request.servicesSearched;
			request.setPropogateCount(sent);
		}
		else
			synchronized (search)
			{
				sent = sendToFriends(request, null);
				request.setPropogateCount(sent);
			}
		if (sent == 0)
			search.setFinished(true);
		return search;
	}

	/**
	 * A friend asks: the zones shared with the searcher that match go into the answer. A
	 * propagating request is passed on first; a request this client has seen already, or whose
	 * path holds it, is answered empty at once.
	 */
	public boolean processRequest(SearchRequest request, PeerThread thread)
	{
		request.initializeTransients();
		request.setPipe(thread);
		Long key = ContentSearch.requestKey(request);
		if (request.pathContains(getLocalUid()) || relayed.containsKey(key) || request.getOwnerUID() == getLocalUid())
		{
			request.setLocalClosed(true);
			request.setClosed(true);
			return true;
		}
		request.peersSearched = 1;
		String found = searchZones(request, request.getOwnerUID(), false);
		for (StringTokenizer lines = new StringTokenizer(found, "\n"); lines.hasMoreTokens();)
			request.addLocalZone(lines.nextToken());
		int sent = 0;
		synchronized (request)
		{
			if (request.getPropogate())
			{
				relayed.put(key, request);
				sent = sendToFriends(new SearchRequest(request, getLocalUid()), request);
				if (sent == 0)
					relayed.remove(key);
			}
			request.setPropogateCount(sent);
		}
		request.setLocalClosed(true);
		if (sent == 0)
			request.setClosed(true);
		return true;
	}

	/** A friend answers a request sent to it. */
	public boolean processResponse(SearchResponse response, PeerThread thread)
	{
		if (thread.completeSearch(response))
			handleResponse(response, thread);
		return true;
	}

	/**
	 * An answer, or the closed answer made for a friend that did not answer: it goes to the own
	 * search it belongs to, or is added to the request passed on for someone else, which answers
	 * once all its friends have.
	 */
	public void handleResponse(SearchResponse response, PeerThread thread)
	{
		if (response.getOwnerUID() == getLocalUid())
		{
			SearchObject search = (SearchObject)searches.get(new Integer(response.getSearchID()));
			if (search == null || search.isClosed())
				return;
			synchronized (search)
			{
				search.peersFound += response.peersSearched;
				search.zonesFound += response.zonesSearched;
				search.servicesFound += response.servicesSearched;
				search.request.setPropogateCount(search.request.getPropogateCount() - 1);
			}
			getManager().addResults(search, response.getZoneList());
			if (search.request.getPropogateCount() <= 0)
				search.setFinished(true);
			return;
		}
		Long key = ContentSearch.responseKey(response);
		SearchRequest request = (SearchRequest)relayed.get(key);
		if (request == null)
			return;
		synchronized (request)
		{
			request.peersSearched += response.peersSearched;
			request.zonesSearched += response.zonesSearched;
			request.servicesSearched += response.servicesSearched;
			request.addRemoteZoneList(response.getZoneList());
			request.setPropogateCount(request.getPropogateCount() - 1);
		}
		if (request.getPropogateCount() <= 0)
		{
			relayed.remove(key);
			request.setClosed(true);
		}
	}

	/**
	 * Sends the request to the main pipe of each online friend that is not on its path and is
	 * not the one it came from. Returns how many took it.
	 */
	private int sendToFriends(SearchRequest request, SearchRequest from)
	{
		int sent = 0;
		ArrayList peers = server.getAccounts().getActiveAccount().getPeerTree().getOnlinePeers(false, true);
		ArrayList done = new ArrayList();
		for (int i = 0; i < peers.size(); i++)
		{
			ClientTreeNode node = (ClientTreeNode)peers.get(i);
			Integer uid = new Integer(node.getType());
			if (done.contains(uid) || request.pathContains(node.getType()) || node.getType() == request.getOwnerUID())
				continue;
			if (from != null && from.getPipe() != null && from.getPipe().getNodeId() == node.getType())
				continue;
			done.add(uid);
			PeerThread pipe = node.presence.getMainPipe();
			if (pipe != null && pipe.addSearch(request))
				sent++;
		}
		return sent;
	}

	/**
	 * The active account's zones that the user searcher may see (shared with that user, or all
	 * of them for the user's own search), that are advertised and match the request. Returns one
	 * "owner/node/name/description" line for each; the request counts the zones and services
	 * searched.
	 */
	private String searchZones(SearchRequest request, int searcher, boolean own)
	{
		Account account = server.getAccounts().getActiveAccount();
		String text = request.getSearchSpecification().toLowerCase();
		StringBuffer found = new StringBuffer();
		Object[] zones = account.getZoneList().getZones();
		for (int i = 0; i < zones.length; i++)
		{
			Zone zone = (Zone)zones[i];
			if (!own && account.findPeer(searcher, zone.getUid()) == null && !account.isPublicPeer(zone))
				continue;
			Advertisement advertisement = zone.getDescription();
			if (!advertisement.isActive())
				continue;
			request.zonesSearched++;
			boolean match = contains(zone.getName(), text) || contains(advertisement.getDescription(), text)
				|| contains(advertisement.getKeywords(), text);
			Object[] services = zone.getServiceArray();
			for (int j = 0; j < services.length; j++)
			{
				request.servicesSearched++;
				PeerService service = ((ServiceConnection)services[j]).getService();
				if (!match && advertisement.isContent() && service != null)
				{
					try
					{
						match = contains(service.getContentSearchData(), text);
					}
					catch (Throwable t)
					{
						t.printStackTrace();
					}
				}
			}
			if (match)
				found.append(account.getName()).append('/').append(getLocalUid()).append('/').append(zone.getName())
					.append('/').append(encodeField(advertisement.getDescription())).append('\n');
		}
		return found.toString();
	}

	/**
	 * A field of a result line: XML-encoded, with its slashes as character references, and never
	 * empty, since the reader drops empty fields.
	 */
	private static String encodeField(String value)
	{
		String encoded = Utility.xmlEncode(value == null ? "" : value);
		return encoded.length() == 0 ? "&#32;" : encoded.replaceAll("/", "&#47;");
	}

	private static boolean contains(String value, String lowerText)
	{
		return value != null && value.toLowerCase().indexOf(lowerText) >= 0;
	}
}
