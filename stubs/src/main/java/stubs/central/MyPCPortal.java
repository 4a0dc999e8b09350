/*
 * STAND-IN of the central server's web portal page for the remote PC service, mypc.php (the real
 * portal cannot be had). Its form asks for the owner (Qnext user name or id), the remote PC
 * account and its password. It puts the log-on to the owner's client as the client's web server
 * expects it (a QNQUERY of SET_WEBAPP and WEBAPP_AUTH, under the key of the owner's uid) at the
 * address the client gave in userValidate, and sends the browser on to the client's page of the
 * session it answers, or back to this page with the message id of a refusal. The remote PC's own
 * redirects (mypc.php?messageId=...) come here too and show their message id.
 */
package stubs.central;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import qnext.client.request.MessageBuffer;

class MyPCPortal implements HttpHandler
{
	private static final String APPLICATION = "PLQNEXTMYPCHTTPAPPL";
	/** HttpRequestHandler.KEY_SIZE: the bits of the query's key. */
	private static final int KEY_SIZE = 192;

	private final CentralServer central;

	MyPCPortal(CentralServer central)
	{
		this.central = central;
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			boolean post = exchange.getRequestMethod().equals("POST");
			Map<String, String> form = parse(post ? new String(CentralServer.readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1)
					: exchange.getRequestURI().getRawQuery());
			String message = form.containsKey("messageId") ? "The remote PC answered with message " + form.get("messageId") + "." : "";
			if (post)
			{
				String owner = form.getOrDefault("owner", "");
				String[] address = central.clientAddress(owner.trim());
				if (address == null)
					message = owner + " is not online.";
				else
				{
					String host = "http://" + address[1].replaceFirst("-(\\d+)$", ":$1");
					long answer = logOn(address[1], Integer.parseInt(address[0]), form.getOrDefault("account", ""), form.getOrDefault("password", ""));
					exchange.getResponseHeaders().set("Location", answer > 0
							? host + "/" + APPLICATION + ".0." + address[0] + "." + answer + "/"
							: "mypc.php?messageId=" + -answer);
					exchange.sendResponseHeaders(303, -1);
					return;
				}
			}
			byte[] page = ("<html><head><title>My PC</title></head><body><h1>My PC</h1><p>" + escape(message) + "</p>"
					+ "<form method=\"post\" action=\"mypc.php\"><p>Owner's user name <input name=\"owner\"></p>"
					+ "<p>Remote PC account <input name=\"account\"></p><p>Password <input type=\"password\" name=\"password\"></p>"
					+ "<p><input type=\"submit\" value=\"Log on\"></p></form></body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
		}
		catch (IOException | GeneralSecurityException | RuntimeException e)
		{
			e.printStackTrace();
			exchange.sendResponseHeaders(502, -1);
		}
		finally
		{
			exchange.close();
		}
	}

	/**
	 * The owner's client's answer to the log-on: the session, or a negated message id.
	 */
	private static long logOn(String address, int uid, String account, String password) throws IOException, GeneralSecurityException
	{
		MessageBuffer query = new MessageBuffer();
		query.put("SET_WEBAPP", "NAME", APPLICATION);
		query.put("WEBAPP_AUTH", "USER", account);
		query.put("WEBAPP_AUTH", "PASS", password);
		byte[] body = query.encode(query.createKey(uid, KEY_SIZE));
		int split = address.lastIndexOf('-');
		try (Socket socket = new Socket(address.substring(0, split), Integer.parseInt(address.substring(split + 1))))
		{
			socket.setSoTimeout(60000);
			OutputStream out = socket.getOutputStream();
			out.write(("POST /QNQUERY.0." + uid + ".0/ HTTP/1.1\r\nHost: " + address + "\r\nContent-Type: application/octet-stream\r\n"
					+ "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(body);
			out.flush();
			byte[] reply = readReply(socket.getInputStream());
			MessageBuffer answer = new MessageBuffer();
			answer.decode(reply, answer.createKey(uid, KEY_SIZE));
			String value = answer.getValue("WEBAPP_AUTH", account);
			return value == null ? -1 : Long.parseLong(value);
		}
	}

	/** The body of an HTTP reply: as long as its Content-Length says, else up to the end. */
	private static byte[] readReply(InputStream in) throws IOException
	{
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		int length = -1;
		for (int b; (b = in.read()) >= 0;)
		{
			all.write(b);
			if (all.size() >= 4 && new String(all.toByteArray(), all.size() - 4, 4, StandardCharsets.ISO_8859_1).equals("\r\n\r\n"))
			{
				for (String line : new String(all.toByteArray(), StandardCharsets.ISO_8859_1).split("\r\n"))
					if (line.toLowerCase().startsWith("content-length:"))
						length = Integer.parseInt(line.substring(15).trim());
				break;
			}
		}
		if (length < 0)
			return CentralServer.readAll(in);
		byte[] body = new byte[length];
		int read = 0;
		for (int n; read < length && (n = in.read(body, read, length - read)) > 0;)
			read += n;
		return Arrays.copyOf(body, read);
	}

	private static Map<String, String> parse(String query) throws IOException
	{
		Map<String, String> values = new HashMap<String, String>();
		if (query != null)
		{
			for (String pair : query.split("&"))
			{
				int equals = pair.indexOf('=');
				if (equals > 0)
					values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return values;
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
