package qnext.peernode.message;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

/**
 * One entry of a conversation: the text in the window's markup, its kind and its time. It
 * travels to the peer inside a TransferTransport, waits as the data of a tree event and is kept
 * in the log (History).
 */
public class MessageWrapper implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_OUTGOING = 0;
    public static final int TYPE_INCOMING = 1;
    public static final int TYPE_STATUS = 2;
    public static final int TYPE_TYPING_STARTED = 3;
    public static final int TYPE_TYPING_STOPPED = 4;

    public String message;
    public int type;
    public Date messageTime;
    /** sent on to the contacts checked in a window's list, for the window of carbonUID */
    public boolean carbon;
    public int carbonUID;
    /** how long before its delivery the message was written, in milliseconds (a queued message) */
    public long age;

    public MessageWrapper(String message, int type, long age, boolean carbon, int carbonUID) {
        this.message = message;
        this.type = type;
        this.age = age;
        this.carbon = carbon;
        this.carbonUID = carbonUID;
    }

    /** A message that is sent. */
    public MessageWrapper(String message, long age, boolean carbon, int carbonUID) {
        this(message, TYPE_OUTGOING, age, carbon, carbonUID);
    }

    public boolean isTyping() {
        return type == TYPE_TYPING_STARTED || type == TYPE_TYPING_STOPPED;
    }

    public boolean isIncoming() {
        return type == TYPE_INCOMING;
    }

    public boolean isOutgoing() {
        return type == TYPE_OUTGOING;
    }

    public boolean isStatus() {
        return type == TYPE_STATUS;
    }

    /** Stamps the message with the time it was written: now, less its age. */
    public void setMessageTime() {
        messageTime = new Date(System.currentTimeMillis() - age);
    }

    /** The stamp as the window shows it, or "" before the message is stamped. */
    public String getMessageTime() {
        if (messageTime == null) {
            return "";
        }
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(messageTime);
    }
}
