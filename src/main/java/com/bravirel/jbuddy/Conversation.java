package com.bravirel.jbuddy;

public interface Conversation extends Session {
    public void endConversation(String peer);
    public ContactList getReverseList();
}
