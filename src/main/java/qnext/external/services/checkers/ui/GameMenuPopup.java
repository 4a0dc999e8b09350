/*
 * Builds a skinned popup menu for the checkers view and shows it where the triggering mouse event
 * happened. The first group offers new game, draw and resign commands, each with its own icon.
 * After a separator come 3D board, sound and animation entries whose icons are picked from the
 * check-on and check-off images by the current state. The three commands are disabled whenever the
 * matching icon on the view is disabled, and every item forwards its action to the caller's
 * listener.
 */
package qnext.external.services.checkers.ui;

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

import qnext.external.services.checkers.CheckersView;
import qnext.external.services.checkers.board.CheckersGame;
import qnext.services.api.SkinAPI;

public class GameMenuPopup implements ActionListener {
  public int selection = -1;
  SkinAPI skinApi;
  SkinPopupMenu   popupMenu = null;
  InstanceImage[] icons;
  JPanel panel;
  ApplicationCallback callback;
  protected static final String basePath = "qnext/external/services/checkers";

  public GameMenuPopup(
                    ActionListener     listener, 
                    SkinFrame          parent,
                    int                resolution, 
                    SkinAPI            api,
                    MouseEvent         event,
                    boolean            is3D,
                    CheckersGame       checkersGame,
                    CheckersView      checkersView) {
    skinApi = api;
    new WeakReference<>(icons = new InstanceImage[5]);
    new WeakReference<>(popupMenu = new SkinPopupMenu());
    popupMenu.setOpaque(false);
    popupMenu.setBorderPainted(false);
    skinApi.getSkin().skinMenu.initializePopup( popupMenu );

    // Icon names end in the resolution, so a resolution of 16 looks up
    // "PLCHECKCLNT.NewGameIcon.16". If a lookup yields null, the getIcon calls below throw
    // NullPointerException.
    icons[ 0 ] = (InstanceImage) parent.getSkinContentPane().findComponent( "PLCHECKCLNT.NewGameIcon." + resolution, InstanceImage.class );
    icons[ 1 ] = (InstanceImage) parent.getSkinContentPane().findComponent( "PLCHECKCLNT.DrawIcon." + resolution, InstanceImage.class );
    icons[ 2 ] = (InstanceImage) parent.getSkinContentPane().findComponent( "PLCHECKCLNT.ResignIcon." + resolution, InstanceImage.class );
    icons[ 3 ] = (InstanceImage) parent.getSkinContentPane().findComponent( "PLCHECKCLNT.CheckOnIcon." + resolution, InstanceImage.class );
    icons[ 4 ] = (InstanceImage) parent.getSkinContentPane().findComponent( "PLCHECKCLNT.CheckOffIcon." + resolution, InstanceImage.class );

    InstanceMenuItem newItem = skinApi.getSkin().skinMenu.constructMenuItem("NewGame", skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_START_PLAY"), this, popupMenu, 1 );
    InstanceMenuItem drawItem = skinApi.getSkin().skinMenu.constructMenuItem("ApplyDraw", skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_DECLARE_DRAW"), this, popupMenu, 2 );
    InstanceMenuItem resignItem = skinApi.getSkin().skinMenu.constructMenuItem("Resign", skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_RESIGN"), this, popupMenu, 3 );
    newItem.setIcon(icons[0].getIcon());
    drawItem.setIcon(icons[1].getIcon());
    resignItem.setIcon(icons[2].getIcon());
    skinApi.getSkin().skinMenu.addSeparator(popupMenu);    
    InstanceMenuItem threeDItem = skinApi.getSkin().skinMenu.constructMenuItem("3DBoard", skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_3D_BOARD"), this, popupMenu, 4 );
    InstanceMenuItem soundItem = skinApi.getSkin().skinMenu.constructMenuItem("Sound", skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_SOUND"), this, popupMenu, 5 );
    InstanceMenuItem animationItem = skinApi.getSkin().skinMenu.constructMenuItem("Animation", skinApi.getSkin().findStringTableEntry("IDS_CHECKERS_ANIMATION"), this, popupMenu, 6 );
    if ( is3D )
      threeDItem.setIcon(icons[4].getIcon());
    else
      threeDItem.setIcon(icons[3].getIcon());

    // Sound and animation show the check-on image (index 3) when enabled and the check-off image
    // (index 4) when not.
    if ( checkersGame.soundPlayer.isEnabled() )
      soundItem.setIcon(icons[3].getIcon());
    else
      soundItem.setIcon(icons[4].getIcon());

    if (checkersView.animated)
      animationItem.setIcon(icons[3].getIcon());
    else
      animationItem.setIcon(icons[4].getIcon());

    // Only the three game commands follow the state of the view's icons; the three toggle items
    // are always enabled.
    if ( checkersView.playIcon.isEnabled() == false )
      newItem.setEnabled(false);
    if ( checkersView.drawIcon.isEnabled() == false )
      drawItem.setEnabled(false);
    if ( checkersView.resignIcon.isEnabled() == false )
      resignItem.setEnabled(false);
    // The items were built with this object as a listener too, but its actionPerformed is empty,
    // so the caller's listener does all the handling.
    newItem.addActionListener(listener);
    drawItem.addActionListener(listener);
    resignItem.addActionListener(listener);
    threeDItem.addActionListener(listener);
    soundItem.addActionListener(listener);
    animationItem.addActionListener(listener);
    if(popupMenu != null) {
      // The coordinates come from the mouse event, so they are relative to the component that
      // received the click, which is also the component the menu is shown on.
      popupMenu.show(event.getComponent(), event.getX(), event.getY() );
    }

  }

  public void actionPerformed(ActionEvent e) {
  }

}
