/*
 * Adapts a protocol connection and a conference transport to the conference base class.
 * Participants come from contact lookups, outgoing commands are routed by type to the transport's
 * message, data or leave calls, and closing hands the transport back to the connection. A failed
 * transport send surfaces as an IOException, while a failed per-user add during an invite is only
 * logged.
 */
package com.bravirel.jbuddy.session;

import com.bravirel.jbuddy.Buddy;
import com.bravirel.jbuddy.Command;
import com.bravirel.jbuddy.conference.AbstractConference;
import com.bravirel.jbuddy.format.Packet;
import com.bravirel.jbuddy.format.PlainTextWriter;

import java.io.IOException;

public class ChatSession extends AbstractConference {

    /**
     * Supplies the client for the base class and the local user's name and nickname, and receives
     * the transport back on close.
     */
    protected final ProtocolConnection connection;
    private ConferenceTransport transport;

    /**
     * The parameter names are crossed: client is the ProtocolConnection and connection is the
     * ConferenceTransport.
     */
    public ChatSession(ProtocolConnection client, ConferenceTransport connection) {
        super(client.getClient());
        this.connection = client;
        this.transport = connection;
    }

    /**
     * Overwrites the display name of the contact returned by getContact on every call, so a later
     * call with another nickname renames that same contact.
     */
    protected synchronized Buddy createContact(String name, String nickName) {
        Buddy buddy = getContact(name);
        buddy.setDisplayName(nickName);
        return buddy;
    }

    protected synchronized Buddy getLocalContact() {
        return createContact(connection.getName(),
                          connection.getNickName());
    }

    protected synchronized void cancelSession(String reason) {
        terminate(reason);
    }

    protected synchronized void addContact(String name, String nickName) {
        addParticipant(createContact(name, nickName));
    }

    public String getName() {
        return null;
    }

    public boolean isOnline() {
        return transport.isConnected();
    }

    /**
     * Calls checkActive before the transport, so an inactive conference stops before any invite is
     * sent; reason is not used.
     */
    public void invite(String userName, String reason) throws IOException {
        checkActive();
        transport.inviteUser(userName);
    }

    @Override
    public void invite(String[] users, String reason) throws IOException {
        checkActive();
        // Each user is added on its own, and a failure is logged and skipped, so the method
        // returns normally even if every add fails.
        for (String to : users) {
            try {
                transport.addUser(to);
            } catch (Exception e) {
                logger.log(1, messages[0]+ e +
                        "");
            }
        }
    }

    @Override
    protected void dispatchPacket(Command command) throws IOException {
        int type = command.getType();
        // Types 0 and 2 send content and type 10 leaves; any other type does nothing.
        switch (type) {
            case 0:
            case 2:
                Packet p = null;
                try {
                    p = command.getPacket();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The plain message send is used when the packet is null, including when fetching
                // it threw, or when the command carries no data.
                if ((p == null) || (!(command instanceof PacketWithData)))  {
                    if (!transport.sendMessage(command.getTarget()))  {
                        throw new IOException(messages[1]);
                    }
                } else {
                    PlainTextWriter.getInstance().write(p, command);
                    MessageData data = ((PacketWithData) command).getData();
                    if (!transport.sendData(command.getTarget(), data))  {
                        throw new IOException(messages[1]);
                    }
                }
                break;
            case 10:
                if (!transport.leave())  {
                    throw new IOException(messages[1]);
                }
                break;
        }
    }

    /**
     * Hands the transport back to the connection before marking the session closed; it does not
     * close the transport itself.
     */
    protected void closeSession(String reason) throws IOException {
        connection.releaseConference(transport);
        markClosed();
    }

    protected void shutdownTransport() {
        transport.close();
    }
    private static String
            messages[]
            = new String[]{decode(""), decode("")};

    // Unmasks a string constant stored XOR-encoded in this class.
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            // The key cycles every five characters, so index 7 takes case 2 with key 29, and XOR
            // with the same key reverses itself.
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 15;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Interning returns the pooled instance, so equal results share one object.
        return new String(cs).intern();
    }

}
