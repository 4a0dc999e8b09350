/*
 * Coordinates one Go table: two seated players, a queue of observers and a BoardState that records
 * every message. Join, leave and message events are synchronized and move clients between SeatPair
 * and ObserverList, resetting the board and profile state whenever the seated pair changes. A
 * profile proposed by a player is held as pending and only becomes active when a new game is
 * accepted.
 */
package qnext.external.services.games.go.session;

import qnext.external.services.games.go.common.SeatRole;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.data.Message;
import qnext.external.services.games.go.common.data.ProtocolMessages;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ServiceAPI;

public class GameSession {
// ------------------------------ FIELDS ------------------------------

    private static final boolean verboseLog = false;
    private static final boolean traceLog = false;

    private ObserverList observers;
    private SeatPair seats;
    private BoardState board;

    private ServiceAPI api;
    private Profile pendingProfile;
    private Profile activeProfile;
    /**
     * Set when the seats fill or a new game is accepted. Late observers use it to decide whether
     * to receive NEW_GAME.
     */
    private boolean newGameRequested = false;
    private Profile defaultProfile;

// --------------------------- CONSTRUCTORS ---------------------------

    public GameSession(ServiceAPI api, Profile defaultProfile) {
        this.activeProfile = defaultProfile;
        this.defaultProfile = defaultProfile;
        this.api = api;
        observers = new ObserverList();
        seats = new SeatPair();
        board = new BoardState();
    }

// -------------------------- OTHER METHODS --------------------------

    public synchronized void handleJoin(BroadcastNode client, int clientId) {
        // A client is seated if a seat is free. Otherwise it becomes an observer.
        Client c = new Client(client, clientId);
        c.setName(api.getUser(clientId));
        if (!seats.addPlayer(c)) {
            observers.addObserver(c);
            c.sendProfile(activeProfile);
            if (newGameRequested) {
                c.sendMessage(ProtocolMessages.NEW_GAME);
            }

            // bring the new observer up to date with the current game
            c.sendMessage(new Message(board.snapshot()));
            // addObserver has already sent the updated list to observers, so here only the seated
            // players get it.
            Message m = observers.buildObserverMessage();
            seats.sendToBoth(m);
        } else {
            // A newly seated player changes the pairing, so names are refreshed and the board is
            // cleared.
            newGameRequested = true;
            observers.setFirstName(seats.firstName());
            observers.setSecondName(seats.secondName());
            board.reset();
        }
    }

    public synchronized void handleLeave(BroadcastNode client, int clientId) {
        Client removedClient;

        if (null != (removedClient = seats.removePlayer(client))) { // they were a seat

            // pollObserver returns null on an empty queue, and addPlayer rejects null, so the seat
            // simply stays empty.
            seats.addPlayer(observers.pollObserver()); // add a new player from the observers if we can.
            observers.setFirstName(seats.firstName());
            observers.setSecondName(seats.secondName());
            board.reset();
            observers.sendNames();
            newGameRequested = false;
            activeProfile = defaultProfile;
            pendingProfile = null;

        } else { // guess they were an observer
            // This Client only serves as a lookup key, because removeObserver matches on client id
            // alone.
            observers.removeObserver(new Client(client, clientId, api.getUser(clientId), SeatRole.OBSERVER));
        }

        Message m = observers.buildObserverMessage();
        seats.sendToBoth(m);
        observers.sendToObservers(m);
    }

    public synchronized void handleMessage(BroadcastNode client, Message msg) {
        // Every message is recorded before it is routed, so snapshots sent to later observers
        // include it.
        board.update(msg);
        String cmd = msg.getString(0);
        if (cmd.equals("GIVE_UP")) {
            seats.routeMessage(client, msg);
            observers.sendToObservers(msg);

            // With observers waiting, the player who gave up goes to the back of the observer
            // queue and the first observer takes the freed seat. If the first-seat player gave up
            // while the second seat was occupied, removePlayer moves the opponent up, so the
            // newcomer lands in the second seat.
            if (0 != observers.observerCount()) { // if there's no one to swap with, game stays open.
                Client loser = seats.removePlayer(client);
                Client winner = observers.pollObserver();
                seats.addPlayer(winner);
                observers.setFirstName(seats.firstName());
                observers.setSecondName(seats.secondName());
                observers.addObserver(loser);
                seats.announceStatus();
                observers.sendNames();
                observers.sendToObservers(ProtocolMessages.NEW_GAME);
                Message m = observers.buildObserverMessage();
                seats.sendToBoth(m);
                observers.sendToObservers(m);
                board.reset();
                newGameRequested = false;
                activeProfile = defaultProfile;
                pendingProfile = null;
            }
        } else if (cmd.equals("ACCEPT_NEW_GAME")) {
            seats.routeMessage(client, msg);

            board.reset();

            // The pending profile from setProfile wins, and the default is used otherwise. The
            // pending profile is not cleared here.
            if (null != pendingProfile) {
                activeProfile = pendingProfile;
            } else {
                activeProfile = defaultProfile;
            }
            observers.updateObservers(activeProfile);
            observers.sendToObservers(msg);
            newGameRequested = true;
        } else {
            seats.routeMessage(client, msg);
            observers.sendToObservers(msg);
        }
    }

    /**
     * Stores the proposal as pending and shows it to the opponent and the observers. It only takes
     * effect on the next ACCEPT_NEW_GAME.
     */
    public void setProfile(BroadcastNode client, Profile p) {
        this.pendingProfile = p;
        seats.updateProfile(client, p);
        observers.updateObservers(p);
    }
}
