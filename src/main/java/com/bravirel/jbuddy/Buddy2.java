package com.bravirel.jbuddy;

import java.util.Date;

public interface Buddy2 extends Contact {
    public static final int
            STATUS_ONLINE = 100,
            STATUS_AWAY = 101,
            STATUS_BUSY = 102,
            STATUS_IDLE = 103;

    public static final char
            TYPE_BUDDY = 'b',
            TYPE_PHONE = 'p',
            TYPE_DEVICE = 'd',
            TYPE_IM = 'i',
            TYPE_RESOURCE = 'r';

    public int    getFlags();
    public void    setFlags(int value);
    public int    getOrder();
    public void    setOrder(int value);
    public int    getGroupId();
    public void    setGroupId(int value);
    public char     getKind();
    public void     setKind(char value);
    public Date getCreated();
    public void setCreated(Date value);
    public String  getNote();
    public Attribute[] getAttributes();
    public int getPriority();
    public String  getIcon();
    public void reset();
    public void setNote(String text);
    public void setDisplayName(String name);
    public void setStatusCode(int value);
    public boolean addAttribute(Attribute source);
    public void setLastUpdate(Date value);
    public void setPriority(int value);
    public void setAttributes(Attribute[] data);
    public void setRank(int value);
    public void setAlias(String value);
    public void removeAttribute(Attribute source);
    public void setState(int value);
    public void replaceAttributes(Attribute[] source);
    public void setAttribute(Attribute source);
    public void clearAll();
    public void setTimestamp(long value);
    public void setVisible(boolean value);
    public void setExpires(Date value);
}
