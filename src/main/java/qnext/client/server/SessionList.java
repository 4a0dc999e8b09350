package qnext.client.server;

import java.util.Hashtable;

/**
 * The pending ServerRequests, by their random ids. A request is made before a connection is
 * opened for it, the connection carries its id, and it is taken out when the connection has
 * answered.
 */
public class SessionList {
    private Hashtable requests = new Hashtable();

    public synchronized ServerRequest createRequest(int type) {
        ServerRequest request = new ServerRequest(this, type);
        requests.put(new Integer(request.getId()), request);
        return request;
    }

    public ServerRequest newRequest(int type) {
        return createRequest(type);
    }

    public ServerRequest findById(int id) {
        return (ServerRequest) requests.get(new Integer(id));
    }

    public ServerRequest findRequest(int id) {
        return findById(id);
    }

    public ServerRequest findService(int id) {
        return findById(id);
    }

    public void removeRequest(ServerRequest request) {
        requests.remove(new Integer(request.getId()));
    }

    public void removeService(ServerRequest request) {
        removeRequest(request);
    }
}
