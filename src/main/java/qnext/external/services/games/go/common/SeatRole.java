/*
 * Integer status codes for a client: either seat, or observer.
 */
package qnext.external.services.games.go.common;

public interface SeatRole {
    public static final int FIRST_SEAT = 1;
    public static final int SECOND_SEAT = 2;
    public static final int OBSERVER = 3;
}
