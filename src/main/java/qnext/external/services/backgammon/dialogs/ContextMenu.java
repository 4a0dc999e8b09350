/*
 * Builds a skinned popup menu for the backgammon board and shows it at the mouse position of the
 * triggering event. It looks up six icon images by name, each suffixed with the given index, from
 * the frame's skin content pane. It then creates four game-action items, a separator and two
 * setting toggles (sound, animation). Each action item is enabled or disabled to match the panel's
 * matching toolbar icon, and each toggle shows an on or off icon for its current state. Clicks go
 * to the caller-supplied listener as well as to this object, whose own actionPerformed body is
 * empty.
 */
package qnext.external.services.backgammon.dialogs;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import qnext.external.services.backgammon.BackgammonPanel;
import qnext.external.services.backgammon.board.MatchController;
import qnext.services.api.SkinAPI;

public class ContextMenu implements ActionListener {
   /**
    * Starts at -1; nothing in this class assigns it afterwards.
    */
   public int selectedItem;
   SkinAPI skinApi;
   SkinPopupMenu popupMenu;
   /**
    * Fixed slots: 0 new game, 1 resign, 2 check-on, 3 check-off, 4 double cube, 5 auto roll.
    */
   InstanceImage[] icons;
   JPanel panel;
   ApplicationCallback callback;

