/*
 * STAND-IN for the outside IM networks (AIM, ICQ, MSN, Yahoo) that the message plug-in's gateway
 * logs on to: those networks cannot be reached from here, so this one small local server plays all
 * four, kept apart by protocol number. The gateway's session (com.bravirel.jbuddy.PlainSession)
 * finds it through the "imnet" setting of qnext.properties. Start it, after the build, with
 *
 *     java -cp target/classes stubs.imnet.IMNetServer --port 5190
 *
 * It keeps, while it runs, one account per protocol and screen name: the first log on of a name
 * registers it with its password, a later one with another password is refused. Each account has
 * its buddy list in groups (add, remove, move), its status and status text, which go to those who
 * list it, and its permit mode, which says whom it lets see its presence and send it messages.
 * Plain messages go to the addressee when it is online. An account shows its presence only to
 * those whose authorization request it granted: an ADD asks the added account (a message of type
 * 7, sent when it is online and again at each of its log ons, a name not yet known included),
 * which answers with a message of type 5 (grant) or 6 (deny); the request waits for that answer.
 *
 * The wire is one line a request or event, its fields split by tabs ('\\', tab and line breaks
 * escaped as \\, \t, \n). Client: LOGON protocol name password, then ADD name group alias,
 * REMOVE name group, MOVE name group, STATUS state text, MODE mode, SYNC, MSG to text [type],
 * BYE; each after LOGON is answered by RESULT ok or RESULT fail reason. Server: LOGON ok name | LOGON fail
 * reason, ADDED group name alias state text (the entry an ADD made), BUDDY group name alias state
 * text (an entry of the list with the presence its buddy shows to this account), MSG from time
 * text type.
 */
