package com.bravirel.jbuddy;

import java.util.Date;

/**
 * A contact in a Session's contact list, as its network reports it.
 */
public interface Contact {
    public String getName();
    public String getAlias();
    public String getGroup();
    /** 0 offline; the other values are the network's states */
    public int getState();
    /** the contact's own status text, or "" */
    public String getStateText();
    /** minutes the contact was idle when its state was last reported */
    public int getIdleMinutes();
    public Date getLastUpdate();
    public boolean isMobile();
}
