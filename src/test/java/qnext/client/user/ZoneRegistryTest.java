package qnext.client.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /** A zone switched on twice for a group and its members, then off once, is off. */
    @Test
    public void aZoneSwitchedOnTwiceThenOffIsOff() {
        PeerTreeModel tree = new Account(new ZoneRegistry(null)).getPeerTree();
        ClientTreeNode friends = tree.getNode(-106);
        tree.setNodeChildrenState(friends, 7, true);
        tree.setNodeChildrenState(friends, 7, true);
        assertTrue(friends.details.containsId(7));
        tree.setNodeChildrenState(friends, 7, false);
        assertFalse(friends.details.containsId(7));
    }
}
