package qnext.peernode.message.external;

/**
 * A request from an outside network that waits for the user, queued by the client's
 * AuthorizeMessageQueue while its protocol icon flashes. Its state (getData) is what the queue
 * keeps across sessions.
 */
public abstract class ExternalMessage {
    private ExternalClient client;
    protected String key;

    public ExternalMessage(ExternalClient client, String key) {
        this.client = client;
        this.key = key;
    }

    protected ExternalClient getClient() {
        return client;
    }

    protected abstract Object getData();

    protected Object getState() {
        return getData();
    }

    /** Shows the request to the user. */
    protected abstract void send();
}
