/*
 * Checks the host side of a backgammon zone loaded from backgammon.jar on Bob's core: Alice and
 * Carol join with a BoardZone.Listener each, and the test compares the lines each listener hears.
 * Each join waits until BoardZone.listeners reaches one more entry, so list index follows join
 * order: 0 is Alice, 1 is Carol. A padded line is heard trimmed by both, and after Carol leaves
 * Alice hears the roster rebuilt without her.
 */
package qnext.external.services.backgammon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.server.QNextServer;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;
import qnext.client.zone.ZoneContext;

/**
 * The zone host's half, from the build's backgammon.jar: it tells each member who it is and who
 * sits in the zone whenever one comes or goes, and relays every line to all of them.
 */
public class ServiceRosterTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);

    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    @Test
    public void membersLearnTheRosterAndHearEveryLine() throws Exception {
        QNextServer bob = cores.start("bob", "backgammon.jar");
        QNextServer alice = cores.start("alice");
        QNextServer carol = cores.start("carol");
        cores.befriend(alice, bob);
        cores.befriend(carol, bob);
        Zone zone = BoardZone.host(bob, "Backgammon", "00311");
        // Bob's node details for each friend get the zone's uid before either joins.
        PeerCores.nodeOf(bob, alice).details.addId(zone.getUid(), false);
        PeerCores.nodeOf(bob, carol).details.addId(zone.getUid(), false);
        alice.getHostClients().add(new BoardZone.Listener());
        carol.getHostClients().add(new BoardZone.Listener());
        String a = Integer.toString(alice.getActiveUid()), c = Integer.toString(carol.getActiveUid());

        ZoneContext aliceIn = join(alice, bob, zone, 1);
        BoardZone.Listener al = BoardZone.listeners.get(0);
        al.await("PlayDon_");
        // A newcomer hears its own uid and name first, then a cleared roster filled member by
        // member and closed by PlayDon_.
        assertEquals("[MyUID___" + a + ", MyName__alice, PlayCLR_, PlayAdd_" + a + ",alice, PlayDon_]", al.heard.toString());

        ZoneContext carolIn = join(carol, bob, zone, 2);
        BoardZone.Listener cl = BoardZone.listeners.get(1);
        cl.await("PlayDon_");
        assertEquals("MyUID___" + c, cl.heard.get(0));
        // Carol's roster lists Alice before herself, in order of joining.
        assertEquals("[PlayCLR_, PlayAdd_" + a + ",alice, PlayAdd_" + c + ",carol, PlayDon_]", after(cl.heard, "MyName__carol"));
        al.await("PlayAdd_" + c + ",carol");

        al.say("  RollDic_035 ");
        al.say("   ");
        al.await("RollDic_035");
        cl.await("RollDic_035");
        // The blank line is never relayed as an empty line to either member.
        assertFalse(al.heard.contains("") || cl.heard.contains(""));

        // Cleared so only the roster sent after Carol leaves is compared.
        al.heard.clear();
        carolIn.close();
        al.await("PlayDon_");
        assertEquals("[PlayCLR_, PlayAdd_" + a + ",alice, PlayDon_]", al.heard.toString());
        aliceIn.close();
    }

    private static ZoneContext join(QNextServer core, QNextServer host, Zone zone, int members) throws InterruptedException {
        ZoneContext context = new ZoneContext(core, host.getActiveUid(), zone.getUid(), "Backgammon", null);
        context.initialize(true, null);
        // Polls up to 600 times, 100 ms apart, about a minute, for the listener count to reach
        // members; the assertion fails if it never does.
        for (int i = 0; i < 600 && BoardZone.listeners.size() < members; i++) Thread.sleep(100);
        assertEquals(members, BoardZone.listeners.size());
        return context;
    }

    private static String after(List<String> lines, String line) {
        // The lines after the first match; with no match indexOf gives -1, so the whole list is
        // returned.
        return lines.subList(lines.indexOf(line) + 1, lines.size()).toString();
    }
}
