package com.bravirel.jbuddy.session;

import com.bravirel.jbuddy.Message;

public class PacketWithData extends Message implements DataHolder {

    private static final long serialVersionUid = 1L;
    private MessageData data = new MessageData();

    public MessageData getData() {
        return data;
    }

    public void setData(MessageData data) {
        this.data = data;
    }

}
