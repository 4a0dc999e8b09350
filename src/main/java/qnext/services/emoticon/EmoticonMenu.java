package qnext.services.emoticon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * A popup of the emoticons; the one picked goes into the pane at its caret.
 */
public class EmoticonMenu
{
    public void display(final JTextPane pane, MouseEvent event)
    {
        JPopupMenu menu = new JPopupMenu();
        for (int i = 0; i < EmoticonManager.EMOTICONS.length; i++)
        {
            final String emoticon = EmoticonManager.EMOTICONS[i];
            JMenuItem item = new JMenuItem(emoticon, EmoticonManager.getIcon(emoticon));
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    insert(pane, emoticon);
                }
            });
            menu.add(item);
        }
        menu.show(event.getComponent(), event.getX(), event.getY());
    }

    /**
     * Puts the emoticon's icon at the caret, or its text where the pane has no emoticon styles.
     * Nothing is put in a full EmoticonDocument.
     */
    void insert(JTextPane pane, String emoticon)
    {
        Document document = pane.getDocument();
        if (document instanceof EmoticonDocument && !((EmoticonDocument) document).documentHasRoom(emoticon.length()))
            return;
        try
        {
            if (pane.getStyle(EmoticonManager.STYLE_PREFIX + emoticon) != null)
                document.insertString(pane.getCaretPosition(), "#", pane.getStyle(EmoticonManager.STYLE_PREFIX + emoticon));
            else
                document.insertString(pane.getCaretPosition(), emoticon, null);
        }
        catch (BadLocationException e)
        {
            e.printStackTrace();
        }
        pane.requestFocus();
    }
}
