/*
 * Checks the rules that Account and AccountManager apply to remote viewers' credentials.
 * Construction rejects bad names, passwords and confirmations with InvalidNameException.
 * AccountManager.login matches names regardless of case, and it locks an account after five failed
 * attempts.
 */
package qnext.external.services.qnextmypc.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

/** The rules of the accounts remote viewers log on with. */
public class AccountRulesTest {

    /**
     * Passes only when the constructor throws InvalidNameException, the one exception expected
     * whether the name, the password or the confirmation is at fault.
     */
    private static void refused(String name, String password, String confirm) {
        try {
            new Account(name, password, confirm, ControlRights.ALLOWED, "", null);
            fail("accepted: " + name + "/" + password + "/" + confirm);
        } catch (InvalidNameException expected) {
        }
    }

    @Test
    public void namesAndPasswordsHaveSixToSixteenPrintableCharactersAndAreConfirmed() throws Exception {
        // Lengths 5 and 17 fall just outside the six-to-sixteen range, and a space anywhere is
        // refused; the seven-letter viewer1 at the end is accepted.
        refused("short", "secret12", "secret12");
        refused("seventeen-letters", "secret12", "secret12");
        refused("with space", "secret12", "secret12");
        refused("viewer1", "12345", "12345");
        refused("viewer1", "secret 12", "secret 12");
        refused("viewer1", "secret12", "secret13");
        assertEquals("viewer1", new Account("viewer1", "secret12", "secret12", ControlRights.ALLOWED, "", null).getUsername());
    }

    @Test
    public void fiveWrongPasswordsLockTheAccountEvenAgainstTheRightOne() throws Exception {
        AccountManager accounts = new AccountManager();
        Account account = new Account("viewer1", "secret12", "secret12", ControlRights.DENIED, "",
                Arrays.asList(SharedApplication.EMPTY_APP));
        accounts.addAccount(account);
        // Names match regardless of case: VIEWER1 logs on to the account named viewer1.
        assertSame(account, accounts.login("VIEWER1", "secret12"));
        for (int i = 0; i < 5; i++) {
            try {
                accounts.login("viewer1", "wrong123");
                fail();
            } catch (RemoteServiceException e) {
                assertEquals(1008, e.getErrorCode());
            }
        }
        // After five failures, each reported with code 1008, even the right password gets code
        // 1010.
        try {
            accounts.login("viewer1", "secret12");
            fail("a locked account logged on");
        } catch (RemoteServiceException e) {
            assertEquals(1010, e.getErrorCode());
        }
    }
}
