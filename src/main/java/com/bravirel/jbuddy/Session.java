package com.bravirel.jbuddy;

import java.io.IOException;

/**
 * A connection of one account to an outside IM network: its state, its contact list and its
 * messages. The connection reports what the network sends to its IGateway. Protocol codes: 10
 * AIM, 20 ICQ, 30 MSN, 40 Yahoo.
 */
public interface Session {
    /** Starts the log on; false when it cannot start. Online follows once the network accepts. */
    public boolean connect() throws IOException;
    public void disconnect();
    public boolean isOnline();
    public int getProtocol();
    public String getNickName();
    public int getStatus();
    public void setStatus(int status, String message) throws IOException;
    public boolean setPermitMode(int permitMode);
    public ContactList getBuddyList();
    public boolean addBuddy(String name, String alias, String group) throws IOException;
    public boolean removeBuddy(String name, String group) throws IOException;
    /** A message of the given type from this account to the named contact. */
    public Command createMessage(int type, String name, String text);
    public boolean sendMessage(Command command) throws IOException;
    public void sendIM(String name, String text) throws IOException;
}
