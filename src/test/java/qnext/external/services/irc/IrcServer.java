package qnext.external.services.irc;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * An IRC server for the tests: Debian's ngircd on a free port of this machine, with a
 * configuration of its own in a temporary folder; and plain IRC users that talk to it line by line.
 */
public class IrcServer extends ExternalResource {
	private final TemporaryFolder folder;
	private Process process;
	private int port;
	private final List<User> users = new ArrayList<User>();

	public IrcServer(TemporaryFolder folder) {
		this.folder = folder;
	}

	protected void before() throws Throwable {
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		File dir = folder.newFolder("ngircd");
		File conf = new File(dir, "ngircd.conf");
		Files.write(conf.toPath(), ("[Global]\n Name = irc.test\n Info = test server\n Listen = 127.0.0.1\n Ports = " + port
				+ "\n MotdPhrase = welcome\n PidFile = " + new File(dir, "pid") + "\n[Limits]\n MaxConnectionsIP = 0\n PingTimeout = 300\n"
				+ "[Options]\n PAM = no\n Ident = no\n DNS = no\n").getBytes(StandardCharsets.UTF_8));
		process = new ProcessBuilder("ngircd", "-n", "-f", conf.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(dir, "log")).start();
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("ngircd did not start: " + new String(Files.readAllBytes(new File(dir, "log").toPath())));
	}

	protected void after() {
		for (User user : users) {
			user.close();
		}
		process.destroy();
	}

	public int getPort() {
		return port;
	}

	/** A user logged on with that nick. */
	public User user(String nick) throws Exception {
		User user = new User(nick);
		users.add(user);
		user.await(" 001 ", 20);
		return user;
	}

	/** A plain IRC user: it answers PING and keeps every line the server sends it. */
	public class User {
		private final Socket socket;
		private final OutputStream out;
		public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

		User(String nick) throws IOException {
			socket = new Socket("127.0.0.1", port);
			out = socket.getOutputStream();
			Thread reader = new Thread() {
				public void run() {
					try {
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
						String line;
						while ((line = in.readLine()) != null) {
							if (line.startsWith("PING")) {
								send("PONG" + line.substring(4));
							}
							lines.add(line);
						}
					} catch (IOException e) {
					}
				}
			};
			reader.setDaemon(true);
			reader.start();
			send("NICK " + nick);
			send("USER " + nick + " 0 * :" + nick);
		}

		public synchronized void send(String line) {
			try {
				out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}

		/** The first line that holds the text, waiting up to the given seconds. */
		public String await(String text, int seconds) throws Exception {
			return await("", text, seconds);
		}

		/** The first line from the nick (any sender for "") that holds the text. */
		public String await(String nick, String text, int seconds) throws Exception {
			for (int i = 0; i < seconds * 10; i++) {
				synchronized (lines) {
					for (String line : lines) {
						if (line.startsWith(":" + nick) && line.contains(text)) {
							return line;
						}
					}
				}
				Thread.sleep(100);
			}
			assertTrue("not heard: " + text + " in " + lines, false);
			return null;
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
