/*
 * Holds the queued external messages for one client in a synchronized list and flashes that
 * client's protocol tool bar icon while the list is non-empty. States come in through addAll, are
 * turned into messages by AuthorizeMessage.create, and go back out as states through
 * getProxyObject. The add that makes the size 1 starts a flashing thread, which runs until the
 * list empties or stop is called, then puts the client icon back if the flash icon was showing.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.skin.Skin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;

public class AuthorizeMessageQueue {

    private ExternalClient client;
    private boolean stopped = false;

    private ImageIcon flashIcon = null;
    private boolean iconShown = false;

    private static final int FLASH_INTERVAL = 750;

    /**
     * Each call is synchronized on the list; add and removeOfClass also lock the list itself, so
     * their size check and removal loop see a steady list.
     */
    private List items = Collections.synchronizedList(new ArrayList());
    public AuthorizeMessageQueue(ExternalClient aClient) {
        client = aClient;
    }

    /**
     * Copies the list to an array before reading, so concurrent adds or removals cannot disturb
     * the loop; messages whose state is null are left out of the result.
     */
    public Object getProxyObject() {
        ArrayList values = new ArrayList();
        Object[] snapshot = items.toArray();
        for (int q = 0; q < snapshot.length; q++) {
            ExternalMessage im = (ExternalMessage) snapshot[q];
            Object st = im.getState();
            if (st != null)
                values.add(st);
        }

        return values.toArray();
    }

    private ExternalMessage toMessage(Object state) {
        return AuthorizeMessage.create(client, state);
    }

    /**
     * A null array adds nothing, and a state that AuthorizeMessage.create turns into null is
     * skipped.
     */
    public void addAll(Object[] st) {
        if (st != null) {
            for (int q = 0; q < st.length; q++) {
                ExternalMessage im = toMessage(st[q]);
                if (im != null)
                    add(im);
            }
        }
    }
    
    protected int size() {
        return items.size();
    }

    protected void add(ExternalMessage aMessage) {
        synchronized (items) {
            items.add(aMessage);

            // A thread starts only when this add makes the size 1; a thread that is already
            // flashing goes on for later additions.
            if ((size() == 1) && !stopped)
                new IconFlashThread().start();
        }
    }

    /**
     * An out-of-range index gives null instead of an exception.
     */
    protected ExternalMessage get(int index) {
        try {
            return (ExternalMessage) items.get(index);
        } catch (Exception e) {
        }
        return null;
    }

    protected void remove(ExternalMessage aMessage) {
        items.remove(aMessage);
    }

    protected void clear() {
        items.clear();
    }

    /**
     * Compares exact runtime classes, so messages of a subclass of aClass stay queued.
     */
    protected void removeOfClass(Class aClass) {
        synchronized (items) {
            Object[] values = items.toArray();
            for (int q = 0; q < values.length; q++) {
                if (values[q].getClass().equals(aClass))
                    remove((ExternalMessage) values[q]);
            }
        }
    }

    protected void stop() {
        stopped = true;
    }

    /**
     * Flashes the protocol icon while messages are queued.
     */
    private class IconFlashThread extends Thread {
        public IconFlashThread() {
            super(ExternalProtocolManager.getThreadGroup(), "Protocol Server Icon Flash");
        }

        /**
         * run is synchronized so that wait(FLASH_INTERVAL) can use the thread's own monitor; each
         * pass waits up to 750 ms.
         */
        public synchronized void run() {
            if (flashIcon == null) {
                flashIcon = Skin.findImage("Protocol.Authorization.Message");
            }
            InstanceToolIcon onlineButton = client.getOwner().getIcon(client.getProtocol());

            while ((size() > 0) && !stopped) {
                // Toggles while the connection state is 0, or to switch a shown flash icon back,
                // so with any other state the icon settles on the client icon. Example: at state 0
                // the icon goes flash, client, flash, and so on, every 750 ms.
                if ((client.getConnectionState() == 0) || iconShown) {
                    if (!iconShown)
                        onlineButton.setIcon(flashIcon);
                    else
                        onlineButton.setIcon(client.getClientIcon());

                    iconShown = !iconShown;
                }

                try {
                    wait(FLASH_INTERVAL);
                } catch (Exception ex) {
                }
            }

            // When the loop ends mid-flash, the tool bar is left on the client icon and not on the
            // flash icon.
            if (iconShown) {
                onlineButton.setIcon(client.getClientIcon());
            }
        }
    }
}
