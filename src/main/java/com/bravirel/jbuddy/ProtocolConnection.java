package com.bravirel.jbuddy;

import com.bravirel.messaging.BaseConnection;
import com.bravirel.messaging.ConnectionConfig;

import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

public abstract class ProtocolConnection extends BaseConnection {

    protected boolean permitPending;
    private Object lock;
    public static int debugFlag=0;

    public ProtocolConnection(IGateway gateway, ConnectionConfig config, int version) {
        super(gateway, config, version);
        lock = new Object();
    }	 // ProtocolConnection

    public ProtocolConnection(IGateway gateway, int version) {
        super(gateway, version);
        lock = new Object();
    }

    public boolean connect(String host, int port) throws IOException {
        this.setDisconnecting(false);
        super.connect(host, port);
        connectSocket(host, port);
        return true;
    }

    protected synchronized void wakeWaiters(boolean debug) {
        synchronized (lock) {
            lock.notify();
        }
    }

    protected synchronized void reportFailure() {
        disconnectAndNotify(strings[1], getName() + strings[2] + getProtocolName(getProtocol()));
    }

    protected synchronized void disconnectAndNotify(String reason1, String reason2) {
        if (isReady()) {
            disconnect();
            notifyDisconnected(reason1 + strings[0] + reason2);
        }
    }

    public void dispatchAdmin(Command command) {
        synchronized (listener) {
            try {
                listener.adminMessage(this, command);
            } catch (Exception ex) {}
        }
    }

    public void notifyAdminMessage(int errorCode, String errorText) {
        final Command cmd = createAdminMessage(errorCode, errorText);
        dispatchAdmin(cmd);
    }

    public void notifyIncomingBuddy(Contact buddy) {
        synchronized (listener) {
            try {
                listener.incomingBuddy(this, buddy);
            } catch (Exception ex) {}
        }
    }

    public void notifyIncomingMessage(Command cmd) {
        if (acceptMessage(cmd)) {
            try {
                listener.incomingMessage(this, cmd);
            } catch (Exception ex) {}
        }
    }

    public void notifyMessage(int type, String buddyName, String text) {
        final Command cmd = createMessage(type, buddyName, text);
        notifyIncomingMessage(cmd);
    }

    public void notifyMessageEx(int type, String name, String text, String more) {
        notifyIncomingMessage(createMessage(type, name, text, more));
    }

    protected Buddy findFirstBuddy(String buddyName) {
        final Enumeration enumer = allContacts.getGroupNames(buddyName);
        if (enumer.hasMoreElements()) {
            final String group = (String)enumer.nextElement();
            return (Buddy)allContacts.findBuddy(group, buddyName);
        }
        return null;
    }

    protected List findBuddies(String buddyName) {
        int debug = ProtocolConnection.debugFlag;

        final List ret = new LinkedList();
        final Enumeration enumer = allContacts.getGroupNames(buddyName);
        while(enumer.hasMoreElements()) {
            String group = (String)enumer.nextElement();
            Contact buddy = allContacts.findBuddy(group, buddyName);
            ret.add(buddy);
            if(debug != 0) break;
        }

        return ret;
    }

    protected abstract void connectSocket(String host, int port) throws IOException;

    protected boolean isReady() {
        return connecting || isOnline();
    }

    protected boolean allowAddBuddy(String name, String alias, String group) throws IOException {
        return false;
    }

    protected boolean allowAddDeny(String name, String alias, String group) throws IOException {
        return false;
    }

    protected boolean allowAddPermit(String name, String alias, String group) throws IOException {
        return false;
    }

    protected void onDisconnect() throws IOException {
    }

    protected boolean allowRemoveBuddy(String name, String group) throws IOException {
        return false;
    }

    protected boolean allowRemoveDeny(String name, String group) throws IOException {
        return false;
    }

    protected boolean allowRemovePermit(String name, String group) throws IOException {
        return false;
    }

    protected boolean allowSetNickName(String nickname) throws IOException {
        return true;
    }

    protected boolean allowSetPermitMode(int mode) throws IOException {
        return false;
    }

    public synchronized boolean addBuddy(String name, String alias, String group) throws IOException {
        this.checkState();

        boolean ret = false;
        if (getBuddyList().findBuddy(group, name) == null) {
            if (allowAddBuddy(name, alias, group)) {
                super.addBuddy(name, alias, group);
                ret = true;
            }
        }

        return ret;
    }	 // addBuddy