   /**
    * The index selects which numbered set of skin icons is used, and the event supplies both the
    * component and the coordinates for showing the popup.
    */
   public ContextMenu(ActionListener component, SkinFrame frame, int index, SkinAPI skinApi, MouseEvent event, MatchController controller, BackgammonPanel backgammonPanel) {
      this.popupMenu = null;
      this.selectedItem = -1;
      this.skinApi = skinApi;
      this.icons = new InstanceImage[6];
      this.popupMenu = new SkinPopupMenu();
      this.popupMenu.setOpaque(false);
      this.popupMenu.setBorderPainted(false);
      // The skin initialises the popup before any item is constructed into it.
      this.skinApi.getSkin().skinMenu.initializePopup(this.popupMenu);
      // findComponent takes a component name and a Class. The Class is resolved by name once
      // through loadClass and cached in the static field, so the later lookups reuse it.
      InstanceImage icon = (InstanceImage)frame.getSkinContentPane().findComponent("PLBACKGAMMONCLNT.NewGameIcon." + index , (class$com$qnext$skin$InstanceImage==null?(class$com$qnext$skin$InstanceImage = loadClass("com.zalrelix.skin.InstanceImage")) : class$com$qnext$skin$InstanceImage));
      this.icons[0] = icon;
      icon = (InstanceImage)frame.getSkinContentPane().findComponent("PLBACKGAMMONCLNT.ResignIcon." + index , (class$com$qnext$skin$InstanceImage==null?(class$com$qnext$skin$InstanceImage=loadClass("com.zalrelix.skin.InstanceImage")):class$com$qnext$skin$InstanceImage));
      this.icons[1] = icon;
      icon = (InstanceImage)frame.getSkinContentPane().findComponent("PLBACKGAMMONCLNT.CheckOnIcon." + index , (class$com$qnext$skin$InstanceImage == null?(class$com$qnext$skin$InstanceImage=loadClass("com.zalrelix.skin.InstanceImage")):class$com$qnext$skin$InstanceImage));
      this.icons[2] = icon;
      icon = (InstanceImage)frame.getSkinContentPane().findComponent("PLBACKGAMMONCLNT.CheckOffIcon." + index , (class$com$qnext$skin$InstanceImage == null?(class$com$qnext$skin$InstanceImage=loadClass("com.zalrelix.skin.InstanceImage")):class$com$qnext$skin$InstanceImage));
      this.icons[3] = icon;
      icon = (InstanceImage)frame.getSkinContentPane().findComponent("PLBACKGAMMONCLNT.DoubleCubeIcon." + index , (class$com$qnext$skin$InstanceImage == null?(class$com$qnext$skin$InstanceImage=loadClass("com.zalrelix.skin.InstanceImage")):class$com$qnext$skin$InstanceImage));
      this.icons[4] = icon;
      icon = (InstanceImage)frame.getSkinContentPane().findComponent("PLBACKGAMMONCLNT.AutoRollIcon." + index , (class$com$qnext$skin$InstanceImage == null?(class$com$qnext$skin$InstanceImage=loadClass("com.zalrelix.skin.InstanceImage")):class$com$qnext$skin$InstanceImage));
      this.icons[5] = icon;
      // Each item gets its label from the skin string table by key, this object as listener, the
      // popup it belongs to, and a distinct number from 1 to 6.
      InstanceMenuItem newGameItem = this.skinApi.getSkin().skinMenu.constructMenuItem("NewGame", this.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_START_PLAY"), this, this.popupMenu, 1);
      InstanceMenuItem resignItem = this.skinApi.getSkin().skinMenu.constructMenuItem("Resign", this.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_RESIGN"), this, this.popupMenu, 2);
      InstanceMenuItem doubleItem = this.skinApi.getSkin().skinMenu.constructMenuItem("Double", this.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_DOUBLE"), this, this.popupMenu, 3);
      InstanceMenuItem autoRollItem = this.skinApi.getSkin().skinMenu.constructMenuItem("AutoRoll", this.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_AUTO_ROLL"), this, this.popupMenu, 4);
      // Just the four action items get fixed icons; slots 2 and 3 are kept for the two toggles
      // below.
      newGameItem.setIcon(icons[0].getIcon());
      resignItem.setIcon(icons[1].getIcon());
      doubleItem.setIcon(icons[4].getIcon());
      autoRollItem.setIcon(icons[5].getIcon());
      // The separator sits between the game actions and the two settings toggles.
      this.skinApi.getSkin().skinMenu.addSeparator(this.popupMenu);
      InstanceMenuItem soundItem = this.skinApi.getSkin().skinMenu.constructMenuItem("Sound", this.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_SOUND"), this, this.popupMenu, 5);
      InstanceMenuItem animationItem = this.skinApi.getSkin().skinMenu.constructMenuItem("Animation", this.skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_ANIMATION"), this, this.popupMenu, 6);
      // A toggle shows icons[2] when its setting is on and icons[3] when it is off; for example,
      // animations off gives the animation item icons[3].
      if(backgammonPanel.animationsOn) 
        animationItem.setIcon(icons[2].getIcon());
      else 
        animationItem.setIcon(icons[3].getIcon());


      if(controller.soundPlayer.isEnabled()) {
        soundItem.setIcon(icons[2].getIcon());
      } else {
        soundItem.setIcon(icons[3].getIcon());
      }

      // Items are disabled here when the matching toolbar icon is disabled and are never
      // re-enabled, so the menu offers the same actions the panel currently allows.
      if(backgammonPanel.newGameIcon.isEnabled() == false) 
        newGameItem.setEnabled(false);
      if(backgammonPanel.resignIcon.isEnabled() == false) 
        resignItem.setEnabled(false);
      if(backgammonPanel.doubleCubeIcon.isEnabled() == false) 
        doubleItem.setEnabled(false);
      if(backgammonPanel.autoRollIcon.isEnabled() == false) 
        autoRollItem.setEnabled(false);
      // Registering the caller's listener lets that component handle every click, including the
      // two toggles.
      newGameItem.addActionListener(component);
      doubleItem.addActionListener(component);
      resignItem.addActionListener(component);
      autoRollItem.addActionListener(component);
      soundItem.addActionListener(component);
      animationItem.addActionListener(component);
      // The coordinates are relative to the clicked component, so the popup opens where the user
      // clicked.
      if(this.popupMenu != null) 
        this.popupMenu.show(event.getComponent(), event.getX(), event.getY());


   }

   public void actionPerformed(ActionEvent event) {
      
   }
    /**
     * Resolves a class by name; a ClassNotFoundException is rethrown as NoClassDefFoundError, an
     * unchecked Error, so the constructor needs no try block.
     */
    static Class loadClass(String className) {
      try {
        return Class.forName(className);
      } catch(ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    } 

    /**
     * Null until the first lookup in the constructor, then holds the resolved Class.
     */
    static Class class$com$qnext$skin$InstanceImage;

  protected static final String basePath = "qnext/external/services/backgammon";}
