/*
 * Handles mouse input on a message text pane where foreground colour marks links and spelling
 * errors. Mouse movement sets the cursor from the colour under it. Clicks and popup triggers go
 * through handleLinkAction, which finds the same-coloured run around the offset and then opens a
 * link, starts a zone connection, shows the send pane's context menu or builds a spelling popup. A
 * chosen popup item comes back through actionPerformed, which either adds the word to the user
 * dictionary or replaces it in the send pane.
 */
package qnext.peernode.message;

import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.spellchecker.WordMatchData;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.SortedSet;

import javax.swing.JComponent;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import qnext.client.url.QNURL;

public class MessageTextMouseHandler implements MouseMotionListener, MouseListener, ActionListener {
  private InstanceTextPane textPane = null;
  private InstantMessageWindow messageNode;
  /**
   * Set by getLinkTextAt and read straight after by handleLinkAction: true when the run has the
   * "url" style colour, false when it was taken to be the "error" colour.
   */
  private boolean linkClicked = false;
  /**
   * First offset of the run last found by getLinkTextAt; used as the word's position in the send
   * pane when building spelling menu entries.
   */
  private int linkStart = 0;
  private static final String NODE_KEY = "node";
  private static final int MAX_SUGGESTIONS = 10;
  /**
   * Menu id that adds the word to the dictionary; the disabled header uses id 0, and suggestions
   * take ids 2 upward, so any id other than this one means "replace".
   */
  private static final int ADD_WORD_ID = 1;

  protected MessageTextMouseHandler(InstantMessageWindow messageNode, InstanceTextPane textPane) {
    this.messageNode = messageNode;
    this.textPane = textPane;
  }

  // Returns the run of text around the offset that shares the link or error colour.
  private String getLinkTextAt(int offset) {
    Color runColor = StyleConstants.getForeground(this.messageNode.getHistoryPane().getStyle("url"));
    Color errorColor = StyleConstants.getForeground(this.messageNode.getHistoryPane().getStyle("error"));
    // Only called after updateCursorAt reported a link or error character, so a character that is
    // not link-coloured is treated as part of an error run.
    this.linkClicked = StyleConstants.getForeground(this.textPane.getStyledDocument().getCharacterElement(offset).getAttributes()).equals(runColor);
    if (!this.linkClicked) {
      runColor = errorColor;
    }

    int start = offset;
    int end = offset;
    // Walks back while the previous character has the same colour; stops at 0.
    while (start > 0 && StyleConstants.getForeground(this.textPane.getStyledDocument().getCharacterElement(start - 1).getAttributes()).equals(runColor)) {
      start--;
    }
    // Walks forward but stops at length - 1, so end stays a valid character index. Example: a run
    // at offsets 4..8 clicked at 6 gives start 4, end 8, and getText(4, 5).
    while (end < this.textPane.getDocument().getLength() - 1 && StyleConstants.getForeground(this.textPane.getStyledDocument().getCharacterElement(end + 1).getAttributes()).equals(runColor)) {
      end++;
    }

    this.linkStart = start;
    try {
      return this.textPane.getStyledDocument().getText(start, end - start + 1);
    } catch (Exception e) {
    }
    return "";
  }

  // Sets the cursor for the position and returns its offset if it lies on a link or error run, else -1.
  private int updateCursorAt(Point point) {
    Color linkColor = StyleConstants.getForeground(this.messageNode.getHistoryPane().getStyle("url"));
    Color errorColor = StyleConstants.getForeground(this.messageNode.getHistoryPane().getStyle("error"));
    try {
      // viewToModel gives a negative value when the point maps to no position, which means "no
      // link".
      int offset = this.textPane.viewToModel(point);
      if (offset < 0) {
        return -1;
      }
      AttributeSet attributes = this.textPane.getStyledDocument().getCharacterElement(offset).getAttributes();
      // The link colour is checked first, so if both styles used the same colour the character
      // would count as a link.
      if (StyleConstants.getForeground(attributes).equals(linkColor)) {
        // Hand cursor (12) for links, default cursor (0) for errors, text cursor (2) for anything
        // else.
        this.textPane.setCursor(Cursor.getPredefinedCursor(12));
        return offset;
      }if (StyleConstants.getForeground(attributes).equals(errorColor)) {
        this.textPane.setCursor(Cursor.getPredefinedCursor(0));
        return offset;
      } else {
      this.textPane.setCursor(Cursor.getPredefinedCursor(2));
	  return -1;
      }
    } catch (Exception e) {
    }
    return -1;
  }

