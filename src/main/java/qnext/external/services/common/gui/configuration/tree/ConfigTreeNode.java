/*
 * Tree node that either wraps a ConfigurationPanel, reading its name, title and icon live from
 * that panel, or acts as a panel-less separator with its own icon, name and title. toString
 * returns the title, so a plain JTree shows titles. The public constructor demands a panel, while
 * the factories build separators.
 */
package qnext.external.services.common.gui.configuration.tree;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.common.gui.configuration.ConfigurationPanel;

public class ConfigTreeNode extends DefaultMutableTreeNode {
    private ConfigurationPanel panel = null;
    private ImageIcon icon = null;
    private String name = "";    
    private String title = "";
            
    /**
     * When a panel is given, the icon, name and title arguments are ignored.
     */
    ConfigTreeNode(ConfigurationPanel panel, ImageIcon icon, String name, String title) {
        if (null != panel) {
            this.panel = panel;
            this.name = panel.getName();
        } else {
            this.panel = null;
            this.icon = icon;
            this.name = name;
            this.title = title;
        }               
    }
    
    public ConfigTreeNode(ConfigurationPanel panel) {
        if (null == panel) {
            throw new IllegalArgumentException("The panel cannot be null");            
        } else {
            this.panel = panel;
            this.name = panel.getName();
        }
    }
        
    public Icon getIcon() {
        if (null != this.panel) {
            return panel.getIcon();
        } else {
            return icon;
        }        
    }
    
    public ConfigurationPanel getPanel() {
        return panel;
    }
    
    /**
     * The name field is also filled from the panel, but this getter reads the panel live. A rename
     * on the panel therefore shows here.
     */
    public String getName() {
        if (null != this.panel) {
            return panel.getName();
        } else {
            return name;
        }
    }

    public String getTitle() {
        if (null != this.panel) {
            return panel.getTitle();
        } else {
            return title;
        }
    }
    
    public String toString() {        
        return this.getTitle();
    }
    
    /**
     * Separator with an empty name and title and no icon.
     */
    public static ConfigTreeNode emptyNode() {
        return new ConfigTreeNode(null, null, "", "");
    }
    
    /**
     * Separator whose one string serves as both lookup name and displayed title.
     */
    public static ConfigTreeNode createNode(String name) {
        return new ConfigTreeNode(null, null, name, name);
    }
}
