/*
 * Edits a VideoPeerInfo in place inside a JList, using a ContactPanel whose name field holds the
 * editable text. Editing ends when the field fires its action (Enter) or loses focus, and
 * getCellEditorValue then builds the result from the field. getListCellEditorComponent must run
 * before any value is read, since it sets the item the result is built from.
 */
package qnext.peernode.video;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JList;
import javax.swing.JTextField;

import qnext.external.services.common.gui.list.ListItemEditor;
import qnext.services.api.PeerMenuAPI;

class ListCellEditor extends AbstractCellEditor implements ListItemEditor, ActionListener {

    private VideoPeerInfo item;
    private ContactPanel editorField;

    ListCellEditor(PeerMenuAPI peerMenu,JList list) {
        editorField = new ContactPanel(peerMenu,true);
        JTextField searchTextField = editorField.getNameField();

        // Links focus to the list only when the field has no next focusable component yet.
        if (searchTextField.getNextFocusableComponent() == null) {
            // If the list wasn't part of a focus cycle
            searchTextField.setNextFocusableComponent(list);
        }

        searchTextField.addActionListener(this);
        editorField.getNameField().addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }
            // Losing focus commits the edit the same way Enter does.
            public void focusLost(FocusEvent e) {
                stopCellEditing();
            }

        });
    }

    public Object getCellEditorValue() {
        return buildItemFromEditor();
    }
    /**
     * A mouse event needs a double click; keyboard and other events start editing at once.
     */
    @Override
    public boolean isCellEditable(EventObject anEvent) {
        if (anEvent instanceof MouseEvent) {
            return ((MouseEvent)anEvent).getClickCount() >= 2;
        }
        return true;
    }
    /**
     * The trimmed text becomes the fourth constructor argument of a new VideoPeerInfo, so "  abc "
     * gives "abc"; empty or blank text returns the original item unchanged.
     */
    private VideoPeerInfo buildItemFromEditor() {
        String value = editorField.getNameField().getText();
        VideoPeerInfo nfo = item;
        if (null!=value) {
            value=value.trim();
            if (value.length()>0) {
                // Something to edit
                nfo = new VideoPeerInfo(
                    item.peerId,
                    item.displayName,
                    item.statusText,
                    value,
                    item.icon
                );
            }
        }
        return nfo;
    }

    public void actionPerformed(ActionEvent e) {
        stopCellEditing();
    }

    public Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int index) {
        item=(VideoPeerInfo)value;
        editorField.update(item,isSelected);
        return editorField;
    }

    /**
     * Focusing the field and selecting its text lets typing replace it; always reports that
     * editing started.
     */
    public boolean startEditing(EventObject anEvent) {
        if (editorField!=null) {
            JTextField textField = editorField.getNameField();
            textField.requestFocusInWindow();
            textField.selectAll();
        }
        return true;
    }

}
