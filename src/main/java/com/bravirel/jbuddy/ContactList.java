/*
 * Declares a contact-list contract of integer list codes, queries over groups, list names and
 * buddies, and setters such as setName and setVersion.
 */
package com.bravirel.jbuddy;

import java.io.IOException;
import java.util.Enumeration;

public interface ContactList {
    /**
     * The LIST_ names reuse the earlier values, so LIST_ALLOW and BLOCKED are both 2 and
     * LIST_PENDING and CUSTOM are both 4.
     */
    public static final int NONE = 0,
            ALL = 1,
            BLOCKED = 2,
            PERMITTED = 3,
            CUSTOM = 4,
            ALL_BUDDIES = 5,
            LIST_BUDDY = ALL,
            LIST_ALLOW = BLOCKED,
            LIST_DENY = PERMITTED,
            LIST_PENDING = CUSTOM;

    public boolean hasEntry(String group, String list, String name);
    /**
     * This, isPermitted and isBlocked declare IOException, so callers must handle or propagate it.
     */
    public boolean moveBuddy(String name, String group) throws IOException;
    public int getCount();
    public int getStatus(String group);
    public int getType();
    public int indexOf(String group);
    public boolean isPermitted(String name) throws IOException;
    public boolean isBlocked(String name) throws IOException;
    public Contact[] getBuddies();
    public Enumeration getContacts(Contact buddy);
    public void setVersion(int ver);
    public Enumeration listAll();
    public int getMode();
    public int size();
    public Enumeration getGroupNames(String buddyName);
    public String getName();
    public Enumeration getBuddyNames(String group);
    public void setName(String item);
    public Contact findBuddy(String group, String name);
}
