/*
 * STAND-IN of the central account and directory server that the client logs on to (the real one
 * cannot be had). It runs on this machine over HTTP, speaks the client's own protocol through the
 * client's classes (qnext.common.MessageWriter, qnext.protocol.MessageReader, qnext.common.StringCodec)
 * and keeps real state: the accounts it registered (in <data>/accounts.properties), who is logged
 * on, the address each client gave in userValidate and the one it logged on from, and the proxies
 * it is reached through (userRedirect and userRedirectState answer with them), the URL list
 * (<data>/urls.properties) and the version list: the jars with a Jar-Version in <data>/www/update,
 * named by their path there (services/chat.jar), which the update base URLUP serves; the client
 * compares them with its own. Feedback and tell-a-friend mails are written to <data>/feedback.log
 * and tellfriend.log, and files under <data>/www are served to GET requests; where <data>/www lacks
 * it, its own plainest welcome, contents, readme and news pages (urlwl.html, urlqc.html,
 * urlrm.html, urlsu.html beside this class) answer.
 *
 * Start: java -cp <build.dir>/classes stubs.central.CentralServer --port 8080 --data central-data
 * The client's URL for it is http://localhost:8080/usermanager/usermanager (any path answers).
 */
package stubs.central;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import qnext.client.redirect.ServerUserState;
import qnext.client.redirect.ServerUserStateRow;
import qnext.common.ErrorMessages;
import qnext.common.MessageWriter;
import qnext.common.StringCodec;
import qnext.protocol.MessageReader;

public class CentralServer implements HttpHandler
{
	/** Seconds between the address refreshes a client is asked for. */
	private static final short REFRESH_SECONDS = 90;
	/** The port that the client's proxy probe listens on (opcode 25). */
	private static final int PROBE_PORT = 5236;
	private static final int MAX_SEARCH_RESULTS = 40;
	private static final String[] URL_KEYS = { "URLSC", "URLDC", "URLSU", "URLQC", "URLRM", "URLQN",
		"URLSA", "URLUK", "URLFW", "URLWL", "URLPB" };

	/** One logged-on account. */
	private static class Presence
	{
		int sessionId;
		int privateId;
		String logonHost;
		/** "ip-port" from userValidate, or null. */
		String validated;
		/** The "ip-port" addresses, joined by ':', of the proxies it is reached through (proxySet). */
		String proxies = "";
		ServerUserState watched = new ServerUserState();
	}

	private final File dataFolder;
	private final Directory directory;
	private final Properties urls = new Properties();
	private final Map<Integer, Presence> online = new HashMap<Integer, Presence>();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer http;

