/*
 * Keeps observers in a FIFO queue and broadcasts table information to them. The seat names are
 * cached here by GameSession and are included in the names message sent to observers. Adding or
 * removing an observer rebroadcasts the observer list, built as a single message of name and id
 * pairs. Send methods try every observer and return false if any delivery failed or an exception
 * occurred.
 */
package qnext.external.services.games.go.session;

import java.util.LinkedList;
import java.util.NoSuchElementException;

import qnext.external.services.games.go.common.SeatRole;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.data.Message;
import qnext.external.services.games.go.common.data.ProtocolMessages;

class ObserverList {
// ------------------------------ FIELDS ------------------------------

    private static final boolean verboseLog = false;

    private LinkedList observerList;
    private String firstName;
    private String secondName;

// --------------------------- CONSTRUCTORS ---------------------------

    public ObserverList() {
        observerList = new LinkedList();
        // "noname" matches the placeholder SeatPair uses for an empty seat.
        secondName = "noname";
        firstName = "noname";
    }

// -------------------------- OTHER METHODS --------------------------

    public boolean addObserver(Client client) {
        try {
            // Duplicates are detected with Client.equals, which compares node, name, status and
            // id.
            if (observerList.contains(client)) return false;
            client.setStatus(SeatRole.OBSERVER);
            observerList.add(client);
            client.sendMessage(ProtocolMessages.namesMessage(SeatRole.OBSERVER, firstName, secondName));
            // The new observer is already in the list, so it receives this updated list too.
            sendToObservers(buildObserverMessage());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean removeObserver(Client client) {
        try {
            try {
                // Only the client id is compared, so the caller can pass a freshly built Client.
                int seekId = client.getClientId();
                for (int i = 0; i < observerList.size(); i++) {
                    Client test = (Client) observerList.get(i);
                    if (seekId == test.getClientId()) {
                        observerList.remove(i);
                    }
                }
            } catch (NoSuchElementException e) {
                return false;
            }
            sendToObservers(buildObserverMessage());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public Client pollObserver() {
        try {
            // Takes the longest-waiting observer, or returns null when the queue is empty.
            return (Client) observerList.removeFirst();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    public boolean sendToObservers(Message message) {
        boolean soFarSoGood = true;
        try {
            // A failed send does not stop the loop, so every observer is tried.
            for (int i = 0; i < observerList.size(); i++) {
                if (!((Client) observerList.get(i)).sendMessage(message)) {
                    soFarSoGood = false;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return soFarSoGood;
    }

    public void setFirstName(String name) {
        firstName = name;
    }

    public void setSecondName(String name) {
        secondName = name;
    }

    /**
     * The payload is "OBSERVERS" followed by name and id pairs. Two observers give five entries,
     * for example "OBSERVERS", "ann", "7", "bob", "9". The id is added as text.
     */
    public Message buildObserverMessage() {
        LinkedList payload = new LinkedList();
        payload.add("OBSERVERS");

        try {
            for (int i = 0; i < observerList.size(); i++) {
                Client test = (Client) observerList.get(i);
                payload.add(test.getName());
                payload.add("" + test.getClientId());
            }
        } catch (NullPointerException e) {

        }
        return new Message(payload);
    }

    public int observerCount() {
        return this.observerList.size();
    }

    public void sendNames() {
        this.sendToObservers(ProtocolMessages.namesMessage(SeatRole.OBSERVER, firstName, secondName));
    }

    public boolean updateObservers(Profile p) {
        boolean so_far_so_good = true;
        try {
            for (int i = 0; i < observerList.size(); i++) {
                if (!((Client) observerList.get(i)).sendProfile(p)) {
                    so_far_so_good = false;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return so_far_so_good;
    }
}
