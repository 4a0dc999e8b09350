package qnext.services.emoticon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Emoticons in text panes. Each emoticon is one '#' character in the document, drawn as an icon
 * through the pane style "Emoticon." followed by the emoticon text, such as "Emoticon.:-)"; a
 * reader of the document gets the text back from the style name.
 */
public class EmoticonManager
{
    public static final String STYLE_PREFIX = "Emoticon.";

    /**
     * Longer texts come before their prefixes, so ":-))" is not read as ":-)" and ")".
     */
    static final String[] EMOTICONS = {
        ":-)", ":)", ":-(", ":(", ";-)", ";)", ":-D", ":D", ":-P", ":P", ":-O", ":O", ":-|", ":'(", ":-*", "8-)"
    };

    /**
     * Adds one icon style per emoticon to the pane, so the pane can show them.
     */
    public void initializePaneStyles(JTextPane pane)
    {
        for (int i = 0; i < EMOTICONS.length; i++)
        {
            Style style = pane.addStyle(STYLE_PREFIX + EMOTICONS[i], null);
            StyleConstants.setIcon(style, getIcon(EMOTICONS[i]));
        }
    }

    /**
     * Replaces each emoticon text from offset start to the end of the pane's document by its
     * icon. Panes without the emoticon styles are left as they are.
     */
    public void convertTextToEmoticons(JTextPane pane, int start)
    {
        StyledDocument document = pane.getStyledDocument();
        if (pane.getStyle(STYLE_PREFIX + EMOTICONS[0]) == null || start >= document.getLength())
            return;
        try
        {
            String text = document.getText(start, document.getLength() - start);
            List found = new ArrayList();
            for (int offset = 0; offset < text.length(); offset++)
            {
                String emoticon = findEmoticon(text, offset);
                if (emoticon != null)
                {
                    found.add(new Object[] {Integer.valueOf(start + offset), emoticon});
                    offset += emoticon.length() - 1;
                }
            }
            // From the end backwards, so the offsets still to replace do not move.
            for (int i = found.size() - 1; i >= 0; i--)
            {
                Object[] match = (Object[]) found.get(i);
                int offset = ((Integer) match[0]).intValue();
                String emoticon = (String) match[1];
                document.remove(offset, emoticon.length());
                document.insertString(offset, "#", pane.getStyle(STYLE_PREFIX + emoticon));
            }
        }
        catch (BadLocationException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @return The emoticon whose text starts at offset, or null.
     */
    static String findEmoticon(String text, int offset)
    {
        for (int i = 0; i < EMOTICONS.length; i++)
        {
            if (text.startsWith(EMOTICONS[i], offset))
                return EMOTICONS[i];
        }
        return null;
    }

    /**
     * A plain placeholder image: the emoticon text on a yellow disc.
     */
    static Icon getIcon(final String emoticon)
    {
        return new Icon()
        {
            public int getIconWidth()
            {
                return 18;
            }

            public int getIconHeight()
            {
                return 16;
            }

            public void paintIcon(Component c, Graphics g, int x, int y)
            {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(Color.yellow);
                g2.fillOval(x + 1, y, 16, 16);
                g2.setColor(Color.darkGray);
                g2.drawOval(x + 1, y, 15, 15);
                g2.setFont(new Font("SansSerif", Font.BOLD, 8));
                int width = g2.getFontMetrics().stringWidth(emoticon);
                g2.drawString(emoticon, x + 9 - width / 2, y + 11);
                g2.dispose();
            }
        };
    }
}
