/*
 * A strip with two image buttons that hide and show the main toolbar. Both buttons sit at the same
 * spot under a null layout, and only one is visible and enabled at a time. A press reads the
 * button's action command, corrects it against the toolbar's real visibility, then switches the
 * toolbar and both buttons and revalidates the toolbar and its parent. Its size is fixed, and it
 * grows to 26 pixels high when the TaskBar reports itself expanded.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.qnextmypc.wwwroot.applet.Log;

public class ControlPanel extends Panel implements ActionListener {

    /**
     * Both buttons are placed at (0,0) with this 25 by 8 size. buttonHeight is package-visible.
     */
    private static final int buttonWidth = 25;
    static final int buttonHeight = 8;

    private static final String hideCommand = "hide";
    private static final String showCommand = "show";

    private final Image background;
    private final ImageButton hideButton;
    private final ImageButton showButton;
    private final MainPanel toolbar;
    private final TaskBar state;

    public ControlPanel(ButtonFactory buttonFactory, MainPanel toolbar, TaskBar state) {
        this.state = state;
        this.toolbar = toolbar;
        // A null layout keeps the setBounds positions given below.
        setLayout(null);
        background = buttonFactory.loadImage("TaskbarBackground");

        hideButton = buttonFactory.createButton("HideButton");
        hideButton.setBounds(0, 0, buttonWidth, buttonHeight);
        hideButton.setActionCommand(hideCommand);
        hideButton.addActionListener(this);
        add(hideButton);

        showButton = buttonFactory.createButton("ShowButton");
        showButton.setBounds(0, 0, buttonWidth, buttonHeight);
        showButton.setActionCommand(showCommand);
        showButton.addActionListener(this);
        add(showButton);

        // The panel starts with the toolbar shown and the hide button active. The toolbar must
        // already have a parent here, because setToolbarVisible validates it.
        setToolbarVisible(true);
    }

    public void paint(Graphics g) {
        // Child components are painted first, then the background image is stretched over the
        // panel's full current size.
        super.paintComponents(g);
        g.drawImage(background, 0, 0, getSize().width, getSize().height, null);
    }

    public Dimension getPreferredSize() {
        // When expanded, the panel keeps the hide button's width but is 26 pixels high. Otherwise
        // it takes the hide button's preferred size.
        if (state.isExpanded() == true) {
            return new Dimension(hideButton.getPreferredSize().width, 26);
        } else {
            return hideButton.getPreferredSize();
        }
    }

    /**
     * Maximum and minimum equal the preferred size, so layouts cannot stretch or shrink the panel.
     */
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public void actionPerformed(ActionEvent e) {
        boolean showToolbar = showCommand.equals(e.getActionCommand());
        // If the requested state already matches the toolbar, the request is inverted and logged.
        // For example, "show" while the toolbar is visible hides it, so every press changes the
        // state.
        if (showToolbar == toolbar.isVisible()) {
            Log.printLine("Toolbar State should be inverted: " + showToolbar);
            showToolbar = !showToolbar;
        }
        setToolbarVisible(showToolbar);
    }

    private void setToolbarVisible(boolean visible) {
        toolbar.setVisible(visible);
        hideButton.setVisible(visible);
        hideButton.setEnabled(visible);
        showButton.setVisible(!visible);
        showButton.setEnabled(!visible);

        // The parent is also revalidated because MainPanel reports zero height when hidden, and
        // the surrounding layout has to recompute.
        toolbar.validate();
        toolbar.repaint();
        toolbar.getParent().validate();
        toolbar.getParent().repaint();
    }
}
