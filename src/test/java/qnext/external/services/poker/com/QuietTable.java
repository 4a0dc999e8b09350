package qnext.external.services.poker.com;

import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinApplication;
import com.zalrelix.skin.SkinParser;

import java.io.File;
import java.security.PublicKey;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import qnext.client.Qnext;
import qnext.client.server.QNextServer;
import qnext.external.services.poker.PokerPanel;
import qnext.external.services.poker.PokerWindow;
import qnext.services.api.SkinAPI;

/**
 * A table with no zone and no peers: the table of the zone editor's preview, which runs no clock,
 * built from the skin extension of the build's poker.jar, as a service jar's table loads it. Its
 * seats are empty until a test sits players and deals their cards.
 */
public class QuietTable extends ExternalResource {
    private TemporaryFolder folder;
    private String settings;
    SkinApplication window;
    PokerPanel panel;
    PokerGameState game;
    BettingController table;

    /** settings: the zone's settings string, which names the game. */
    public QuietTable(TemporaryFolder folder, String settings) {
        this.folder = folder;
        this.settings = settings;
    }

    protected void before() throws Throwable {
        File build = new File(QuietTable.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        final QNextServer core = new QNextServer(null, new PublicKey[0], folder.newFolder().getPath() + "/", new File(build, "classes").getPath());
        core.skin = core.stringTable = new Skin(core.nodeListener, new File(build, "install/skins/brockton.jar").getPath(), false, false);
        new SkinParser(core.skin, new File(build, "install/services/poker.jar").getPath(), "qnext/external/services/poker/framePoker.xml",
                "qnext/external/services/poker", false, true, false);
        window = (Qnext) sun.reflect.ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(Qnext.class, SkinApplication.class.getConstructor()).newInstance();
        core.qnextClient = (Qnext) window;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    window.initializeSkin(core.skin, null, "Default.Sample", false, false);
                    JPanel host = new JPanel();
                    window.getContentPane().add(host, 0);
                    host.setBounds(0, 0, 673, 492);
                    panel = new PokerWindow(null, window, host, new SkinAPI(core), null, settings, true).pokerTable;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        game = panel.gameState;
        table = game.table;
    }

    protected void after() {
        window.dispose();
    }

    /** Seats a player with a stack and a bet in front, in the hand, holding these cards. */
    SeatState sit(int seat, int stack, int bet, String cards) {
        SeatState s = table.seats[seat];
        s.load(3, "P" + seat, "id" + seat, stack, 0, null);
        s.setPhaseOne();
        s.slot = bet;
        table.currentBet = Math.max(table.currentBet, bet);
        int[] c = cards(cards);
        for (int i = 0; i < c.length; i++) s.counters[i] = c[i];
        return s;
    }

    /** The board, all five cards. */
    void board(String cards) {
        int[] c = cards(cards);
        for (int i = 0; i < 5; i++) game.boardCards[i] = c[i];
    }

    /** Cards as the table numbers them from names such as "Ah Td 2c": rank, then h, d, c or s. */
    static int[] cards(String names) {
        String[] list = names.split(" ");
        int[] c = new int[list.length];
        for (int i = 0; i < list.length; i++)
            c[i] = "23456789TJQKA".indexOf(list[i].charAt(0)) + 13 * "hdcs".indexOf(list[i].charAt(1));
        return c;
    }
}
