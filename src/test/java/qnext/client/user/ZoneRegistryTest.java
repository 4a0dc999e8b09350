package qnext.client.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The accounts of this install, as the account removal page changes them. */
public class ZoneRegistryTest {
    @Test
    public void removingAnEarlierAccountKeepsTheOneInUseAndTheOneToLogOnWith() {
        ZoneRegistry accounts = new ZoneRegistry(null);
        Account alice = new Account(accounts);
        Account carol = new Account(accounts);
        accounts.addAccount(alice);
        accounts.addAccount(carol);
        accounts.setSelectedIndex(2);

        assertTrue(accounts.deleteAccount(alice));
        assertSame(carol, accounts.getActiveAccount());
        assertSame(carol, accounts.getAccount(accounts.getLastAccountIndex()));
        assertEquals(2, accounts.getCount());
    }
}
