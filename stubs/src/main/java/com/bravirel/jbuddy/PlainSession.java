/*
 * STAND-IN for a connection to an outside IM network (AIM, ICQ, MSN, Yahoo): those networks
 * cannot be reached from here, so this connection never goes online. connect() answers that the
 * log on cannot start, the contact list stays empty, and whatever needs the network fails with an
 * IOException, as a connection that is offline does. It keeps the state the account sets
 * (status, permit mode, list name).
 */
package com.bravirel.jbuddy;

import com.bravirel.jbuddy.format.Packet;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

public class PlainSession implements ConfigSender {
    private int protocol;
    private String userName;
    private int status = 0;
    private int permitMode = 0;
    private ContactList buddyList = new EmptyContactList();

    public PlainSession(int protocol, String userName) {
        this.protocol = protocol;
        this.userName = userName;
    }

    public boolean connect() {
        return false;
    }

    public void disconnect() {
    }

    public boolean isOnline() {
        return false;
    }

    public int getProtocol() {
        return protocol;
    }

    public String getNickName() {
        return userName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status, String message) throws IOException {
        throw offline();
    }

    public boolean setPermitMode(int permitMode) {
        this.permitMode = permitMode;
        return true;
    }

    public ContactList getBuddyList() {
        return buddyList;
    }

    public boolean addBuddy(String name, String alias, String group) throws IOException {
        throw offline();
    }

    public boolean removeBuddy(String name, String group) throws IOException {
        throw offline();
    }

    public Command createMessage(int type, String name, String text) {
        return new PlainCommand(type, userName, name, text);
    }

    public boolean sendMessage(Command command) {
        return false;
    }

    public void sendIM(String name, String text) throws IOException {
        throw offline();
    }

    public void sendConfigToServer() throws IOException {
        throw offline();
    }

    private IOException offline() {
        return new IOException(userName + " is not connected: the outside IM networks cannot be reached from here");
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

    /** The contact list of an account that never got one from its network. */
    private class EmptyContactList implements ContactList {
        private String name = userName;
        private int version = 0;

        public boolean hasEntry(String group, String list, String name) {
            return false;
        }

        public boolean moveBuddy(String name, String group) throws IOException {
            throw offline();
        }

        public int getCount() {
            return 0;
        }

        public int getStatus(String group) {
            return NONE;
        }

        public int getType() {
            return LIST_BUDDY;
        }

        public int indexOf(String group) {
            return -1;
        }

        public boolean isPermitted(String name) {
            return false;
        }

        public boolean isBlocked(String name) {
            return false;
        }

        public Contact[] getBuddies() {
            return new Contact[0];
        }

        public Enumeration getContacts(Contact buddy) {
            return Collections.enumeration(Collections.emptyList());
        }

        public void setVersion(int version) {
            this.version = version;
        }

        /** The group names. */
        public Enumeration listAll() {
            return Collections.enumeration(Collections.emptyList());
        }

        public int getMode() {
            return permitMode;
        }

        public int size() {
            return 0;
        }

        /** The groups that hold the named contact. */
        public Enumeration getGroupNames(String item) {
            return Collections.enumeration(Collections.emptyList());
        }

        public String getName() {
            return name;
        }

        /** The names of the contacts of a group. */
        public Enumeration getBuddyNames(String group) {
            return Collections.enumeration(Collections.emptyList());
        }

        public void setName(String item) {
            name = item;
        }

        public Contact findBuddy(String group, String name) {
            return null;
        }
    }
}
