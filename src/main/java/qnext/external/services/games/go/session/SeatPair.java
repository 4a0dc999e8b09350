/*
 * Manages the two playing seats: seating clients, relaying moves and profiles between the two
 * players, and announcing seat changes. Each seat has a Client reference plus a flag, and only the
 * flag says whether the seat is occupied, because references stay in place after a player leaves.
 * When the first player leaves and a second player is present, the second player is moved up so
 * the first seat stays filled.
 */
package qnext.external.services.games.go.session;

import qnext.external.services.games.go.common.SeatRole;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.data.Message;
import qnext.external.services.games.go.common.data.ProtocolMessages;
import qnext.services.api.BroadcastNode;

class SeatPair {
// ------------------------------ FIELDS ------------------------------

    private static final boolean verboseLog = false;

    private Client first;
    private Client second;
    /**
     * A seat counts as occupied only while its flag is true. The matching field may still hold the
     * previous occupant.
     */
    private boolean hasFirst = false;
    private boolean hasSecond = false;

// -------------------------- OTHER METHODS --------------------------

    public boolean addPlayer(Client client) {
        if (null != client) {
            if (!hasFirst) {
                client.setStatus(SeatRole.FIRST_SEAT);
                first = client;
                
                // The first seat counts as occupied only if its seat message was delivered. The
                // seated occupant is then told about the new partner.
                hasFirst = sendToFirst(ProtocolMessages.seatMessage(SeatRole.FIRST_SEAT, hasSecond, null != second ? second.getName() : null));
                if (hasSecond) sendToSecond(ProtocolMessages.seatMessage(SeatRole.SECOND_SEAT, hasFirst, first.getName()));
            } else {
                if (!hasSecond) {
                    client.setStatus(SeatRole.SECOND_SEAT);
                    second = client;
                    
                    hasSecond = sendToSecond(ProtocolMessages.seatMessage(SeatRole.SECOND_SEAT, hasFirst, null != first ? first.getName() : null));
                    if (hasFirst) sendToFirst(ProtocolMessages.seatMessage(SeatRole.FIRST_SEAT, hasSecond, second.getName()));
                } else {
                    return false;
                }
            }
            // Returns true once a seat is assigned, even if the seat message failed and the flag
            // stayed false.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the flag and notifies the other player, but keeps the reference, which is also the
     * return value.
     */
    public Client popFirst() {
        if (hasSecond) second.sendMessage(ProtocolMessages.FIRST_PLAYER_LEFT);
        hasFirst = false;
        return first;
    }

    public Client popSecond() {
        if (hasFirst) first.sendMessage(ProtocolMessages.SECOND_PLAYER_LEFT);
        hasSecond = false;
        return second;
    }

    public Client removePlayer(BroadcastNode client) {
        // Clients are matched by node reference, and only occupied seats can match. If nothing
        // matches, the result is null.
        if (null != second && client == second.getNode() && hasSecond) {
            return popSecond();
        } else if (null != first && client == first.getNode() && hasFirst) {
            // Example: A is first and B is second, then A leaves. B moves to the first seat, A is
            // parked in the second field with hasSecond false, and A is returned. hasFirst stays
            // true.
            if (hasSecond) {
                // the second player moves up to the first seat
                second.sendMessage(ProtocolMessages.FIRST_PLAYER_LEFT);
                Client moving = first;
                first = second;
                second = moving;
                first.setStatus(SeatRole.FIRST_SEAT);
                hasSecond = false;
                return second;
            } else {
                return popFirst();
            }
        }

        return null;
    }

    public boolean sendToFirst(Message message) {
        return (null != first && first.sendMessage(message));
    }

    public boolean sendToSecond(Message message) {
        return (null != second && second.sendMessage(message));
    }

    public boolean sendToBoth(Message message) {
        // The second player is only tried when the first send succeeds, and both must succeed for
        // true.
        return sendToFirst(message) && sendToSecond(message);
    }

    /**
     * Forwards a message from one seated player to the other. A sender that is not seated gets
     * false.
     */
    public boolean routeMessage(BroadcastNode client, Message message) {
        if (hasFirst && client == first.getNode()) {
            return sendToSecond(message);
        } else if (hasSecond && client == second.getNode()) {
            return sendToFirst(message);
        }
        return false;
    }

    /**
     * Only sent when both seats are occupied, so each player learns the other's name.
     */
    public void announceStatus() {
        if (hasFirst && hasSecond) {
            sendToFirst(ProtocolMessages.seatMessage(SeatRole.FIRST_SEAT, hasSecond, second.getName()));
            sendToSecond(ProtocolMessages.seatMessage(SeatRole.SECOND_SEAT, hasFirst, first.getName()));
        }
    }

    public String firstName() {
        if (null != first) return first.getName();
        return "noname";
    }

    public String secondName() {
        if (null != second) return second.getName();
        return "noname";
    }

    /**
     * A profile from one player is sent only to the other player. Unknown senders give false.
     */
    public boolean updateProfile(BroadcastNode client, Profile p) {
        if (null != first && client == first.getNode()) {
            return updateSecondProfile(p);
        } else if (null != second && client == second.getNode()) {
            return updateFirstProfile(p);
        } else {
            return false;
        }
    }

    private boolean updateFirstProfile(Profile p) {
        if (null != first) return first.sendProfile(p);
        return false;
    }

    private boolean updateSecondProfile(Profile p) {
        if (null != second) return second.sendProfile(p);
        return false;
    }
}
