/*
 * The toolbar panel. From left to right it holds a logo, a row with the disconnect, clipboard and
 * refresh buttons, and the content toggle, all in FlowLayouts. Clicks are dispatched by source:
 * disconnect stops the applet session, clipboard shows or hides the applet's ActionBar, refresh
 * sets ready on the shared ViewState, and the content toggle writes that ViewState's row and
 * column. Other classes read the ViewState through getSettings and enable buttons through the
 * setEnabledFlags bitmask. When the panel is hidden it reports zero height.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.gui;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.qnextmypc.wwwroot.applet.KMyPCApplet;
import qnext.external.services.qnextmypc.wwwroot.applet.Log;
import qnext.external.services.qnextmypc.wwwroot.applet.data.ViewState;

public class MainPanel extends Panel implements ActionListener {

    private static final boolean verbose = false;

    /**
     * The horizontal gap between components inside the three inner panels.
     */
    private static final int gapWidth = 4;
    private static final boolean debugFlag = false;

    /**
     * Row indices into buttonLabels and buttonParams, so both tables must keep the same row order.
     */
    private static final int disconnectIndex = 0;
    private static final int refreshIndex = 1;
    private static final int clipboardIndex = 2;
    private static final int qualityIndex    = 3;
    private static final int contentIndex  = 4;

    /**
     * Bits for setEnabledFlags. flagQualityAndContent is 0x08|0x10, flagControlButtons is
     * 0x01|0x02|0x04, and flagAll covers all five.
     */
    public static final int flagDisconnect = 0x01;
    public static final int flagRefresh    = 0x02;
    public static final int flagClipboard  = 0x04;
    public static final int flagQuality    = 0x08;
    public static final int flagContent  = 0x10;
    public static final int flagQualityAndContent  = 0x18;
    public static final int flagControlButtons = 0x07;
    public static final int flagAll = 0x1F;

    /**
     * Each row supplies the two label arguments passed to createBackgroundButton. Null means the
     * button has only the first label.
     */
    private static final String[][] buttonLabels = {
        { "Disconnect",    null},
        { "Refresh",       null},
        { "Clipboard",     null},
        { "QualityLow",    "QualityHigh"},
        { "ContentGraphics", "ContentPictures"},
    };

    /**
     * Each row supplies the three int arguments passed to createBackgroundButton, in column order.
     */
    private static final int[][] buttonParams = { 
        { 1, -1, 0 }, 
        { 2, -1, 0 },
        { 5, -1, 64 }, 
        { 18, -1, 64 },
        { 6, 7, 64 },
    };

    private KMyPCApplet applet;

    private ImageButton disconnectButton,
                        clipboardButton,
                        refreshButton,
                        contentButton;
    private Image logoImage;

    private ViewState settings = null;

    private Panel contentPanel = new Panel();
    private Panel buttonRow = new Panel();
    private Panel logoPanel = new Panel();

    private final Image placeholderImage;

    public MainPanel(KMyPCApplet applet, ButtonFactory buttonFactory) {
        this.applet = applet;
    
        // The outer panel has no gaps, while the three inner panels share one FlowLayout with
        // gapWidth spacing.
        FlowLayout frameLayout = new FlowLayout(FlowLayout.LEFT, 0, 0);
        setLayout(frameLayout);

        FlowLayout layout = new FlowLayout(FlowLayout.LEFT, gapWidth, 0);

        contentPanel.setLayout(layout);
        buttonRow.setLayout(layout);
        logoPanel.setLayout(layout);

        // settings must exist before syncContentState, which reads settings.row.
        settings = new ViewState();

        buildButtons(buttonFactory);

        ImageCanvas canvas = null;
        // This order matters: buildButtons creates contentButton and loads logoImage,
        // syncContentState uses contentButton, and layoutPanels builds the LogoPanel from
        // logoImage.
        syncContentState();
        layoutPanels(canvas);    

        placeholderImage = null;
        
        Button debugButton = new Button("Debug Options");
        if (debugFlag) {
            add(debugButton);
        }
    }


    public void resetClipboardButton() {
        // ActionBar calls this when it is hidden, so the toggle no longer reports the window as
        // open.
        clipboardButton.setToggled(false);
    }

    private ImageButton createButton(ButtonFactory buttonFactory, int index) {
        ImageButton button = buttonFactory.createBackgroundButton(buttonLabels[index][0], buttonLabels[index][1], buttonParams[index][0], buttonParams[index][1], buttonParams[index][2]);        
        button.addActionListener(this);
        return button;
    }

    private void buildButtons(ButtonFactory buttonFactory) {
        logoImage = buttonFactory.loadImage("Logo");

        disconnectButton = createButton(buttonFactory, disconnectIndex);
        refreshButton = createButton(buttonFactory, refreshIndex);
        clipboardButton = createButton(buttonFactory,clipboardIndex);
        clipboardButton.setPadding(2, 2, 2, 2);        
        contentButton = createButton(buttonFactory, contentIndex);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == disconnectButton) {
            disconnect();
        } else if (e.getSource() == clipboardButton) {
            toggleLogWindow();
        } else if (e.getSource() == refreshButton) {
            setRefreshRequested();
        } else if (e.getSource() == contentButton) {
            applyContentMode();
        }
    }

    private void layoutPanels(ImageCanvas placeholderImage) {
        // The initial plain logoPanel is replaced by a LogoPanel before anything is added. The add
        // order sets the left-to-right order.
        logoPanel = new LogoPanel(this);
        buttonRow.add(disconnectButton);
        buttonRow.add(clipboardButton);
        buttonRow.add(refreshButton); 
        contentPanel.add(contentButton);
        add(logoPanel);
        add(buttonRow);
        add(contentPanel);
    }

    public void setEnabledFlags(int flags) {
        // Each button follows its own bit. For example, flagControlButtons (0x07) enables
        // disconnect, refresh and clipboard and disables content.
        disconnectButton.setEnabled(0 != (flags & flagDisconnect));
        refreshButton.setEnabled(0 != (flags & flagRefresh));
        clipboardButton.setEnabled(0 != (flags & flagClipboard));
        contentButton.setEnabled(0 != (flags & flagContent));
    }

    private void syncContentState() {
        // Row 1 maps to the toggled state, which is the reverse of the mapping written by
        // applyContentMode.
        boolean isColor = settings.row == 1;
        contentButton.setToggled(isColor);
    }

    private void disconnect() {
        applet.stopSession();
    }

    private void toggleLogWindow() {
        // The ActionBar's visibility follows the clipboard toggle. The applet's actionBar must
        // exist before the first click.
        applet.actionBar.setVisible(clipboardButton.isToggled());
    }

    private void setRefreshRequested() {
        // This only marks the shared ViewState; no request is sent from here.
        settings.ready = true;
    }

    private void applyContentMode() {
        boolean newColor = contentButton.isToggled();
        // A toggled button writes row 1, otherwise row 0, and the column is reset to 0 on every
        // change.
        settings.setRow(newColor ? 1 : 0);
        settings.setColumn(0);
    }

    public ViewState getSettings() {
        return settings;
    }

    public void paint(Graphics g) {
        super.paintComponents(g);
    }

    public Dimension getPreferredSize() {
        // While hidden, the panel keeps its width but asks for zero height, so the parent layout
        // frees that space.
        if (isVisible() == true) {
            return super.getPreferredSize();
        } else {
            return new Dimension(super.getPreferredSize().width, 0);
        }
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * Draws the logo at its natural size in the top-left corner and sizes itself to the image.
     */
    private static class LogoPanel extends Panel {
        private final MediaTracker tracker;
        private final static int logoImageId = 1;

        private final MainPanel mainPanel;

        public LogoPanel(MainPanel mainPanel) {
            this.mainPanel = mainPanel;
            this.tracker = new MediaTracker(this);
            tracker.addImage(mainPanel.logoImage, logoImageId);
            // Passing true starts loading immediately, so the first paint waits less.
            tracker.checkID(logoImageId, true);
        }

        public void paint(Graphics g) {
            super.paint(g);
            try {
                if (!tracker.checkID(logoImageId)) {
                    tracker.waitForID(logoImageId);
                }
                if (!tracker.isErrorID(logoImageId)) {
                    g.drawImage(mainPanel.logoImage, 0, 0, mainPanel.logoImage.getWidth(null), mainPanel.logoImage.getHeight(null), null);
                }
            } catch (InterruptedException e1) {
                Log.printError(e1);
            }
        }

        public Dimension getPreferredSize() {
            try {
                if (!tracker.checkID(logoImageId)) {
                    tracker.waitForID(logoImageId);
                }
                if (!tracker.isErrorID(logoImageId)) {
                    return new Dimension(mainPanel.logoImage.getWidth(null), mainPanel.logoImage.getHeight(null));
                }
            } catch (InterruptedException e1) {
                Log.printError(e1);
            }
            // If the logo fails to load or the wait is interrupted, the panel falls back to 118 by
            // 34.
            return new Dimension(118, 34);
        }
    }
}
