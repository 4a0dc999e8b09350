package com.bravirel.jbuddy.session;

import com.bravirel.jbuddy.conference.Conference;
import com.bravirel.jbuddy.conference.ConferenceManager;

/**
 * Simple extension of {@link ConferenceManager}
 * returning the appropriate {@link Conference},
 * based on the given connection.
 */
public class ConferenceHandler extends ConferenceManager {

    protected final ProtocolConnection connection;

    public ConferenceHandler(ProtocolConnection connection) {
        super(connection);
        this.connection = connection;
    }

    public synchronized Conference conferenceFactory() {
        return new ConferenceTransport(connection, true).getConference();
    }

}
