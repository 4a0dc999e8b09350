/*
 * Node of the wizard's page tree. It either wraps a ConfigurationPanel, whose icon, name and
 * description are then read live from the panel, or it is a panel-less entry built by empty or
 * titled that holds its own fixed icon, title and description. Because every getter checks the
 * panel first, the title stored for a panel node is never read.
 */
package qnext.external.services.common.gui.tree;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.common.gui.wizard.ConfigurationPanel;

public class PanelNode extends DefaultMutableTreeNode {
	
	private ConfigurationPanel panel;
    
    private ImageIcon icon;
    
    private String title;
    
    private String description;

	/**
	 * Only this protected constructor allows a null panel, which is how the factories make
	 * panel-less entries. When a panel is given, the icon, title and description arguments are all
	 * dropped.
	 */
	protected PanelNode(final ConfigurationPanel panel, final ImageIcon icon, final String title, final String description) {
        if (null != panel) {
            this.panel = panel;
            this.title = panel.getName();
        } else {
            this.panel = null;
            this.icon = icon;
            this.title = title;
            this.description = description;
        }
    }
    
    public PanelNode(final ConfigurationPanel panel) {
        if (null != panel) {
            this.panel = panel;
            this.title = panel.getName();
        } else {
            throw new IllegalArgumentException("The panel cannot be null");
        }
    }
    
    public Icon getIcon() {
        Icon icon;
        if (null != this.panel) {
            icon = this.panel.getIcon();
        } else {
            icon = this.icon;
        }
        return icon;
    }
    
    public ConfigurationPanel getPanel() {
        return this.panel;
    }
    
    public String getTitle() {
        String title;
        if (null != this.panel) {
            title = this.panel.getName();
        } else {
            title = this.title;
        }
        return title;
    }
    
    public String getDescription() {
        String text;
        if (null != this.panel) {
            text = this.panel.getDescription();
        } else {
            text = this.description;
        }
        return text;
    }

    /**
     * Default Swing tree rendering labels a node with its toString, so nodes show their
     * description rather than their title.
     */
    @Override
    public String toString() {
        return this.getDescription();
    }
    
    public static PanelNode empty() {
        return new PanelNode(null, null, "", "");
    }
    
    public static PanelNode titled(final String text) {
        // Title and description are both set to the same text, so a lookup by title matches this
        // text.
        return new PanelNode(null, null, text, text);
    }
}
