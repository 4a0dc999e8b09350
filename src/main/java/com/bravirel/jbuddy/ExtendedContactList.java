package com.bravirel.jbuddy;

import com.bravirel.messaging.BaseConnection;

public interface ExtendedContactList extends ContactList {
    public String getGroupName();
    public void setMaxSize(int size);
    public boolean removeGroup(String group);
    public Contact replaceBuddy(String original, Contact replacement);
    public int indexOfBuddy(Contact buddy);
    public void reload();
    public boolean addBuddyEntry(String group, Contact source);
    public String getUsername();
    public boolean containsBuddy(String buddy);
    public void setHandler(BaseConnection handler);
}
