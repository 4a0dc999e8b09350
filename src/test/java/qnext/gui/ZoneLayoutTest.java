package qnext.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;

import org.junit.Test;

import qnext.client.dialog2.InsetContainer;

/**
 * The panels of a zone take the parts of the zone that their anchors (in percent) give, as the
 * zone wizard leaves them.
 */
public class ZoneLayoutTest {
    @Test
    public void anchoredPanelsShareTheZoneAndOthersAreCentred() {
        JPanel zone = new JPanel(new ZoneLayout());
        JPanel main = new JPanel();
        JPanel side = new JPanel();
        JPanel loading = new JPanel();
        loading.setPreferredSize(new Dimension(100, 40));
        Rectangle mainAnchor = new Rectangle(0, 0, 70, 100);
        // An anchor reaching out of the zone is brought back into it, as the wizard does.
        Rectangle sideAnchor = new Rectangle(70, -5, 50, 120);
        InsetContainer.normalize(sideAnchor);
        assertEquals(new Rectangle(70, 0, 30, 100), sideAnchor);
        zone.add(main, mainAnchor);
        zone.add(side, sideAnchor);
        zone.add(loading);
        zone.setSize(301, 200);
        zone.doLayout();

        assertEquals(new Rectangle(0, 0, 210, 200), main.getBounds());
        // The edges come from the anchors' edges, so the panels meet with no gap.
        assertEquals(new Rectangle(210, 0, 91, 200), side.getBounds());
        assertEquals(new Rectangle(100, 80, 100, 40), loading.getBounds());

        // A moved anchor moves its panel at the next layout.
        mainAnchor.setBounds(0, 50, 70, 50);
        zone.doLayout();
        assertEquals(new Rectangle(0, 100, 210, 100), main.getBounds());
    }

    @Test
    public void minimumSizeGivesEachPanelItsMinimum() {
        JPanel zone = new JPanel(new ZoneLayout());
        JPanel chat = new JPanel();
        chat.setMinimumSize(new Dimension(150, 100));
        zone.add(chat, new Rectangle(0, 0, 50, 25));
        assertEquals(new Dimension(300, 400), zone.getMinimumSize());
    }
}