  public void mouseMoved(MouseEvent event) {
    updateCursorAt(event.getPoint());
  }

  public void actionPerformed(ActionEvent event) {
    InstanceMenuItem menuItem = (InstanceMenuItem)event.getSource();
    // The menu item's id comes from the skin's menu registry, not from the event.
    int menuItemId = this.messageNode.getPeerMenuAPI().skin.getSkin().skinMenu.getMenuItemID(menuItem);
    Object property = menuItem.getClientProperty("node");
    // The disabled header item has no "node" property, so only the add and suggestion items reach
    // the switch.
    if ((property instanceof MessageHeader)) {
      MessageHeader header = (MessageHeader)property;
      switch (menuItemId) {
      case ADD_WORD_ID:
        this.messageNode.getPeerMenuAPI().getUserDictionary().add(header.name);
        this.messageNode.clearStyleState();
        break;
        default:
          // Selects the span that starts at header.type with the length of header.name and
          // replaces it with header.value; coalescing is on only while that replacement runs.
          this.messageNode.getSendPane().getUndoListener().setCoalesce(true);
          this.messageNode.getSendPane().select(header.type, header.type + header.name.length());
          this.messageNode.getSendPane().replaceSelection(header.value);
          this.messageNode.getSendPane().getUndoListener().setCoalesce(false);
      }
    }
  }

  private InstanceMenuItem createSpellMenuItem(JComponent parent, String key, int id) {
    return this.messageNode.getPeerMenuAPI().skin.getSkin().skinMenu.constructMenuItem(key, "???", this, parent, id);
  }

  private void showSpellMenu(int offset, String word, MouseEvent event) {
    SortedSet suggestionSet = this.messageNode.getPeerMenuAPI().getSpellChecker().getSpellingSuggestions(word);
    // A null result from the spell checker shows no popup at all, while an empty set still shows a
    // "no suggestions" header.
    if (suggestionSet == null) {
      return;
    }
    boolean hasSuggestions = suggestionSet.size() > 0;
    Object[] suggestions = (Object[])null;
    WordMatchData[] headerData = new WordMatchData[1];
    WordMatchData headerEntry = new WordMatchData();
    if (!hasSuggestions) {
      headerEntry.word = this.messageNode.getPeerMenuAPI().skin.getSkin().findStringTableEntry("immenu.NoSuggest");
      suggestions = new Object[0];
    } else {
      headerEntry.word = Toolbox.replaceAll(this.messageNode.getPeerMenuAPI().skin.getSkin().findStringTableEntry("immenu.Replace"), "%1", word);
      // The set is sorted, so when there are more than ten suggestions the first ten in sort order
      // are kept.
      suggestions = suggestionSet.toArray();
      if (suggestions.length > 10) {
        Object[] limited = new Object[10];
        System.arraycopy(suggestions, 0, limited, 0, 10);
        suggestions = limited;
      }
    }
    headerData[0] = headerEntry;

    SkinPopupMenu popupMenu = new SkinPopupMenu();
    this.messageNode.getPeerMenuAPI().skin.getSkin().skinMenu.initializePopup(popupMenu);
    // The first item is a disabled header showing either the "no suggestions" text or the
    // "replace" text with %1 set to the word.
    InstanceMenuItem menuItem = createSpellMenuItem(popupMenu, "Menu.IM.Spell.Word", 0);
    menuItem.setText(headerData[0].word);
    menuItem.setEnabled(false);
    menuItem = createSpellMenuItem(popupMenu, "Menu.IM.Spell.Add", ADD_WORD_ID);
    // The add item carries an empty replacement; actionPerformed only uses its name.
    menuItem.putClientProperty("node", new MessageHeader(offset, word, ""));
    if (suggestions.length > 0) {
      this.messageNode.getPeerMenuAPI().skin.getSkin().skinMenu.addSeparator(popupMenu);
    }
    for (int i = 0; i < suggestions.length; i++) {
      // Suggestion i gets id ADD_WORD_ID + i + 1, so the first is 2 and the tenth is 11, never
      // colliding with the add item.
      menuItem = createSpellMenuItem(popupMenu, "Menu.IM.Spell.Word.Suggest", ADD_WORD_ID + i + 1);
      headerEntry.word = Toolbox.replaceAll(this.messageNode.getPeerMenuAPI().skin.getSkin().findStringTableEntry("immenu.Replace"), "%1", word);
      // The skin template's %1 becomes the suggestion's index and %2 its word; elements are cast
      // to WordMatchData, so the spell checker's set must hold that type.
      menuItem.setText(Toolbox.replaceAll(Toolbox.replaceAll(menuItem.getText(), "%1", Integer.toString(i)), "%2", ((WordMatchData)suggestions[i]).word));
      menuItem.putClientProperty("node", new MessageHeader(offset, word, ((WordMatchData)suggestions[i]).word));
    }
    popupMenu.show(event.getComponent(), event.getX(), event.getY());
  }

