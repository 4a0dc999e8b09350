package com.bravirel.jbuddy;

/**
 * Receives what a Session's network sends: notices of the network (types Command.TYPE_LOW and
 * TYPE_HIGH), the loss of the connection, the contacts and their changes, and messages.
 */
public interface IGateway {
    public void adminMessage(Session session, Command command);
    public void connectionLost(Session session, String reason);
    public void incomingBuddy(Session session, Contact contact);
    public void incomingMessage(Session session, Command command);
}