    public synchronized boolean addBuddyToList(Contact buddy, ContactList list) throws IOException {
        int debug = ProtocolConnection.debugFlag;
        this.checkState();

        boolean ret = false;
        if (list.findBuddy(buddy.getGroup(), buddy.getName()) == null) {
            boolean allowed = false;
            switch (list.getType()) {
                case ContactList.LIST_BUDDY:
                    allowed = allowAddBuddy(buddy.getName(), buddy.getAlias(), buddy.getGroup());
                    if(debug == 0) break;
                    // falls through
                case ContactList.LIST_DENY:
                    allowed = allowAddDeny(buddy.getName(), buddy.getAlias(), buddy.getGroup());
                    if(debug == 0) break;
                    // falls through
                case ContactList.LIST_ALLOW:
                    allowed = allowAddPermit(buddy.getName(), buddy.getAlias(), buddy.getGroup());
                    if(debug != 0) return false;
                    break;
                default:
                    return false;
            }
            if(allowed) {
                super.addBuddyToList(buddy, list);
                ret = true;
            }
        }

        return ret;
    }

    public synchronized boolean addDeny(String name, String alias, String group) throws IOException {
        this.checkState();

        boolean ret = false;
        if (getDenyList().findBuddy(group, name) == null) {
            if (allowAddDeny(name, alias, group)) {
                super.addDeny(name, alias, group);
                ret = true;
            }
        }

        return ret;
    }	 // addDeny

    public synchronized boolean addPermit(String name, String alias, String group) throws IOException {
        this.checkState();

        boolean ret = false;
        if (getPermitList().findBuddy(group, name) == null) {
            if (allowAddPermit(name, alias, group)) {
                super.addPermit(name, alias, group);
                ret = true;
            }
        }

        return ret;
    }	 // addPermit

    public synchronized void disconnect() {
        if (isReady()) {
            super.disconnect();
            try {
                onDisconnect();
            } catch (IOException ex) {}
        }
    }	 // disconnect

    public synchronized boolean removeBuddy(String name, String group) throws IOException {
        this.checkState();

        boolean ret = false;
        if (getBuddyList().findBuddy(group, name) != null) {
            if (allowRemoveBuddy(name, group)) {
                super.removeBuddy(name, group);
                ret = true;
            }
        }

        return ret;
    }	 // removeBuddy

    public synchronized boolean removeBuddyFromList(Contact buddy, ContactList list) throws IOException {
        int debug = ProtocolConnection.debugFlag;
        this.checkState();

        boolean ret = false;
        if (list.findBuddy(buddy.getGroup(), buddy.getName()) != null) {
            boolean allowed = false;
            switch (list.getType()) {
                case ContactList.LIST_BUDDY:
                    allowed = allowRemoveBuddy(buddy.getName(), buddy.getGroup());
                    if(debug == 0) break;
                    // falls through
                case ContactList.LIST_DENY:
                    allowed = allowRemoveDeny(buddy.getName(), buddy.getGroup());
                    if(debug == 0) break;
                    // falls through
                case ContactList.LIST_ALLOW:
                    allowed = allowRemovePermit(buddy.getName(), buddy.getGroup());
                    if(debug != 0) return false;
                    break;
                default:
                    return false;
            }
            if(allowed) {
                super.removeBuddyFromList(buddy, list);
                ret = true;
            }
        }

        return ret;
    }

    public synchronized boolean removeDeny(String name, String group) throws IOException {
        this.checkState();

        boolean ret = false;
        if (getDenyList().findBuddy(group, name) != null) {
            if (allowRemoveDeny(name, group)) {
                super.removeDeny(name, group);
                ret = true;
            }
        }

        return ret;
    }	 // removeDeny

    public synchronized boolean removePermit(String name, String group) throws IOException {
        this.checkState();

        boolean ret = false;
        if (getPermitList().findBuddy(group, name) != null) {
            if (allowRemovePermit(name, group)) {
                super.removePermit(name, group);
                ret = true;
            }
        }

        return ret;
    }	 // removePermit

    public synchronized boolean setNickName(String nickName) throws IOException {
        try {
            boolean ret = false;
            if (allowSetNickName(nickName)) {
                super.setNickName(nickName);
                ret = true;
            }
            return ret;
        } catch (IOException ex) {
            return false;
        }
    }	 // setNickName

