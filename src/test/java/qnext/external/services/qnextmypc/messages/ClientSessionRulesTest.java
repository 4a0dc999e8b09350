/*
 * Checks how ClientManager issues and honours session ids: login returns an id, and
 * validateSession turns it into a ClientSession only once. Ids that were never issued, that are
 * reused, or whose account was removed are refused. Sessions also move through a chain of states,
 * and logins stop at ClientManager.MAX_CLIENTS.
 */
package qnext.external.services.qnextmypc.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

/** The sessions a log-on gives a remote viewer: what opens the viewer's page and what does not. */
public class ClientSessionRulesTest {

    /**
     * Passes only when validateSession throws a RemoteServiceException carrying the expected code;
     * any other exception fails the test.
     */
    private static void refused(ClientManager clients, int session, int errorCode) throws Exception {
        try {
            clients.validateSession(session, ClientManager.UID_TYPE_SESSION);
            fail("session " + session + " accepted");
        } catch (RemoteServiceException e) {
            assertEquals(errorCode, e.getErrorCode());
        }
    }

    @Test
    public void aLogOnOpensOnePageOfItsAccountWhileTheAccountStands() throws Exception {
        AccountManager accounts = new AccountManager();
        Account account = new Account("viewer1", "secret12", "secret12", ControlRights.DENIED, "",
                Arrays.asList(SharedApplication.EMPTY_APP));
        accounts.addAccount(account);
        ClientManager clients = new ClientManager(accounts);
        int session = clients.login("viewer1", "secret12");
        // The id one past the issued one was never handed out, so it gets code 1015.
        refused(clients, session + 1, 1015);

        // The first validation succeeds and leaves the session in STATE_REDIRECT_AUTHORIZING.
        ClientSession client = clients.validateSession(session, ClientManager.UID_TYPE_SESSION);
        assertEquals("viewer1", client.getAccountName());
        assertEquals(ClientSession.STATE_REDIRECT_AUTHORIZING, client.getState());
        // A second validation of the same id throws IllegalStateException rather than a
        // RemoteServiceException.
        try {
            clients.validateSession(session, ClientManager.UID_TYPE_SESSION);
            fail("a session opened a second page");
        } catch (IllegalStateException expected) {
        }

        // A session issued while the account existed is refused with 1008 once the account is
        // removed, so validation checks the account again.
        int later = clients.login("viewer1", "secret12");
        accounts.removeAccount(account);
        refused(clients, later, 1008);
    }

    @Test
    public void aRegisteredViewerThatLeavesBeforeItsPageRunsIsClosed() throws Exception {
        AccountManager accounts = new AccountManager();
        accounts.addAccount(new Account("viewer1", "secret12", "secret12", ControlRights.DENIED, "",
                Arrays.asList(SharedApplication.EMPTY_APP)));
        ClientManager clients = new ClientManager(accounts);
        ClientSession client = clients.validateSession(clients.login("viewer1", "secret12"),
                ClientManager.UID_TYPE_SESSION);
        // The states are set in the order the page goes through, and a connection is registered
        // before closing; the closed state must still stick.
        client.setState(ClientSession.STATE_REDIRECT_AUTHORIZED);
        client.setState(ClientSession.STATE_HTTP_AUTHORIZING);
        client.registerConnection(7);
        client.setState(ClientSession.STATE_CLOSED);
        assertEquals(ClientSession.STATE_CLOSED, client.getState());
    }

    @Test
    public void noMoreThanTheMostClientsLogOn() throws Exception {
        AccountManager accounts = new AccountManager();
        accounts.addAccount(new Account("viewer1", "secret12", "secret12", ControlRights.DENIED, "",
                Arrays.asList(SharedApplication.EMPTY_APP)));
        ClientManager clients = new ClientManager(accounts);
        // Each login counts toward the limit, even though none of these sessions is ever
        // validated.
        for (int i = 0; i < ClientManager.MAX_CLIENTS; i++) {
            clients.login("viewer1", "secret12");
        }
        try {
            clients.login("viewer1", "secret12");
            fail("client " + (ClientManager.MAX_CLIENTS + 1) + " logged on");
        } catch (RemoteServiceException e) {
            assertEquals(1013, e.getErrorCode());
        }
    }
}
