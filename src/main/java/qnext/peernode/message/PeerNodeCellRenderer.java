/*
 * List cell renderer for an InstantMessageWindow's peer list that wraps the default label in a
 * panel with a check box on its left. The panel, inner panel and check box are built on the first
 * call and reused for every cell, since a renderer hands back one component that is painted per
 * row. Online peers use window.stateColors[0] and others stateColors[1], while the check box
 * mirrors window.isUserChecked for the value.
 */
package qnext.peernode.message;

import com.zalrelix.skin.InstanceCheckBox;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import qnext.services.peernode.PeerNodeWrapper;

public class PeerNodeCellRenderer extends DefaultListCellRenderer {
    private InstantMessageWindow window;
    private JPanel panel = null;
    private JPanel contentPanel = null;
    private InstanceCheckBox checkBox = null;
    
    public PeerNodeCellRenderer(InstantMessageWindow window) {
        this.window = window;
    }
    
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // DefaultListCellRenderer returns itself configured for this cell, so the same label
        // object comes back on every call.
        JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        
        String tip = null;
        
        // The first call places that shared label in contentPanel, and later calls update it in
        // place.
        if (panel == null) {
            panel = new JPanel(new BorderLayout());
            contentPanel = new JPanel(new BorderLayout());
            panel.add(contentPanel, BorderLayout.CENTER);
            checkBox = window.getPeerMenuAPI().skin.getUtility().createTemplateCheckBox();
            contentPanel.setOpaque(false);
            checkBox.setOpaque(false);
            panel.setOpaque(true);
            contentPanel.add(checkBox, BorderLayout.WEST);
            contentPanel.add(label, BorderLayout.CENTER);
        }
        
        if (value instanceof PeerNodeWrapper) {
            tip = ((PeerNodeWrapper)value).getToolTip();
            
            if (((PeerNodeWrapper)value).isOnline()) {
                label.setForeground(window.stateColors[0]);
            } else {
                label.setForeground(window.stateColors[1]);
            }
        }
        
        checkBox.setSelected(window.isUserChecked(value));
        
        // The panel takes the label's selection background and focus border, and the label's own
        // border is cleared so it is not drawn twice.
        panel.setBackground(label.getBackground());
        panel.setBorder(label.getBorder());
        label.setBorder(null);
        // The tip stays null for non-peer values, which clears any tip left from the previous
        // cell.
        panel.setToolTipText(tip);
        return panel;
    }
}
