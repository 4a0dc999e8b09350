/*
 * Shows a modal dialog with the message split into one centred label per line, and an OK button
 * beneath that disposes the dialog. The constructor sets a 350x160 size, then layoutButton lays
 * out the lines through layoutLines and puts the button in the next grid row. layoutLines also
 * resets the width to the widest line plus 50 pixels. showDialog creates a temporary parent frame
 * when none is given and disposes it once the modal show returns.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.gui;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import qnext.external.services.qnextmypc.wwwroot.applet.data.ResourceIds;
import qnext.external.services.qnextmypc.wwwroot.applet.data.AppStyle;

/** A generic message dialog to display status or error to user. */
public class MessageDialog extends Dialog {

    public MessageDialog(Frame parent, String title, String msg) {
        // The third argument makes the dialog modal, so show() in showDialog blocks until the
        // dialog is disposed.
        super(parent, title, true);
        setSize(350,160);
        Color buttonColor = new Color(222, 222, 222);
        // Set before layout, since layoutLines measures line widths with this same font.
        setFont(AppStyle.LARGE_FONT);
        setResizable(false);

        Button button = new Button("     OK     ");
        setBackground(buttonColor);
        button.setBackground(buttonColor);
        layoutButton(button, msg);
        
        // Close the dialog when OK is pressed
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
    }

    /** Display an error message to the user. */
    public final static void showDialog(Frame parent, String message) {
        Frame owner = null;
        // Without a parent, a new Frame serves as owner and is disposed after the dialog closes.
        if (null == parent) {
            parent = owner = new Frame();
        }
        new MessageDialog(
                parent,
                ResourceIds.getString(0),
                message).show();
        if (null != owner) {
            owner.dispose();
        }
    }

    void layoutButton(Button b, String msg) {
        GridBagLayout g = new GridBagLayout();
        setLayout(g);
        GridBagConstraints c = new GridBagConstraints();
        // layoutLines returns the row after the last text line, which becomes the button's row.
        c.gridy = layoutLines(g, msg, GridBagConstraints.CENTER);
        c.fill = 10;
        c.weightx = 1;
        c.anchor = GridBagConstraints.SOUTH;
        add(b, c);
    }

    int layoutLines(GridBagLayout g, String text, int alignment) {
        int maxLength = 0;
        // StringTokenizer skips empty tokens, so blank lines in the message produce no label.
        StringTokenizer tk = new StringTokenizer(text, "\n");
        setLayout(g);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = alignment;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0, 0, 0, 0);
        c.ipadx = 0;
        c.ipady = 0;
        c.weightx = 0;
        c.weighty = 0;

        FontMetrics fm = getFontMetrics(AppStyle.LARGE_FONT);
        
        // Convert from message box to label layout
        while (tk.hasMoreTokens()) {
            Label l = new Label(tk.nextToken());
            maxLength = Math.max(fm.stringWidth(l.getText()), maxLength);
            add(l, c);
            c.gridy++;
        }
        // Example: a widest line of 200 pixels makes the dialog 250 wide; the height stays as set
        // before.
        setSize(maxLength + 50, getSize().height);
        // Returns the value from before the post-increment, which is the number of lines: two
        // lines fill rows 0 and 1 and 2 is returned, while an empty message returns 0.
        return c.gridy++;
    }
}
