/*
 * The test drives a ThreadController with a recording service: a thread blocked in awaitResponse
 * gets the next object parsed, later objects go to the service, and close wakes the blocked thread
 * with null.
 */
package qnext.client.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import qnext.services.DefaultServer;
import qnext.services.api.BroadcastNode;

/**
 * A zone's connection hands its data to the service, except the next object that a caller waits
 * for (BroadcastNode.waitForResponse).
 */
public class ThreadControllerTest {
    /**
     * Records every object it is given and accepts only Strings, so any other type makes parseData
     * return false.
     */
    private static class Service extends DefaultServer {
        List received = new ArrayList();

        public boolean parseData(BroadcastNode node, Object data) {
            received.add(data);
            return data instanceof String;
        }
    }

    @Test
    public void aWaitingCallerGetsTheNextObjectAndTheServiceTheRest() throws Exception {
        Service service = new Service();
        final ThreadController controller = new ThreadController(service);
        controller.initialize();
        final Object[] answer = new Object[1];
        Thread caller = new Thread() {
            public void run() {
                answer[0] = controller.awaitResponse();
            }
        };
        caller.start();
        // The pause gives the caller time to block in awaitResponse before the first object
        // arrives.
        Thread.sleep(200);

        assertTrue(controller.parseData("answer"));
        caller.join(2000);
        assertEquals("answer", answer[0]);
        // The object handed to the waiting caller is not also passed to the service.
        assertTrue(service.received.isEmpty());

        assertTrue(controller.parseData("move e4"));
        assertEquals("move e4", service.received.get(0));
        // What the service does not take ends the connection.
        assertFalse(controller.parseData(new Integer(1)));
    }

    @Test
    public void aClosingConnectionReleasesTheCaller() throws Exception {
        final ThreadController controller = new ThreadController(new Service());
        // Starts as "none", so a null afterwards shows that close, not the initial value, set it.
        final Object[] answer = {"none"};
        Thread caller = new Thread() {
            public void run() {
                answer[0] = controller.awaitResponse();
            }
        };
        caller.start();
        Thread.sleep(200);
        controller.close();
        caller.join(2000);
        assertNull(answer[0]);
    }
}
