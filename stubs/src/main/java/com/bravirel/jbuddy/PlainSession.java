/*
 * STAND-IN for a connection to an outside IM network (AIM, ICQ, MSN, Yahoo): those networks
 * cannot be reached from here, so this connection logs on to the local stand-in network
 * stubs.imnet.IMNetServer, found through the "imnet" setting (host:port) of qnext.properties. It
 * keeps a copy of the buddy list the server holds for the screen name, passes the server's
 * presence and messages (authorization requests among them) to the gateway, and sends the
 * gateway's requests and messages (the answers to those requests among them) on. A refused log on is
 * reported to the gateway as an error notice (Command.TYPE_HIGH).
 */
package com.bravirel.jbuddy;

import com.bravirel.jbuddy.format.Packet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import qnext.client.QNextProperties;
import stubs.imnet.IMNetServer;

public class PlainSession implements ConfigSender {
    /** The setting that points at the stand-in network, as host:port. */
    public static final String NETWORK_SETTING = "imnet";
    private static final int TIMEOUT_MS = 15000;

    private IGateway gateway;
    private int protocol;
    private String userName;
    private String password;
    private int status = 0;
    private int permitMode = 0;
    private BuddyList buddyList = new BuddyList();
    private Socket link;
    private Writer out;
    private volatile boolean online = false;
    private volatile boolean closing = false;
    private LinkedBlockingQueue<String[]> results = new LinkedBlockingQueue<String[]>();
    /** Hands the network's news to the gateway in order, so that the reader never waits for it. */
    private ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "IM network events");
        thread.setDaemon(true);
        return thread;
    });

    public PlainSession(IGateway gateway, int protocol, String userName, String password) {
        this.gateway = gateway;
        this.protocol = protocol;
        this.userName = userName;
        this.password = password;
    }

    public synchronized boolean connect() throws IOException {
        String address = QNextProperties.getProperty(NETWORK_SETTING, System.getProperty(NETWORK_SETTING, ""));
        int colon = address.lastIndexOf(':');
        if (colon <= 0) throw new IOException("no " + NETWORK_SETTING + " setting points at the IM networks");
        link = new Socket();
        link.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), TIMEOUT_MS);
        link.setSoTimeout(TIMEOUT_MS);
        out = new OutputStreamWriter(link.getOutputStream(), "UTF-8");
        final BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), "UTF-8"));
        send(IMNetServer.encode("LOGON", Integer.toString(protocol), userName, password));
        String line = in.readLine();
        String[] reply = line == null ? new String[] {"LOGON", "fail", "The network closed the connection."} : IMNetServer.decode(line);
        if (reply.length < 3 || !reply[1].equals("ok")) {
            link.close();
            gateway.adminMessage(this, new PlainCommand(Command.TYPE_HIGH, "", userName, reply.length > 2 ? reply[2] : line));
            return false;
        }
        userName = reply[2];
        link.setSoTimeout(0);
        online = true;
        closing = false;
        status = 1;
        Thread reader = new Thread("IM network session: " + userName) {
            public void run() {
                read(in);
            }
        };
        reader.setDaemon(true);
        reader.start();
        if (permitMode != 0) request("MODE", Integer.toString(permitMode));
        return true;
    }

    private void read(BufferedReader in) {
        String reason = "The network closed the connection.";
        try {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = IMNetServer.decode(line);
                if (f[0].equals("RESULT")) {
                    results.put(f);
                } else if (f[0].equals("ADDED") || f[0].equals("BUDDY")) {
                    final PlainContact contact = buddyList.put(f[1], f[2], f[3], Integer.parseInt(f[4]), f[5]);
                    if (f[0].equals("BUDDY")) events.execute(() -> gateway.incomingBuddy(this, contact));
                } else if (f[0].equals("MSG")) {
                    final PlainCommand message = new PlainCommand(Integer.parseInt(f[4]), f[1], userName, f[3]);
                    message.timestamp = new Date(Long.parseLong(f[2]));
                    events.execute(() -> gateway.incomingMessage(this, message));
                }
            }
        } catch (Exception e) {
            reason = e.toString();
        }
        online = false;
        results.offer(new String[] {"RESULT", "fail", reason});
        // the gateway hears of every end of the connection, a log off too
        final String why = closing ? "Disconnected." : reason;
        events.execute(() -> gateway.connectionLost(this, why));
    }

    private synchronized void send(String line) throws IOException {
        out.write(line + "\n");
        out.flush();
    }

    /** Sends a request and waits for its answer; false with the server's reason when refused. */
    private synchronized boolean request(String... fields) throws IOException {
        if (!online) throw offline();
        results.clear();
        send(IMNetServer.encode(fields));
        String[] result;
        try {
            result = results.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            result = null;
        }
        if (result == null) throw new IOException("no answer from the IM network");
        return result[1].equals("ok");
    }

    public void disconnect() {
        if (!online) return;
        closing = true;
        try {
            send("BYE");
            link.close();
        } catch (IOException e) {
        }
        online = false;
    }

    public boolean isOnline() {
        return online;
    }

    public int getProtocol() {
        return protocol;
    }

    public String getNickName() {
        return userName;
    }

    public int getStatus() {
        return online ? status : 0;
    }

    public void setStatus(int status, String message) throws IOException {
        if (request("STATUS", Integer.toString(status), message)) this.status = status;
    }

    public boolean setPermitMode(int permitMode) {
        this.permitMode = permitMode;
        try {
            return !online || request("MODE", Integer.toString(permitMode));
        } catch (IOException e) {
            return false;
        }
    }

    public ContactList getBuddyList() {
        return buddyList;
    }

    public boolean addBuddy(String name, String alias, String group) throws IOException {
        return request("ADD", name, group, alias);
    }

    public boolean removeBuddy(String name, String group) throws IOException {
        boolean removed = request("REMOVE", name, group);
        if (removed) buddyList.remove(name, group);
        return removed;
    }

    public Command createMessage(int type, String name, String text) {
        return new PlainCommand(type, userName, name, text);
    }

    /** Plain messages and the answers to authorization requests (5 grant, 6 deny) go out; the network carries no typing notices. */
    public boolean sendMessage(Command command) throws IOException {
        int type = command.getType();
        return (type == Command.TYPE_MESSAGE || type == 5 || type == 6) && request("MSG", command.getTarget(), command.getText(), Integer.toString(type));
    }

    public void sendIM(String name, String text) throws IOException {
        if (!request("MSG", name, text)) throw new IOException(name + " did not get the message");
    }

    /** The server keeps the list as it changes: this asks it for the list's presence again. */
    public void sendConfigToServer() throws IOException {
        request("SYNC");
    }

    private IOException offline() {
        return new IOException(userName + " is not connected");
    }

    /** A message of this account. */
    private static class PlainCommand implements Command {
        private int type;
        private String source;
        private String target;
        private String text;
        private Date timestamp = new Date();

        PlainCommand(int type, String source, String target, String text) {
            this.type = type;
            this.source = source;
            this.target = target;
            this.text = text;
        }

        public int getType() {
            return type;
        }

        public String getText() {
            return text;
        }

        public String getSource() {
            return source;
        }

        public String getTarget() {
            return target;
        }

        public Packet getPacket() {
            throw new UnsupportedOperationException("no packets in the stand-in");
        }

        public boolean isValid() {
            return true;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public int getCode() {
            return type;
        }
    }

    /** A buddy as the server last showed it. */
    private static class PlainContact implements Contact {
        String name, alias, group, stateText;
        int state;
        Date lastUpdate = new Date();

        public String getName() {
            return name;
        }

        public String getAlias() {
            return alias;
        }

        public String getGroup() {
            return group;
        }

        public int getState() {
            return state;
        }

        public String getStateText() {
            return stateText;
        }

        public int getIdleMinutes() {
            return 0;
        }

        public Date getLastUpdate() {
            return lastUpdate;
        }

        public boolean isMobile() {
            return false;
        }
    }

    /** The copy of the buddy list the server keeps for this account: groups of buddies. */
    private class BuddyList implements ContactList {
        private String name = userName;
        private Map<String, Map<String, PlainContact>> groups = new LinkedHashMap<String, Map<String, PlainContact>>();

        synchronized PlainContact put(String group, String buddy, String alias, int state, String text) {
            for (Map<String, PlainContact> other : groups.values()) {
                PlainContact known = other.get(buddy.toLowerCase());
                if (known != null && !known.group.equals(group)) other.remove(buddy.toLowerCase());
            }
            groups.values().removeIf(Map::isEmpty);
            Map<String, PlainContact> members = groups.computeIfAbsent(group, g -> new LinkedHashMap<String, PlainContact>());
            PlainContact contact = members.computeIfAbsent(buddy.toLowerCase(), b -> new PlainContact());
            contact.name = buddy;
            contact.alias = alias;
            contact.group = group;
            contact.state = state;
            contact.stateText = text;
            contact.lastUpdate = new Date();
            return contact;
        }

        synchronized void remove(String buddy, String group) {
            Map<String, PlainContact> members = groups.get(group);
            if (members != null) members.remove(buddy.toLowerCase());
            groups.values().removeIf(Map::isEmpty);
        }

        public synchronized boolean hasEntry(String group, String list, String name) {
            return findBuddy(group, name) != null;
        }

        public boolean moveBuddy(String name, String group) throws IOException {
            Contact contact = null;
            for (Enumeration e = getGroupNames(name); e.hasMoreElements() && contact == null;) contact = findBuddy((String) e.nextElement(), name);
            boolean moved = contact != null && request("MOVE", name, group);
            if (moved) put(group, contact.getName(), contact.getAlias(), contact.getState(), contact.getStateText());
            return moved;
        }

        public int getCount() {
            return size();
        }

        public synchronized int getStatus(String group) {
            return groups.containsKey(group) ? LIST_BUDDY : NONE;
        }

        public int getType() {
            return LIST_BUDDY;
        }

        public synchronized int indexOf(String group) {
            return new ArrayList<String>(groups.keySet()).indexOf(group);
        }

        /** Whether the permit mode lets the name see this account and send it messages. */
        public boolean isPermitted(String name) {
            if (permitMode == 3) return false;
            return permitMode != 5 || getGroupNames(name).hasMoreElements();
        }

        public boolean isBlocked(String name) {
            return !isPermitted(name);
        }

        public synchronized Contact[] getBuddies() {
            List<Contact> all = new ArrayList<Contact>();
            for (Map<String, PlainContact> members : groups.values()) all.addAll(members.values());
            return all.toArray(new Contact[all.size()]);
        }

        /** The entries of the buddy's name, one a group that lists it. */
        public synchronized Enumeration getContacts(Contact buddy) {
            List<Contact> found = new ArrayList<Contact>();
            for (Map<String, PlainContact> members : groups.values())
                if (members.containsKey(buddy.getName().toLowerCase())) found.add(members.get(buddy.getName().toLowerCase()));
            return Collections.enumeration(found);
        }

        public void setVersion(int version) {
        }

        /** The group names. */
        public synchronized Enumeration listAll() {
            return Collections.enumeration(new ArrayList<String>(groups.keySet()));
        }

        public int getMode() {
            return permitMode;
        }

        public synchronized int size() {
            return getBuddies().length;
        }

        /** The groups that hold the named buddy. */
        public synchronized Enumeration getGroupNames(String buddyName) {
            List<String> found = new ArrayList<String>();
            for (Map.Entry<String, Map<String, PlainContact>> group : groups.entrySet())
                if (group.getValue().containsKey(buddyName.toLowerCase())) found.add(group.getKey());
            return Collections.enumeration(found);
        }

        public String getName() {
            return name;
        }

        /** The names of the buddies of a group. */
        public synchronized Enumeration getBuddyNames(String group) {
            List<String> names = new ArrayList<String>();
            if (groups.containsKey(group)) for (PlainContact contact : groups.get(group).values()) names.add(contact.name);
            return Collections.enumeration(names);
        }

        public void setName(String item) {
            name = item;
        }

        public synchronized Contact findBuddy(String group, String name) {
            Map<String, PlainContact> members = groups.get(group);
            return members == null ? null : members.get(name.toLowerCase());
        }
    }
}
