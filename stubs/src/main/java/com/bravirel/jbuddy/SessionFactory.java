/*
 * STAND-IN for the entry point of the outside IM library that the message plug-in's gateway
 * uses (its protocol stacks for the outside networks are not in the tree and the networks cannot
 * be reached from here). It hands out a PlainSession, which logs on to the local stand-in network
 * stubs.imnet.IMNetServer, for every protocol.
 */
package com.bravirel.jbuddy;

public class SessionFactory {
    /** The connection of an account of the given protocol, reporting to the gateway. */
    public static Session createSession(IGateway gateway, int protocol, String userName, String password) {
        return new PlainSession(gateway, protocol, userName, password);
    }
}