package stubs.imnet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IMNetServer {
    /** Permit modes (com.bravirel.jbuddy.ContactList): only the permit list (kept empty here), only buddies. */
    static final int MODE_PERMITTED = 3, MODE_ALL_BUDDIES = 5;

    private ServerSocket socket;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    /** key of a screen name not yet logged on -> the requests that wait for its first log on, as an account's asking */
    private final Map<String, Map<String, String>> waiting = new HashMap<String, Map<String, String>>();

    /** One screen name of one protocol. */
    private static class Account {
        int protocol;
        String name;
        String password;
        /** group name -> (lower-case buddy name -> {name, alias}) */
        Map<String, Map<String, String[]>> groups = new LinkedHashMap<String, Map<String, String[]>>();
        int state;
        String text = "";
        int mode = 1;
        Connection connection;
        /** lower-case names of those whose authorization request this account granted */
        Set<String> granted = new HashSet<String>();
        /** lower-case name -> name of those whose request waits for this account's answer */
        Map<String, String> asking = new HashMap<String, String>();

        String groupOf(String buddy) {
            for (Map.Entry<String, Map<String, String[]>> group : groups.entrySet())
                if (group.getValue().containsKey(buddy.toLowerCase())) return group.getKey();
            return null;
        }
    }

    public IMNetServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void start() {
        Thread acceptor = new Thread("IM networks stand-in") {
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        new Connection(socket.accept()).start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    private static String key(int protocol, String name) {
        return protocol + ":" + name.toLowerCase();
    }

    /** Whether the account lets the other see its presence and send it messages. */
    private static boolean allows(Account account, Account other) {
        if (account.mode == MODE_PERMITTED) return false;
        if (account.mode == MODE_ALL_BUDDIES) return account.groupOf(other.name) != null;
        return true;
    }

    /** The entry of buddy in the list of owner, with the presence the buddy shows to owner. */
    private String entry(Account owner, String group, String[] buddy) {
        Account account = accounts.get(key(owner.protocol, buddy[0]));
        boolean visible = account != null && account.connection != null && allows(account, owner) && account.granted.contains(owner.name.toLowerCase());
        return encode(group, buddy[0], buddy[1], Integer.toString(visible ? account.state : 0), visible ? account.text : "");
    }

    /** Tells every online account of the protocol that lists this one how it now shows to them. */
    private void announce(Account account) {
        for (Account watcher : accounts.values()) {
            String group = watcher.groupOf(account.name);
            if (watcher.connection == null || watcher.protocol != account.protocol || group == null) continue;
            watcher.connection.send("BUDDY\t" + entry(watcher, group, watcher.groups.get(group).get(account.name.toLowerCase())));
        }
    }

    public static String encode(String... fields) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) line.append('\t');
            String field = fields[i] == null ? "" : fields[i];
            for (int j = 0; j < field.length(); j++) {
                char c = field.charAt(j);
                line.append(c == '\\' ? "\\\\" : c == '\t' ? "\\t" : c == '\n' ? "\\n" : c == '\r' ? "\\r" : String.valueOf(c));
            }
        }
        return line.toString();
    }

    public static String[] decode(String line) {
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\t') {
                fields.add(field.toString());
                field.setLength(0);
            } else if (c == '\\' && i + 1 < line.length()) {
                char n = line.charAt(++i);
                field.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields.toArray(new String[fields.size()]);
    }

    /** The link of one client. */
    private class Connection extends Thread {
        private Socket link;
        private Writer out;
        private Account account;

        Connection(Socket link) throws IOException {
            super("IM networks stand-in client");
            setDaemon(true);
            this.link = link;
            out = new OutputStreamWriter(link.getOutputStream(), "UTF-8");
        }

        synchronized void send(String line) {
            try {
                out.write(line + "\n");
                out.flush();
            } catch (IOException e) {
                // the reader sees the link close
            }
        }

        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    String[] f = decode(line);
                    synchronized (IMNetServer.this) {
                        if (account == null) {
                            if (!logon(f)) break;
                        } else if (f[0].equals("BYE")) {
                            break;
                        } else {
                            String failure = request(f);
                            send(failure == null ? "RESULT\tok" : encode("RESULT", "fail", failure));
                        }
                    }
                }
            } catch (Exception e) {
                // the link is gone
            } finally {
                synchronized (IMNetServer.this) {
                    if (account != null && account.connection == this) {
                        account.connection = null;
                        account.state = 0;
                        announce(account);
                    }
                }
                try {
                    link.close();
                } catch (IOException e) {
                }
            }
        }

        private boolean logon(String[] f) {
            if (f.length < 4 || !f[0].equals("LOGON") || f[2].length() == 0) {
                send(encode("LOGON", "fail", "Enter a screen name and a password."));
                return false;
            }
            int protocol = Integer.parseInt(f[1]);
            Account found = accounts.get(key(protocol, f[2]));
            if (found == null) {
                found = new Account();
                found.protocol = protocol;
                found.name = f[2];
                found.password = f[3];
                Map<String, String> asking = waiting.remove(key(protocol, f[2]));
                if (asking != null) found.asking = asking;
                accounts.put(key(protocol, f[2]), found);
            } else if (!found.password.equals(f[3])) {
                send(encode("LOGON", "fail", "Incorrect password for " + found.name + "."));
                return false;
            }
            if (found.connection != null) found.connection.close();
            account = found;
            account.connection = this;
            account.state = 1;
            send(encode("LOGON", "ok", account.name));
            sync();
            for (String name : account.asking.values())
                if (allows(account, accounts.get(key(protocol, name))))
                    send(encode("MSG", name, Long.toString(System.currentTimeMillis()), "", "7"));
            announce(account);
            return true;
        }

        private void sync() {
            for (Map.Entry<String, Map<String, String[]>> group : account.groups.entrySet())
                for (String[] buddy : group.getValue().values())
                    send("BUDDY\t" + entry(account, group.getKey(), buddy));
        }

        /** Carries out one request; returns null when done, else why not. */
        private String request(String[] f) {
            String command = f[0];
            if (command.equals("ADD") && f.length >= 3) {
                if (f[1].equalsIgnoreCase(account.name)) return "You cannot list yourself.";
                if (account.groupOf(f[1]) != null) return f[1] + " is already listed.";
                Map<String, String[]> group = account.groups.get(f[2]);
                if (group == null) account.groups.put(f[2], group = new LinkedHashMap<String, String[]>());
                String[] buddy = {f[1], f.length > 3 && f[3].length() > 0 ? f[3] : f[1]};
                group.put(f[1].toLowerCase(), buddy);
                send("ADDED\t" + entry(account, f[2], buddy));
                Account added = accounts.get(key(account.protocol, f[1]));
                if (added == null) {
                    Map<String, String> asking = waiting.get(key(account.protocol, f[1]));
                    if (asking == null) waiting.put(key(account.protocol, f[1]), asking = new HashMap<String, String>());
                    asking.put(account.name.toLowerCase(), account.name);
                } else if (!added.granted.contains(account.name.toLowerCase())) {
                    added.asking.put(account.name.toLowerCase(), account.name);
                    if (added.connection != null && allows(added, account))
                        added.connection.send(encode("MSG", account.name, Long.toString(System.currentTimeMillis()), "", "7"));
                }
            } else if (command.equals("REMOVE") && f.length >= 3) {
                Map<String, String[]> group = account.groups.get(f[2]);
                if (group == null || group.remove(f[1].toLowerCase()) == null) return f[1] + " is not in " + f[2] + ".";
                if (group.isEmpty()) account.groups.remove(f[2]);
            } else if (command.equals("MOVE") && f.length >= 3) {
                String from = account.groupOf(f[1]);
                if (from == null) return f[1] + " is not listed.";
                String[] buddy = account.groups.get(from).remove(f[1].toLowerCase());
                if (account.groups.get(from).isEmpty()) account.groups.remove(from);
                Map<String, String[]> group = account.groups.get(f[2]);
                if (group == null) account.groups.put(f[2], group = new LinkedHashMap<String, String[]>());
                group.put(f[1].toLowerCase(), buddy);
            } else if (command.equals("STATUS") && f.length >= 2) {
                account.state = Integer.parseInt(f[1]);
                account.text = f.length > 2 ? f[2] : "";
            } else if (command.equals("MODE") && f.length >= 2) {
                account.mode = Integer.parseInt(f[1]);
            } else if (command.equals("SYNC")) {
                sync();
                return null;
            } else if (command.equals("MSG") && f.length >= 4 && (f[3].equals("5") || f[3].equals("6"))) {
                if (account.asking.remove(f[1].toLowerCase()) == null) return f[1] + " has not asked for your authorization.";
                if (f[3].equals("5")) account.granted.add(f[1].toLowerCase());
            } else if (command.equals("MSG") && f.length >= 3) {
                Account to = accounts.get(key(account.protocol, f[1]));
                if (to == null || to.connection == null) return f[1] + " is not online.";
                if (!allows(to, account)) return f[1] + " does not accept your messages.";
                to.connection.send(encode("MSG", account.name, Long.toString(System.currentTimeMillis()), f[2], "1"));
                return null;
            } else {
                return "Unknown request " + command + ".";
            }
            // what others see of this account may have changed
            announce(account);
            return null;
        }

        void close() {
            try {
                link.close();
            } catch (IOException e) {
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 5190;
        for (int i = 0; i + 1 < args.length; i++)
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
        IMNetServer server = new IMNetServer(port);
        server.start();
        System.out.println("IM networks stand-in listening on port " + server.getPort());
        Thread.currentThread().join();
    }
}
