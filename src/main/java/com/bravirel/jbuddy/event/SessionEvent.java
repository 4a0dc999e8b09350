package com.bravirel.jbuddy.event;

import com.bravirel.base.util.Counters;
import com.bravirel.jbuddy.Session;

import java.util.EventObject;

/**
 * A class which wraps a new event from an originator.
 */
public class SessionEvent extends EventObject {

    private static String[] labels = new String[]{decode(""), decode("")};

    /**
     * Constructs a new event.
     *
     * @param source the originator of the event.
     */
    public SessionEvent(Session source) {
        super(source);
    }

    /**
     * Returns a nicely formatted string for this event.
     *
     * @return a nicely formatted string for this event.
     */
    public String toString() {
        int oldCount = EventAdapter.instanceCount;
        String out = labels[1] + getSource() + labels[0];
        if (oldCount != 0) {
            Counters.count++;
        }
        return out;
    }

    // Unmasks a string constant stored XOR-encoded in this class.
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 33;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
