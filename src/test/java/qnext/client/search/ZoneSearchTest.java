/*
 * Starts two client cores through PeerCores, makes them friends and has alice search bob's zones
 * by name, then checks in isolation how an answer is matched to the request it closes. Bob gets
 * four zones that differ in whether the name matches, whether the zone is active and whether it is
 * shared with alice, and only Chess Club should reach alice's result tree.
 */
package qnext.client.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;

/**
 * A search for zones goes to the online friends over their peer connections: each answers with
 * the advertised zones it shares with the searcher that match, and the search closes once all have
 * answered.
 */
public class ZoneSearchTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);

    /**
     * RuleChain creates the temporary folder before the cores start in it and keeps it until the
     * cores are stopped.
     */
    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    /**
     * The uid comes from the account's zone list before the zone is added to that list, so each
     * zone gets its own id.
     */
    private static Zone addZone(Account account, String name, String description) {
        Zone zone = new Zone();
        zone.setName(name);
        zone.setUid(account.getZoneList().allocateId());
        zone.getDescription().setDescription(description);
        account.getZoneList().addZone(zone);
        return zone;
    }

    @Test
    public void searchFindsTheMatchingZonesSharedWithTheSearcher() throws Exception {
        QNextServer alice = cores.start("alice");
        QNextServer bob = cores.start("bob");
        cores.befriend(alice, bob);

        Account bobAccount = bob.getAccounts().getActiveAccount();
        Zone club = addZone(bobAccount, "Chess Club", "Weekly games");
        Zone hidden = addZone(bobAccount, "Chess Night", "Not advertised");
        // Matches the query and is shared below, but its description is set inactive.
        hidden.getDescription().setActive(false);
        Zone poker = addZone(bobAccount, "Poker", "Shared, not matching");
        addZone(bobAccount, "Chess Secrets", "Not shared with alice");
        // Shares club, hidden and poker on bob's node for alice; Chess Secrets is never added, so
        // it matches the query without being shared.
        PeerCores.nodeOf(bob, alice).details.addId(club.getUid(), false);
        PeerCores.nodeOf(bob, alice).details.addId(hidden.getUid(), false);
        PeerCores.nodeOf(bob, alice).details.addId(poker.getUid(), false);

        SearchObject search = alice.searchEngine.startSearch(new SearchManager(alice, alice.searchEngine), "chess", SearchObject.TYPE_ZONE);
        // Polls up to 600 times 100 ms, about 60 seconds, for the search to close.
        for (int i = 0; i < 600 && !search.isClosed(); i++) Thread.sleep(100);
        assertTrue(search.isClosed());
        // Running an empty task on the event thread and waiting for it lets tree updates queued
        // there finish before the result node is read.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });

        assertEquals(1, search.peersFound);
        assertEquals(2, search.zonesFound);
        // Only Chess Club appears in the tree, with bob as owner, bob's uid as node and its own
        // description.
        assertEquals(1, search.getTreeNode().getChildCount());
        SharedItem found = (SharedItem) ((DefaultMutableTreeNode) search.getTreeNode().getChildAt(0)).getUserObject();
        assertEquals("Chess Club", found.getName());
        assertEquals("bob", found.getOwner());
        assertEquals(bob.getActiveUid(), found.getNode());
        assertEquals("Weekly games", found.getDescription());
    }

    @Test
    public void anAnswerClosesTheRequestItAnswers() {
        SearchObject search = new SearchObject(7, null);
        search.start(SearchObject.TYPE_PROPAGATE, "chess");
        SearchRequest request = new SearchRequest(search, 42);
        // The answer wraps a request built from the first one with 43 instead of 42; its response
        // key must still equal the original request's key, so the answer finds the request it
        // closes.
        SearchResponse answer = new SearchResponse(new SearchRequest(request, 43), true);
        answer.incrementPeer();
        assertEquals(ContentSearch.requestKey(request), ContentSearch.responseKey(answer));
        assertTrue(answer.isClosed());
        assertEquals(1, answer.getPeersSearched());
        SearchObject other = new SearchObject(8, null);
        other.start(SearchObject.TYPE_PROPAGATE, "chess");
        // The same query and 42 under search 8 instead of 7 give a different key, so the search
        // object is part of the key.
        assertFalse(ContentSearch.requestKey(new SearchRequest(other, 42)).equals(ContentSearch.requestKey(request)));
    }
}
