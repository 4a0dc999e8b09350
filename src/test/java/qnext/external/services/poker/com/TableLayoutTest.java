package qnext.external.services.poker.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.external.services.poker.PokerWindow;

/** A zone's poker table, built on the connection thread while the zone lays its client panel out. */
public class TableLayoutTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private QuietTable quiet = new QuietTable(folder, "");

    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(quiet);

    @Test
    public void theTableFillsAClientPanelThatGetsItsSizeWhileTheTableIsBuilt() throws Exception {
        // the zone's plain panel is laid out to its final size just when the table's components
        // have been placed in its first, small size
        final JPanel panel = new JPanel() {
            boolean sized;

            public void repaint(long time, int x, int y, int width, int height) {
                if (!sized && getComponentCount() > 0 && getComponent(0).getWidth() == 100) {
                    sized = true;
                    setSize(1029, 791);
                    doLayout();
                }
                super.repaint(time, x, y, width, height);
            }
        };
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                quiet.window.getContentPane().add(panel, 0);
                panel.setBounds(0, 0, 100, 80);
            }
        });
        new PokerWindow(null, quiet.window, panel, quiet.panel.skinApi, null, "", true);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        Component main = panel.getComponent(0);
        assertEquals(new Rectangle(0, 0, 1029, 791), main.getBounds());
        // the table keeps the room's proportions inside it
        assertEquals(1029, ((Container) main).getComponent(0).getWidth());
        assertTrue(((Container) main).getComponent(0).getHeight() > 700);
    }
}