	public CentralServer(int port, File dataFolder) throws IOException
	{
		this.dataFolder = dataFolder;
		dataFolder.mkdirs();
		directory = new Directory(dataFolder);
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this);
		http.createContext("/mypc.php", new MyPCPortal(this));
		File urlFile = new File(dataFolder, "urls.properties");
		if (!urlFile.exists())
		{
			String base = "http://localhost:" + getPort() + "/";
			for (String key : URL_KEYS)
				urls.setProperty(key, base + key.toLowerCase() + ".html");
			urls.setProperty("URLUP", base + "update/");
			OutputStream out = new FileOutputStream(urlFile);
			try { urls.store(out, "URL list of the central server stand-in; URLUP: update bases joined by ';'"); } finally { out.close(); }
		}
		InputStream in = new FileInputStream(urlFile);
		try { urls.load(in); } finally { in.close(); }
	}

	public static void main(String[] args) throws IOException
	{
		int port = 8080;
		File data = new File("central-data");
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			if (args[i].equals("--port"))
				port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--data"))
				data = new File(args[i + 1]);
		}
		CentralServer server = new CentralServer(port, data);
		server.start();
		System.out.println("Central server stand-in on http://localhost:" + server.getPort()
				+ "/usermanager/usermanager, data in " + data.getAbsolutePath());
	}

	public int getPort()
	{
		return http.getAddress().getPort();
	}

	public void start()
	{
		http.start();
	}

	public void stop()
	{
		http.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			byte[] reply = null;
			if (exchange.getRequestMethod().equals("POST"))
				reply = answer(readAll(exchange.getRequestBody()), exchange.getRemoteAddress().getAddress().getHostAddress());
			else
				reply = servePage(exchange.getRequestURI().getPath());
			if (reply == null)
			{
				exchange.sendResponseHeaders(exchange.getRequestMethod().equals("POST") ? 400 : 404, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", exchange.getRequestMethod().equals("POST")
					? "application/octet-stream" : "text/html");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		}
		finally
		{
			exchange.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) >= 0)
			all.write(buffer, 0, count);
		return all.toByteArray();
	}

	/** A file under <data>/www, else the stand-in's own page of that name, or null. */
	private byte[] servePage(String path) throws IOException
	{
		File root = new File(dataFolder, "www").getCanonicalFile();
		File page = new File(root, path).getCanonicalFile();
		String name = root.toURI().relativize(page.toURI()).getPath();
		if (!page.getPath().startsWith(root.getPath()) || name.length() == 0)
			return null;
		if (page.isFile())
			return Files.readAllBytes(page.toPath());
		InputStream in = CentralServer.class.getResourceAsStream("www/" + name);
		if (in == null)
			return null;
		try { return readAll(in); } finally { in.close(); }
	}

	/** The reply to one message of the client, or null where it is no message. */
	synchronized byte[] answer(byte[] body, String remoteHost) throws IOException
	{
		if (body.length < MessageReader.MAGIC.length + 6)
			return null;
		for (int i = 0; i < MessageReader.MAGIC.length; i++)
		{
			if (body[i] != MessageReader.MAGIC[i])
				return null;
		}
		MessageReader in = new MessageReader(body);
		int opcode = in.readOpcode();
		in.skipHeader();
		MessageWriter out = new MessageWriter((short)opcode);
		switch (opcode)
		{
			case 1:
				out.writeInt(directory.register(in.readString(), in.readString()));
				break;
			case 4:
				in.readInt();
				int count = in.readCount();
				out.writeShort(REFRESH_SECONDS);
				for (int i = 0; i < 4; i++)
					out.writeInt(0);
				out.writeShort((short)count);
				for (int i = 0; i < count; i++)
				{
					int uid = in.readInt();
					out.writeInt(uid);
					writeAddress(out, uid);
				}
				break;
			case 9:
				out.writeString("");
				versionList(out);
				break;
			case 20:
				out.writeString("");
				String[] bases = urls.getProperty("URLUP", "").split(";");
				out.writeShort((short)bases.length);
				for (String base : bases)
					out.writeString(base);
				List<String> entries = new ArrayList<String>();
				for (String key : urls.stringPropertyNames())
				{
					if (!key.equals("URLUP"))
						entries.add(key + "=" + urls.getProperty(key));
				}
				out.writeShort((short)entries.size());
				for (String entry : entries)
					out.writeString(entry);
				break;
			case 22:
				return redirectState(in, out);
			case 24:
			{
				int uid = in.readInt();
				if (!isSession(uid, in.readInt(), in.readInt()))
					return errorMessage(opcode, ErrorMessages.NOT_LOGGED_ON);
				log("tellfriend.log", "from " + uid + " (" + in.readString() + ", " + in.readString()
						+ ") to " + in.readString() + " <" + in.readString() + ">: " + in.readString());
				out.writeString("");
				break;
			}
			case 25:
				out.writeByte(probe(remoteHost, in.readString()) ? (byte)1 : (byte)0);
				out.writeString("");
				break;
			case 27:
			{
				int uid = in.readInt();
				if (!isSession(uid, in.readInt(), in.readInt()))
					return errorMessage(opcode, ErrorMessages.NOT_LOGGED_ON);
				out.writeString("");
				break;
			}
			case 200:
				try
				{
					out.writeString(answerText(URLDecoder.decode(in.readString(), "UTF-8"), remoteHost));
				}
				catch (RuntimeException e)
				{
					out.writeString(error(0, -108));
				}
				break;
			default:
				return errorMessage(opcode, -106);
		}
		out.finish();
		return out.toBytes();
	}

	/** A text reply that fails the call with the code. */
	private static byte[] errorMessage(int command, int code)
	{
		MessageWriter out = new MessageWriter((short)200);
		out.writeString("P1=" + command + "&P2=0&ERROR=" + code);
		out.finish();
		return out.toBytes();
	}

	/** The uid and the "ip-port" of the logged-on user of that name or uid, where it gave one in userValidate. */
	synchronized String[] clientAddress(String user)
	{
		int uid = user.matches("\\d+") ? Integer.parseInt(user) : directory.findByName(user);
		Presence presence = online.get(uid);
		return presence == null || presence.validated == null ? null : new String[] { String.valueOf(uid), presence.validated };
	}

	private boolean isSession(int uid, int sessionId, int privateId)
	{
		Presence presence = online.get(uid);
		return presence != null && presence.sessionId == sessionId && presence.privateId == privateId;
	}

	/**
	 * Low and high address, redirect flag and path (the proxies) of the user; flag 0 where none
	 * is known.
	 */
	private void writeAddress(MessageWriter out, int uid)
	{
		Presence presence = online.get(uid);
		if (presence == null || presence.validated == null)
		{
			out.writeString("0.0.0.0-0");
			out.writeString("0.0.0.0-0");
		}
		else
		{
			String port = presence.validated.substring(presence.validated.lastIndexOf('-') + 1);
			out.writeString(presence.validated);
			out.writeString(presence.logonHost + "-" + port);
		}
		boolean known = presence != null && (presence.validated != null || presence.proxies.length() > 0);
		out.writeByte(known ? (byte)1 : (byte)0);
		out.writeString(known ? presence.proxies : "");
	}

	/** Opcode 22: the caller's followed users change, and all of them are answered. */
	private byte[] redirectState(MessageReader in, MessageWriter out)
	{
		int uid = in.readInt();
		boolean force = in.readByte() != 0;
		in.readString();
		Presence presence = online.get(uid);
		if (presence == null)
			return errorMessage(22, ErrorMessages.NOT_LOGGED_ON);
		if (force)
			presence.watched = new ServerUserState();
		for (int i = in.readCount(); i > 0; i--)
		{
			Integer added = in.readInt();
			if (!presence.watched.containsUser(added))
				presence.watched.addUser(added);
		}
		for (int i = in.readCount(); i > 0; i--)
			presence.watched.removeUser(in.readInt());
		out.writeShort(REFRESH_SECONDS);
		for (int i = 0; i < 5; i++)
			out.writeInt(0);
		out.writeInt(presence.watched.crc());
		List rows = presence.watched.rows();
		out.writeShort((short)rows.size());
		for (Object row : rows)
		{
			int watchedUid = ((ServerUserStateRow)row).redirectFlag;
			out.writeInt(watchedUid);
			out.writeInt(REFRESH_SECONDS * 1000);
			writeAddress(out, watchedUid);
		}
		out.finish();
		return out.toBytes();
	}

	/** Connects to the client's proxy probe and hands it the id; true where that worked. */
	private static boolean probe(String host, String id)
	{
		Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(host, PROBE_PORT), 3000);
			socket.getOutputStream().write((id + "\n").getBytes(StandardCharsets.UTF_8));
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			try { socket.close(); } catch (IOException e) { }
		}
	}

	private void log(String file, String line) throws IOException
	{
		FileWriter out = new FileWriter(new File(dataFolder, file), true);
		try { out.write(new java.util.Date() + " " + line + "\n"); } finally { out.close(); }
	}

	/** "P1=<command>&P2=1&P3=<value>..." with the values URL-encoded. */
	private static String ok(int command, String... values) throws UnsupportedEncodingException
	{
		StringBuilder reply = new StringBuilder("P1=" + command + "&P2=1");
		for (int i = 0; i < values.length; i++)
			reply.append("&P").append(i + 3).append('=').append(URLEncoder.encode(values[i], "UTF-8"));
		return reply.toString();
	}

	private static String error(int command, int code)
	{
		return "P1=" + command + "&P2=0&ERROR=" + code;
	}

	/**
	 * Opcode 9: each jar under <data>/www/update that has a Jar-Version, as its path there, size,
	 * version and Update-Only flag (no redirect).
	 */
	private void versionList(MessageWriter out) throws IOException
	{
		File root = new File(dataFolder, "www/update");
		List<String[]> jars = new ArrayList<String[]>();
		List<File> folders = new ArrayList<File>(java.util.Collections.singletonList(root));
		for (int i = 0; i < folders.size(); i++)
		{
			File[] files = folders.get(i).listFiles();
			for (int f = 0; files != null && f < files.length; f++)
			{
				if (files[f].isDirectory())
					folders.add(files[f]);
				else if (files[f].getName().endsWith(".jar"))
				{
					try (JarFile jar = new JarFile(files[f], false))
					{
						Attributes main = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes();
						if (main != null && main.getValue("Jar-Version") != null)
							jars.add(new String[] { root.toURI().relativize(files[f].toURI()).getPath(),
								String.valueOf(files[f].length()), main.getValue("Jar-Version"), main.getValue("Update-Only") });
					}
					catch (IOException e)
					{
						System.err.println("Not offered, no jar: " + files[f]);
					}
				}
			}
		}
		out.writeShort((short)jars.size());
		for (String[] jar : jars)
		{
			out.writeString(jar[0]);
			out.writeInt(Integer.parseInt(jar[1]));
			out.writeString(jar[2]);
			out.writeByte("true".equalsIgnoreCase(jar[3]) ? (byte)1 : (byte)0);
			out.writeString("");
		}
	}

	/** The reply to a text request "ACTION=n&P1=...". */
	private String answerText(String request, String remoteHost) throws IOException
	{
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : request.split("&"))
		{
			int equals = pair.indexOf('=');
			if (equals > 0)
				p.put(pair.substring(0, equals), pair.substring(equals + 1));
		}
		int action = Integer.parseInt(p.get("ACTION"));
		if (!java.util.Arrays.asList(2, 3, 5, 6, 7, 8, 14, 15, 16, 17).contains(action))
			return error(action, -106);
		if (action == 15)
			return ok(action, "0"); // no web sessions are given out here, so none is valid
		if (action == 16)
		{
			List<String> terms = new ArrayList<String>();
			for (int i = 2; p.containsKey("P" + i); i++)
				terms.add(StringCodec.decode(p.get("P" + i)));
			return ok(16, directory.search(terms, MAX_SEARCH_RESULTS).toArray(new String[0]));
		}
		int uid = Integer.parseInt(p.get("P1"));
		if (!directory.exists(uid))
			return error(action, ErrorMessages.UNKNOWN_USER);
		switch (action)
		{
			case 2:
				return logon(uid, p, remoteHost);
			case 5:
			{
				Presence presence = online.get(uid);
				if (presence == null)
					return error(action, ErrorMessages.NOT_LOGGED_ON);
				presence.validated = p.get("P2") + "-" + Integer.parseInt(p.get("P3"));
				return ok(action, "1");
			}
			case 8:
				return ok(action, directory.getName(uid));
		}
		if (!isSession(uid, Integer.parseInt(p.get("P2")), Integer.parseInt(p.get("P3"))))
			return error(action, ErrorMessages.NOT_LOGGED_ON);
		switch (action)
		{
			case 3:
				online.remove(uid);
				return ok(action, "1");
			case 6:
				return ok(action, online.get(uid).proxies.length() > 0 ? "1" : "0");
			case 7:
				online.get(uid).proxies = p.get("P4");
				return ok(action, "1");
			case 14:
				log("feedback.log", "from " + uid + ", type " + p.get("P6") + ", " + StringCodec.decode(p.get("P4"))
						+ ": " + StringCodec.decode(p.get("P5")));
				return ok(action, "1");
			case 17:
			{
				// Redirect.accountUpdate sends field i of QNextServerLayer.UPDATE_* as P(4+i),
				// fields 15 and 16 swapped.
				String[] fields = new String[18];
				for (int i = 0; i < 18; i++)
					fields[i] = p.get("P" + (4 + i));
				fields[15] = p.get("P20");
				fields[16] = p.get("P19");
				return ok(action, directory.update(uid, fields) ? "1" : "0");
			}
			default:
				return error(action, -106);
		}
	}

	/**
	 * ACTION=2: a new session, and one P5 entry "key_value" for each key the client asks for
	 * (none is stored here, so each value is empty); no channels.
	 */
	private String logon(int uid, Map<String, String> p, String remoteHost) throws IOException
	{
		if (!directory.checkPassword(uid, StringCodec.decode(p.get("P2"))))
			return error(2, ErrorMessages.WRONG_PASSWORD);
		Presence presence = new Presence();
		presence.sessionId = 1 + random.nextInt(Integer.MAX_VALUE - 1);
		presence.privateId = 1 + random.nextInt(Integer.MAX_VALUE - 1);
		presence.logonHost = remoteHost;
		online.put(uid, presence);
		StringBuilder values = new StringBuilder();
		String keys = p.containsKey("P3") ? p.get("P3").split(";")[0] : "";
		for (String key : keys.split(","))
		{
			if (key.length() > 0)
				values.append(values.length() > 0 ? ";" : "").append(key).append('_');
		}
		return ok(2, String.valueOf(presence.sessionId), String.valueOf(presence.privateId), values.toString(), "");
	}
}
