package com.bravirel.jbuddy;

import com.bravirel.jbuddy.format.Packet;

import java.util.Date;

public interface Command {
    public static final int TYPE_NONE = 0,
            TYPE_MESSAGE = 1,
            TYPE_STATUS = 2,
            TYPE_ADMIN = 10,
            TYPE_ERROR = 11,
            TYPE_REDIRECT = 20,
            TYPE_ALERT = 5,
            TYPE_NOTICE = 6,
            TYPE_DATA = 7,
            TYPE_PING = 4,
            TYPE_LOW = 98,
            TYPE_HIGH = 99;

    public int getType();
    public String getText();
    public String getSource();
    public String getTarget();
    public Packet getPacket() throws Exception;
    public boolean isValid();
    public Date getTimestamp();
    public int getCode();
}
