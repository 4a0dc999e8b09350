package qnext.external.services.checkers;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.server.QNextServer;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;

public class CheckersBoardTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);
    private CheckersTables tables = new CheckersTables(cores);

    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores).around(tables);

    @Test
    public void theBoardOpensInAJoinedZone() throws Exception {
        QNextServer host = tables.start("host");
        QNextServer alice = tables.start("alice");
        Zone zone = tables.hostZone(host, "1001101005", alice);
        tables.join(alice, host, zone);
        Thread.sleep(3000);
        CheckersTables.shot(alice, "/tmp/hH14/shot1.png");
        for (String t : new String[] {"gameStatus", "playerWhite", "playerWhiteTime", "NewGameIcon", "moveHistory", "Main"}) { java.awt.Component c = CheckersTables.component(alice, t); System.err.println("DBG2 " + t + " " + c.getBounds() + " " + c.getParent().getBounds()+ " " + c.getParent().getParent().getBounds() + " " + c.isVisible()); }
        assertEquals("Click Play to start a game", CheckersTables.text(alice, "gameStatus"));
    }
}
