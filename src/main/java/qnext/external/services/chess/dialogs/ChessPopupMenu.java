/*
 * Builds and immediately shows a skinned popup menu for the chess window at the mouse position of
 * the event passed in. It has three game actions (new game, draw, resign) and, after a separator,
 * three on/off items for 3D board, sound and animation. Their icons come from images already on
 * the frame's skin content pane. Enabled state and icons are read from the game and controller
 * once, at construction, so the menu reflects the state at the moment it opens. Every item
 * forwards its action to the listener given to the constructor.
 */
package qnext.external.services.chess.dialogs;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;

import javax.swing.JPanel;

import qnext.external.services.chess.ChessGame;
import qnext.external.services.chess.render.GameController;
import qnext.services.api.SkinAPI;

/**
 * This class creates the popup menu for the chess game
 */
public class ChessPopupMenu implements ActionListener {

    public int selectedItem = -1;
    SkinAPI skinApi;
    SkinPopupMenu popupMenu = null;
    InstanceImage[] menuIcons;
    JPanel panel;
    ApplicationCallback callback;
    protected static final String resourcePath = "qnext/external/services/chess";

    public ChessPopupMenu(final ActionListener listener, final SkinFrame frame, final int skinLevel ,final SkinAPI skinApi,final MouseEvent evt, final boolean is3D, final GameController controller, final ChessGame game) {
        this.skinApi = skinApi;
        // Slots hold the new game, draw and resign icons in that order, then the check-on and
        // check-off icons used by the toggle items.
        menuIcons = new InstanceImage[5];
        popupMenu = new SkinPopupMenu();
        WeakReference refIcons = new WeakReference(menuIcons);
        WeakReference refPopup = new WeakReference(popupMenu);
        popupMenu.setOpaque(false);
        popupMenu.setBorderPainted(false);
        // The skin menu initializes the popup before any item is added to it.
        this.skinApi.getSkin().skinMenu.initializePopup(popupMenu);

        // Icon names end with the skin level, so a skinLevel of 2 looks up
        // PLCHESSCLNT.NewGameIcon.2.
        menuIcons[0] = (InstanceImage)(frame.getSkinContentPane().findComponent("PLCHESSCLNT.NewGameIcon." + skinLevel, InstanceImage.class));
        menuIcons[1] = (InstanceImage)(frame.getSkinContentPane().findComponent("PLCHESSCLNT.DrawIcon." + skinLevel, InstanceImage.class));
        menuIcons[2] = (InstanceImage)(frame.getSkinContentPane().findComponent("PLCHESSCLNT.ResignIcon." + skinLevel, InstanceImage.class));
        menuIcons[3] = (InstanceImage)(frame.getSkinContentPane().findComponent("PLCHESSCLNT.CheckOnIcon." + skinLevel, InstanceImage.class));
        menuIcons[4] = (InstanceImage)(frame.getSkinContentPane().findComponent("PLCHESSCLNT.CheckOffIcon." + skinLevel, InstanceImage.class));

        // Item text comes from the skin's string table through these keys.
        InstanceMenuItem mnuNewGame = this.skinApi.getSkin().skinMenu.constructMenuItem("NewGame",this.skinApi.getSkin().findStringTableEntry("IDS_CHESS_START_PLAY"),this,popupMenu,1);
        InstanceMenuItem mnuDraw = this.skinApi.getSkin().skinMenu.constructMenuItem("ApplyDraw",this.skinApi.getSkin().findStringTableEntry("IDS_CHESS_DECLARE_DRAW"),this,popupMenu,2);
        InstanceMenuItem mnuResign = this.skinApi.getSkin().skinMenu.constructMenuItem("Resign",this.skinApi.getSkin().findStringTableEntry("IDS_CHESS_RESIGN"),this,popupMenu, 3);

        mnuNewGame.setIcon(menuIcons[0].getIcon());
        mnuDraw.setIcon(menuIcons[1].getIcon());
        mnuResign.setIcon(menuIcons[2].getIcon());

        this.skinApi.getSkin().skinMenu.addSeparator(popupMenu);

        InstanceMenuItem mnuState3DBoard = this.skinApi.getSkin().skinMenu.constructMenuItem("3DBoard",this.skinApi.getSkin().findStringTableEntry("IDS_CHESS_3D_BOARD") ,this, popupMenu, 4);
        InstanceMenuItem mnuStateSound = this.skinApi.getSkin().skinMenu.constructMenuItem("Sound",this.skinApi.getSkin().findStringTableEntry("IDS_CHESS_SOUND"),this,popupMenu, 5);
        InstanceMenuItem mnuStateAnim = this.skinApi.getSkin().skinMenu.constructMenuItem("Animation",this.skinApi.getSkin().findStringTableEntry("IDS_CHESS_ANIMATION"),this,popupMenu, 6);

        // The 3D item shows the check-off icon when is3D is true and check-on otherwise. The sound
        // and animation items show check-on when their feature is enabled.
        if(is3D) {
                mnuState3DBoard.setIcon(menuIcons[4].getIcon());
        }
        else {
                mnuState3DBoard.setIcon(menuIcons[3].getIcon());
        }

        if(controller.soundPlayer.isEnabled()) {
                mnuStateSound.setIcon(menuIcons[3].getIcon());
        }
        else {
                mnuStateSound.setIcon(menuIcons[4].getIcon());
        }

        if(game.showAnimations) {
                mnuStateAnim.setIcon(menuIcons[3].getIcon());
        }
        else {
                mnuStateAnim.setIcon(menuIcons[4].getIcon());
        }

        // Each game action is disabled when the matching label on the game window is disabled, so
        // the menu offers only the actions that the window offers.
        if(!game.newGameLabel.isEnabled()) {
                mnuNewGame.setEnabled(false);
        }
        if(!game.drawnLabel.isEnabled()) {
                mnuDraw.setEnabled(false);
        }
        if(!game.exitLabel.isEnabled()) {
                mnuResign.setEnabled(false);
        }

        // Items also receive this menu as a listener through constructMenuItem, but its handler is
        // empty, so the caller's listener handles every choice.
        mnuNewGame.addActionListener(listener);
        mnuDraw.addActionListener(listener);
        mnuResign.addActionListener(listener);
        mnuState3DBoard.addActionListener(listener);
        mnuStateSound.addActionListener(listener);
        mnuStateAnim.addActionListener(listener);

        if (popupMenu != null) {
            // The menu opens at the click point, in the coordinates of the component that received
            // the mouse event.
            popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
        }

    }

    public void actionPerformed(final ActionEvent evt) {
    }
}
