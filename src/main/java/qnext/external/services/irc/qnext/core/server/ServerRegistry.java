package qnext.external.services.irc.qnext.core.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.irc.qnext.core.session.SessionData;
import qnext.external.services.lib.external.util.xml.XmlUtil;
import qnext.external.services.util.logging.ErrorLogger;

/**
 * The IRC servers the client knows, in named groups: the built-in list and the user's own, read from
 * and saved as XML:
 * {@code <servers><group name=".."><server name=".." host=".." port=".." password=".."/></group></servers>}.
 */
public class ServerRegistry implements Cloneable, SessionData {

	/** The port of a server the user adds by its host alone. */
	public static final String DEFAULT_TYPE = "6667";

	/** One server. */
	public static class ServerInfo {
		private final String name;
		private final String host;
		private final String port;
		private final String groupName;
		private final String password;

		public ServerInfo(String name, String host, String port, String groupName, String password) {
			this.name = name;
			this.host = host;
			this.port = port;
			this.groupName = groupName;
			this.password = password;
		}

		public String getName() {
			return name;
		}

		public String getHost() {
			return host;
		}

		public String getPort() {
			return port;
		}

		public String getGroupName() {
			return groupName;
		}

		public String getPassword() {
			return password;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** A named group of servers, in the order they were registered. */
	public static class ServerGroup {
		private final String name;
		private final List servers = new ArrayList();

		public ServerGroup(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public Iterator serverIterator() {
			return servers.iterator();
		}
	}

	/** The source of the built-in list (a providers.ServersProvider), kept for the caller. */
	private final Object provider;
	private Map groups = new LinkedHashMap();

	public ServerRegistry(Object provider) {
		this.provider = provider;
	}

	public ServerInfo createServer(String name, String host, String port, String groupName, String password) {
		return new ServerInfo(name, host, port, groupName, password);
	}

	/** Adds the server to the group of that name (its own group when groupName is null). */
	public synchronized void register(String groupName, ServerInfo server) {
		String name = (null == groupName) ? server.getGroupName() : groupName;
		ServerGroup group = (ServerGroup) groups.get(name);
		if (null == group) {
			group = new ServerGroup(name);
			groups.put(name, group);
		}
		for (Iterator it = group.servers.iterator(); it.hasNext();) {
			if (((ServerInfo) it.next()).getName().equals(server.getName())) {
				it.remove();
			}
		}
		group.servers.add(server);
	}

	/** Takes the server out of its group. */
	public synchronized void remove(ServerInfo server) {
		ServerGroup group = (ServerGroup) groups.get(server.getGroupName());
		if (null != group) {
			group.servers.remove(server);
		}
	}

	public synchronized Iterator groupIterator() {
		return new ArrayList(groups.values()).iterator();
	}

	/** The first server with that host (ignoring case), or null. */
	public synchronized ServerInfo findByHost(String host) {
		return find(host, true);
	}

	/** The first server with that name (ignoring case), or null. */
	public synchronized ServerInfo getServer(String name) {
		return find(name, false);
	}

	private ServerInfo find(String key, boolean byHost) {
		if (null == key) {
			return null;
		}
		for (Iterator g = groups.values().iterator(); g.hasNext();) {
			for (Iterator s = ((ServerGroup) g.next()).servers.iterator(); s.hasNext();) {
				ServerInfo server = (ServerInfo) s.next();
				if (key.equalsIgnoreCase(byHost ? server.getHost() : server.getName())) {
					return server;
				}
			}
		}
		return null;
	}

	/** Reads the built-in list, then the user's list over it; either stream may be null. */
	public void load(InputStream defaults, InputStream user) {
		read(defaults);
		read(user);
	}

	private void read(InputStream in) {
		if (null == in) {
			return;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			NodeList groupList = doc.getDocumentElement().getElementsByTagName("group");
			for (int i = 0; i < groupList.getLength(); i++) {
				Element group = (Element) groupList.item(i);
				NodeList serverList = group.getElementsByTagName("server");
				for (int j = 0; j < serverList.getLength(); j++) {
					Element s = (Element) serverList.item(j);
					register(group.getAttribute("name"), createServer(s.getAttribute("name"), s.getAttribute("host"),
							s.getAttribute("port"), group.getAttribute("name"), s.getAttribute("password")));
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e, ErrorLogger.LogLevel.WARNING);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				ErrorLogger.log(e, ErrorLogger.LogLevel.WARNING);
			}
		}
	}

	/** Writes every group and server into the file. */
	public synchronized void save(File file) {
		Element root = XmlUtil.createRootElement("servers");
		for (Iterator g = groups.values().iterator(); g.hasNext();) {
			ServerGroup group = (ServerGroup) g.next();
			Element ge = XmlUtil.addChild(root, "group");
			ge.setAttribute("name", group.getName());
			for (Iterator s = group.servers.iterator(); s.hasNext();) {
				ServerInfo server = (ServerInfo) s.next();
				Element se = XmlUtil.addChild(ge, "server");
				se.setAttribute("name", server.getName());
				se.setAttribute("host", server.getHost());
				se.setAttribute("port", server.getPort());
				se.setAttribute("password", server.getPassword());
			}
		}
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				out.write(XmlUtil.serialize(root.getOwnerDocument(), true));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			ErrorLogger.log(e, ErrorLogger.LogLevel.ERROR);
		}
	}

	/** A copy whose groups can be changed without changing this registry's. */
	@Override
	public synchronized Object clone() throws CloneNotSupportedException {
		ServerRegistry copy = (ServerRegistry) super.clone();
		copy.groups = new LinkedHashMap();
		for (Iterator g = groups.values().iterator(); g.hasNext();) {
			ServerGroup group = (ServerGroup) g.next();
			for (Iterator s = group.servers.iterator(); s.hasNext();) {
				copy.register(group.getName(), (ServerInfo) s.next());
			}
		}
		return copy;
	}
}
