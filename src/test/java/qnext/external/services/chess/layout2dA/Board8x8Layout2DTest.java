/*
 * Lays out a panel of 153 labels with Board8x8Layout2D and checks where the squares land for each
 * side. The name of component 0 picks the side the board is seen from.
 */
package qnext.external.services.chess.layout2dA;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

public class Board8x8Layout2DTest {
    /** A board host as the board view fills it: indicator, two layers of squares, border, labels. */
    private JPanel board(String side) {
        // In a 360 by 400 panel each square is 40 pixels with a 20-pixel margin. So a1 (component
        // 1) sits at x 20, y 20 + 7 × 40 = 300 for White, and component 64 sits in the opposite
        // corner.
        JPanel panel = new JPanel(new Board8x8Layout2D());
        for (int i = 0; i < 153; i++) panel.add(new JLabel());
        panel.getComponent(0).setName(side);
        panel.setSize(360, 400);
        panel.doLayout();
        return panel;
    }

    @Test
    public void whiteSeesTheFirstRankAtTheBottom() {
        JPanel panel = board("w");
        assertEquals(new Rectangle(20, 300, 40, 40), panel.getComponent(1).getBounds());
        assertEquals(new Rectangle(300, 20, 40, 40), panel.getComponent(64).getBounds());
        // Component 65 starts the second layer of squares and gets the same bounds as component 1
        // on the first layer.
        assertEquals(panel.getComponent(1).getBounds(), panel.getComponent(65).getBounds());
    }

    @Test
    public void blackSeesTheBoardTurned() {
        JPanel panel = board("b");
        Component a1 = panel.getComponent(1);
        // For Black the board is turned, so the two corner squares swap places.
        assertEquals(new Rectangle(300, 20, 40, 40), a1.getBounds());
        assertEquals(new Rectangle(20, 300, 40, 40), panel.getComponent(64).getBounds());
    }
}
