/*
 * Row of tool icons under a contact in the tree that tracks which tool the mouse is over and which
 * enabled tool is selected. The tree UI calls updateHover with the node, a point in this panel's
 * coordinates and an array of enabled flags indexed by the TOOL_ constants. That call sets the
 * hover label used by getToolTipText and the selected label used by toolAt and updateIcons. Each
 * change of selection fires nodeChanged on the tree model so the row repaints, and updateIcons
 * then picks the highlighted, normal or disabled icon for each tool. The tooltips stay empty
 * strings until loadTooltips is called.
 */
package qnext.gui.contacts;

import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.Skin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public class ContactToolsPanel extends JPanel {

    private static final boolean debugEnabled = false;

    /**
     * Tool identifiers. TOOL_MESSAGE to TOOL_MYZONE also serve as indexes into the toolsEnabled
     * arrays, and toolAt returns TOOL_NONE when no tool applies.
     */
    protected static final int TOOL_NONE = -1;
    protected static final int TOOL_MESSAGE = 0;
    protected static final int TOOL_FILE = 1;
    protected static final int TOOL_AUDIO = 2;
    protected static final int TOOL_VIDEO = 3;
    protected static final int TOOL_MYZONE = 4;

    /**
     * The normal, disabled and highlighted images for each tool, looked up by skin key in the
     * constructor.
     */
    private ImageIcon messageIcon = null;
    private ImageIcon audioIcon = null;
    private ImageIcon videoIcon = null;
    private ImageIcon fileIcon = null;
    private ImageIcon myZoneIcon = null;

    private ImageIcon messageDisabledIcon = null;
    private ImageIcon audioDisabledIcon = null;
    private ImageIcon videoDisabledIcon = null;
    private ImageIcon fileDisabledIcon = null;
    private ImageIcon myZoneDisabledIcon = null;

    private ImageIcon messageHiliteIcon = null;
    private ImageIcon audioHiliteIcon = null;
    private ImageIcon videoHiliteIcon = null;
    private ImageIcon fileHiliteIcon = null;
    private ImageIcon myZoneHiliteIcon = null;

    private JLabel messageLabel = new JLabel();
    private JLabel fileLabel = new JLabel();
    private JLabel audioLabel = new JLabel();
    private JLabel videoLabel = new JLabel();
    private JLabel myZoneLabel = new JLabel();

    /**
     * Scratch rectangle handed to every computeBounds call in updateHover and reused instead of
     * allocating one per test.
     */
    private Rectangle bounds = new Rectangle();

    /**
     * selectedComponent is only ever an enabled tool label or null, while hoverComponent is
     * whatever label is under the pointer, enabled or not.
     */
    private JComponent selectedComponent = null;
    private JComponent hoverComponent = null;
    /**
     * The node that selectedComponent was chosen for, kept so that deselect can repaint it.
     */
    private DefaultMutableTreeNode selectedNode = null;

    private ContactTreeUI parent;

    /**
     * Empty until loadTooltips replaces them with strings from the skin.
     */
    private String imTooltip = "";
    private String ftTooltip = "";
    private String audioTooltip = "";
    private String videoTooltip = "";
    private String myZoneTooltip = "";

    public ContactToolsPanel(ContactTreeUI parent) {
        super();
        this.parent = parent;

        messageIcon = Skin.findImage("Image.Friends.Contact.Tool.Message");
        audioIcon = Skin.findImage("Image.Friends.Contact.Tool.Audio");
        videoIcon = Skin.findImage("Image.Friends.Contact.Tool.Video");
        fileIcon = Skin.findImage("Image.Friends.Contact.Tool.File");
        myZoneIcon = Skin.findImage("Image.Friends.Contact.Tool.MyZone");

        messageDisabledIcon = Skin.findImage("Image.Friends.Contact.Tool.Message.Disabled");
        audioDisabledIcon = Skin.findImage("Image.Friends.Contact.Tool.Audio.Disabled");
        videoDisabledIcon = Skin.findImage("Image.Friends.Contact.Tool.Video.Disabled");
        fileDisabledIcon = Skin.findImage("Image.Friends.Contact.Tool.File.Disabled");
        myZoneDisabledIcon = Skin.findImage("Image.Friends.Contact.Tool.MyZone.Disabled");

        messageHiliteIcon = Skin.findImage("Image.Friends.Contact.Tool.Message.Hilite");
        audioHiliteIcon = Skin.findImage("Image.Friends.Contact.Tool.Audio.Hilite");
        videoHiliteIcon = Skin.findImage("Image.Friends.Contact.Tool.Video.Hilite");
        fileHiliteIcon = Skin.findImage("Image.Friends.Contact.Tool.File.Hilite");
        myZoneHiliteIcon = Skin.findImage("Image.Friends.Contact.Tool.MyZone.Hilite");

        ImageIcon emptyIcon = Skin.findImage("Protocol.State.Empty");

        setLayout(new BorderLayout());
        setOpaque(false);

        JPanel divider = new JPanel();
        divider.setOpaque(false);
        divider.setPreferredSize(new Dimension(1, 3));

        // The width emptyIcon + 2 - 2 equals the empty icon's width. For a 16-pixel icon the tools
        // start at x 16, two pixels to the left of ContactInfoPanel's columns, which are indented
        // by the width plus 2.
        JPanel phantomIcon = new JPanel();

        phantomIcon.setOpaque(false);
        phantomIcon.setPreferredSize
                (new Dimension(emptyIcon.getIconWidth() + 2 - 2, 1));

        JPanel selectionArea = new JPanel();
        selectionArea.setOpaque(false);
        // Zero gaps in the FlowLayout pack the icons edge to edge, in the order message, file,
        // audio, video.
        selectionArea.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        selectionArea.add(messageLabel);
        selectionArea.add(fileLabel);
        selectionArea.add(audioLabel);
        selectionArea.add(videoLabel);

        this.add(divider, BorderLayout.NORTH);
        this.add(phantomIcon, BorderLayout.WEST);
        this.add(selectionArea, BorderLayout.CENTER);

        setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));

    }

    /**
     * Reads the tooltip strings from the account's skin string table, so the tree UI must already
     * have an account.
     */
    protected void loadTooltips() {
        imTooltip = parent.getAccount().skin.findStringTableEntry
                ("Tooltips.Friends.IM");
        ftTooltip = parent.getAccount().skin.findStringTableEntry
                ("Tooltips.Friends.FT");
        audioTooltip = parent.getAccount().skin.findStringTableEntry
                ("Tooltips.Friends.Audio");
        videoTooltip = parent.getAccount().skin.findStringTableEntry
                ("Tooltips.Friends.Video");
        myZoneTooltip = parent.getAccount().skin.findStringTableEntry
                ("Tooltips.Friends.MyZone");

    }


    /**
     * Does nothing when the component is unchanged, even if the node differs, so selectedNode
     * keeps the earlier node and no repaint is fired. Otherwise it records both and fires
     * nodeChanged for the given node so the tree redraws its icons.
     */
    private void setSelection(DefaultMutableTreeNode node, JComponent selection) {
        if (selectedComponent == selection) {
            return;
        }
        selectedComponent = selection;
        selectedNode = node;
        ((GenericTreeModel) parent.getTree().getModel()).nodeChanged(node);
    }


    /**
     * Swing calls this for the panel's tooltip. It returns null when no tool label is hovered, and
     * Swing then shows no tooltip.
     */
    public String getToolTipText() {
        if (hoverComponent == messageLabel) {
            return imTooltip;
        } else if (hoverComponent == fileLabel) {
            return ftTooltip;
        } else if (hoverComponent == audioLabel) {
            return audioTooltip;
        } else if (hoverComponent == videoLabel) {
            return videoTooltip;
        } else if (hoverComponent == myZoneLabel) {
            return myZoneTooltip;
        }
        return null;
    }

    /**
     * The result comes from the selection made by the last updateHover, not from the event's
     * position. It names a tool only for a left-button event over an enabled tool, and is
     * TOOL_NONE otherwise.
     */
    protected int toolAt(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {

            if (selectedComponent == messageLabel) {
                return TOOL_MESSAGE;
            }
            if (selectedComponent == fileLabel) {
                return TOOL_FILE;
            }
            if (selectedComponent == audioLabel) {
                return TOOL_AUDIO;
            }
            if (selectedComponent == videoLabel) {
                return TOOL_VIDEO;
            }
            if (selectedComponent == myZoneLabel) {
                return TOOL_MYZONE;
            }
        }
        return TOOL_NONE;
    }

    protected void updateHover
            (DefaultMutableTreeNode node, int x, int y, boolean[] toolsEnabled) {
        // Set to 1 only when the hovered tool is enabled, so hovering over a disabled tool or
        // empty space clears the selection below.
        int enabled = 0;
        hoverComponent = null;

        // Labels are tested in a fixed order and the first whose bounds contain the point wins.
        // For example, a point over the file label with toolsEnabled[TOOL_FILE] false sets
        // hoverComponent to fileLabel, so its tooltip shows, but the selection becomes null.
        if (parent.computeBounds(messageLabel, this, bounds).contains(x, y)) {
            hoverComponent = messageLabel;
            if (toolsEnabled[TOOL_MESSAGE]) {
                setSelection(node, messageLabel);
                enabled = 1;
            }
        } else if (parent.computeBounds(fileLabel, this, bounds).contains(x, y)) {
            hoverComponent = fileLabel;
            if (toolsEnabled[TOOL_FILE]) {
                setSelection(node, fileLabel);
                enabled = 1;
            }
        } else if (parent.computeBounds(audioLabel, this, bounds).contains(x, y)) {
            hoverComponent = audioLabel;
            if (toolsEnabled[TOOL_AUDIO]) {
                setSelection(node, audioLabel);
                enabled = 1;
            }
        } else if (parent.computeBounds(videoLabel, this, bounds).contains(x, y)) {
            hoverComponent = videoLabel;
            if (toolsEnabled[TOOL_VIDEO]) {
                setSelection(node, videoLabel);
                enabled = 1;
            }
        } else if (parent.computeBounds(myZoneLabel, this, bounds).contains(x, y)) {
        }

        if (enabled == 0) {
            setSelection(node, null);
        }

    }

    /**
     * Clears the hover and clears the selection for the tree UI's current hover node.
     */
    protected void clearToRoot() {
        hoverComponent = null;
        setSelection(parent.getHoverNode(), null);
    }

    /**
     * Leaves the selection alone when no node has been selected yet.
     */
    protected void deselect() {
        hoverComponent = null;
        if (selectedNode != null) {
            setSelection(selectedNode, null);
        }
    }

    /**
     * Each label gets its highlighted icon when enabled and selected, its normal icon when
     * enabled, and its disabled icon otherwise. The array needs at least five entries, since index
     * TOOL_MYZONE is read.
     */
    public void updateIcons(boolean[] toolsEnabled) {
        messageLabel.setIcon(toolsEnabled[TOOL_MESSAGE] ? ( //true
                (selectedComponent == messageLabel) ? messageHiliteIcon : // message tool selected = true
                        messageIcon // message tool selected = false
        )
                : // TOOL_MESSAGE = false
                messageDisabledIcon);

        fileLabel.setIcon(toolsEnabled[TOOL_FILE] ? ( //true
                (selectedComponent == fileLabel) ? fileHiliteIcon : fileIcon)
                : fileDisabledIcon);

        audioLabel.setIcon(toolsEnabled[TOOL_AUDIO] ? ( //true
                (selectedComponent == audioLabel) ? audioHiliteIcon : audioIcon)
                : audioDisabledIcon);

        videoLabel.setIcon(
                toolsEnabled[TOOL_VIDEO] ? ( //true
                        (selectedComponent == videoLabel) ? videoHiliteIcon : videoIcon)
                        : videoDisabledIcon);

        myZoneLabel.setIcon(
                toolsEnabled[TOOL_MYZONE] ? ( //true
                        (selectedComponent == myZoneLabel) ? myZoneHiliteIcon : myZoneIcon)
                        : myZoneDisabledIcon);

    }


}