    public synchronized boolean setPermitMode(int permitMode) {
        try {
            boolean ret = false;
            if (allowSetPermitMode(permitMode)) {
                super.setPermitMode(permitMode);
                if (!isOnline()) {
                    permitPending = true;
                }
                ret = true;
            }
            return ret;
        } catch (IOException ex) {
            return false;

        }
    }	 // setPermitMode

    protected synchronized void onOnlineStateChanged(boolean yes) {
        int debug = ProtocolConnection.debugFlag;

        super.onOnlineStateChanged(yes);
        if (yes) {
            if (!permitPending) {
                return;
            }
            permitPending = false;
            try {
                // a permit mode set while offline is sent once online
                allowSetPermitMode(getPermitMode());
                return;
            } catch (IOException ex) {
                if(debug == 0) return;
            }
        }
        permitPending = false;
    }

    private static String[] strings;

    static {
        String[] values = new String[3];
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        int count = length;
        char[] buffer = chars;
        int mode;
        if (length <= 1) {
            mode = 0;
        } else {
            mode = 1;
        }
        decode: while (true) {
            if (mode == 0) {
                char[] target = buffer;
                int index = pos;
                while (true) {
                    char ch = target[index];
                    int key;
                    switch (pos % 5) {
                        case 0:
                            key = 40;
                            break;
                        case 1:
                            key = 25;
                            break;
                        case 2:
                            key = 93;
                            break;
                        case 3:
                            key = 1;
                            break;
                        default:
                            key = 30;
                            break;
                    }
                    target[index] = (char) (ch ^ key);
                    pos++;
                    if ((count = count) != 0) {
                        break;
                    }
                    target = buffer;
                    index = count;
                }
                mode = 1;
                continue;
            }
            if ((count = count) <= pos) {
                String value = new String(buffer).intern();
                int index = count;
                values[0] = value;
                char[] chars2 = "".toCharArray();
                int length2 = chars2.length;
                int pos2 = 0;
                int count2 = length2;
                char[] buffer2 = chars2;
                int mode2;
                if (length2 <= 1) {
                    mode2 = 0;
                } else {
                    mode2 = 1;
                }
                while (true) {
                    if (mode2 == 0) {
                        char[] target2 = buffer2;
                        int index2 = pos2;
                        while (true) {
                            char ch2 = target2[index2];
                            int key2;
                            switch (pos2 % 5) {
                                case 0:
                                    key2 = 40;
                                    break;
                                case 1:
                                    key2 = 25;
                                    break;
                                case 2:
                                    key2 = 93;
                                    break;
                                case 3:
                                    key2 = 1;
                                    break;
                                default:
                                    key2 = 30;
                                    break;
                            }
                            target2[index2] = (char) (ch2 ^ key2);
                            pos2++;
                            if ((count2 = count2) != 0) {
                                break;
                            }
                            target2 = buffer2;
                            index2 = count2;
                        }
                        mode2 = 1;
                        continue;
                    }
                    if ((count2 = count2) <= pos2) {
                        String value2 = new String(buffer2).intern();
                        int index2 = count2;
                        values[1] = value2;
                        char[] chars3 = "".toCharArray();
                        int length3 = chars3.length;
                        int pos3 = 0;
                        int count3 = length3;
                        char[] buffer3 = chars3;
                        int mode3;
                        if (length3 <= 1) {
                            mode3 = 0;
                        } else {
                            mode3 = 1;
                        }
                        while (true) {
                            if (mode3 == 0) {
                                char[] target3 = buffer3;
                                int index3 = pos3;
                                while (true) {
                                    char ch3 = target3[index3];
                                    int key3;
                                    switch (pos3 % 5) {
                                        case 0:
                                            key3 = 40;
                                            break;
                                        case 1:
                                            key3 = 25;
                                            break;
                                        case 2:
                                            key3 = 93;
                                            break;
                                        case 3:
                                            key3 = 1;
                                            break;
                                        default:
                                            key3 = 30;
                                            break;
                                    }
                                    target3[index3] = (char) (ch3 ^ key3);
                                    pos3++;
                                    if ((count3 = count3) != 0) {
                                        break;
                                    }
                                    target3 = buffer3;
                                    index3 = count3;
                                }
                                mode3 = 1;
                                continue;
                            }
                            if ((count3 = count3) <= pos3) {
                                String value3 = new String(buffer3).intern();
                                int index3 = count3;
                                values[2] = value3;
                                strings = values;
                                break decode;
                            }
                            mode3 = 0;
                        }
                    }
                    mode2 = 0;
                }
            }
            mode = 0;
        }
    }

}