  /**
   * Runs only on a primary click or a popup trigger; mousePressed and mouseReleased both call in
   * because the platform decides which of them is the popup trigger.
   */
  public void handleLinkAction(MouseEvent event, boolean primaryClick) {
    try {
      if ((primaryClick) || (event.isPopupTrigger()))
      {
        int offset = updateCursorAt(event.getPoint());
        if (offset < 0) {
          // Off a link or error run, a primary click does nothing, and a popup trigger opens the
          // context menu only in the send pane.
          if ((primaryClick) || (this.textPane != this.messageNode.getSendPane())) {
            return;
          }
          this.messageNode.getSendPane().getContextListener().triggerPopup(event);
          return;
        }

        String text = getLinkTextAt(offset);
        if (this.linkClicked)
        {
          if (primaryClick) {
            if (text.toLowerCase().startsWith("qn://")) {
              this.messageNode.getPeerMenuAPI().showZoneWindow(true);
              this.messageNode.getPeerMenuAPI().connectToZone(QNURL.paramDecode(text));
            } else {
              this.messageNode.getPeerMenuAPI().activateBrowser(text);
            }
          }
          else if (this.textPane == this.messageNode.getSendPane()) {
            this.messageNode.getSendPane().getContextListener().triggerPopup(event);
          }
        }
        else if (!primaryClick) {
          showSpellMenu(this.linkStart, text, event);
        } return;
      }
    }catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void mouseClicked(MouseEvent event) {
    // A plain left click without meta, alt, ctrl or shift opens links.
    if ((event.getButton() == 1) && ((event.getModifiersEx() & (0x100 | 0x200 | 0x80 | 0x40)) == 0)) {
      handleLinkAction(event, true);
    } else {
      // Modified or non-left clicks pass false, so they act only if the event is a popup trigger.
      handleLinkAction(event, false);
    }
  }

  public void mousePressed(MouseEvent event) {
    handleLinkAction(event, false);
  }
  public void mouseReleased(MouseEvent event) {
    handleLinkAction(event, false);
  }
  public void mouseEntered(MouseEvent event) {
  }
  public void mouseExited(MouseEvent event) {
  }
  /**
   * Dragging leaves the cursor as it was at the last move.
   */
  public void mouseDragged(MouseEvent event) {
  }
}
