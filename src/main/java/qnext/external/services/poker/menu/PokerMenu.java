/*
 * Builds a skinned popup menu of five checkable options and shows it at once where the mouse event
 * happened. Each item's check icon comes from the option values passed in, drawn from the on and
 * off images the skin content pane holds for index i, and each item reports its actions to the
 * listener passed in.
 */
package qnext.external.services.poker.menu;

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

import qnext.external.services.poker.PokerPanel;
import qnext.external.services.poker.com.PokerGameState;
import qnext.services.api.SkinAPI;

public class PokerMenu implements ActionListener {
  SkinAPI skinApi;
  SkinPopupMenu popupMenu = null;
  InstanceImage[] checkIcons;
  JPanel panel;
  ApplicationCallback callback;
  /**
   * Cached Class for InstanceImage, filled on first use through classForName and shared by all
   * instances.
   */
  static Class instanceImageClass;
  public int selectedIndex = -1;

  public PokerMenu(ActionListener actionListener, SkinFrame skinFrame, int i,
      SkinAPI skinProxy, MouseEvent mouseEvent, PokerGameState gamePlayInfo, PokerPanel gameOptions) {
    skinApi = skinProxy;
    new WeakReference(checkIcons = new InstanceImage[2]);
    new WeakReference(popupMenu = new SkinPopupMenu());
    popupMenu.setOpaque(false);
    popupMenu.setBorderPainted(false);
    skinApi.getSkin().skinMenu.initializePopup(popupMenu);
    // Index 0 holds the image found under the CheckOn key and index 1 the one under CheckOff;
    // setCheckIcon relies on that order, and both lookups must succeed before it runs.
    checkIcons[0] = (InstanceImage) skinFrame.getSkinContentPane().findComponent(
        "PLPOKERCLNT.CheckOnIcon." + i,
        instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
    checkIcons[1] = (InstanceImage) skinFrame.getSkinContentPane().findComponent(
        "PLPOKERCLNT.CheckOffIcon." + i,
        instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
    // The last argument numbers the items 1 to 5 in menu order, with a separator between the
    // second and third.
    InstanceMenuItem instancemenuitem = skinApi.getSkin().skinMenu
        .constructMenuItem(
            "AutoBlind",
            skinApi.getSkin().findStringTableEntry("IDS_POKER_AUTO_BLIND"),
            this, popupMenu, 1);
    InstanceMenuItem instancemenuitem1 = skinApi.getSkin().skinMenu
        .constructMenuItem("AutoMuck",
            skinApi.getSkin().findStringTableEntry("IDS_POKER_AUTO_MUCK"),
            this, popupMenu, 2);
    skinApi.getSkin().skinMenu.addSeparator(popupMenu);
    InstanceMenuItem instancemenuitem2 = skinApi.getSkin().skinMenu
        .constructMenuItem("Sound",
            skinApi.getSkin().findStringTableEntry("IDS_POKER_SOUND"),
            this, popupMenu, 3);
    InstanceMenuItem instancemenuitem3 = skinApi.getSkin().skinMenu
        .constructMenuItem(
            "Animation",
            skinApi.getSkin().findStringTableEntry(
                "IDS_POKER_ANIMATION"), this, popupMenu, 4);
    InstanceMenuItem instancemenuitem4 = skinApi.getSkin().skinMenu
        .constructMenuItem("Moves",
            skinApi.getSkin().findStringTableEntry("IDS_POKER_MOVES"),
            this, popupMenu, 5);
    // Each item's check reflects a different option: AutoBlind shows muted, AutoMuck shows hidden,
    // Sound the sound state, Animation showAnimation and Moves showMoves.
    setCheckIcon(instancemenuitem, gameOptions.muted);
    setCheckIcon(instancemenuitem1, gameOptions.hidden);
    setCheckIcon(instancemenuitem2, gamePlayInfo.sounds.isEnabled());
    setCheckIcon(instancemenuitem3, gameOptions.showAnimation);
    setCheckIcon(instancemenuitem4, gameOptions.showMoves);
    instancemenuitem.addActionListener(actionListener);
    instancemenuitem1.addActionListener(actionListener);
    instancemenuitem2.addActionListener(actionListener);
    instancemenuitem3.addActionListener(actionListener);
    instancemenuitem4.addActionListener(actionListener);
    if (popupMenu != null) {
      // The menu opens at the event's point, in the coordinates of the component that received the
      // event.
      popupMenu.show(mouseEvent.getComponent(), mouseEvent.getX(),
          mouseEvent.getY());
    }
  }

  public void setCheckIcon(InstanceMenuItem instancemenuitem, boolean flag) {
    if (flag) {
      instancemenuitem.setIcon(checkIcons[0].getIcon());
    } else {
      instancemenuitem.setIcon(checkIcons[1].getIcon());
    }
  }

  public void actionPerformed(ActionEvent actionevent) {
  }

  static Class classForName(String s) {
    // A missing class is turned into NoClassDefFoundError, which is unchecked, so callers need no
    // checked-exception handling.
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }
}
