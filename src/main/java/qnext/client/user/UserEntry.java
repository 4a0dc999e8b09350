/*
 * Holds one user listed under a peer client: name, description, id, icon and a changeable status,
 * plus a Swing tree node whose user object is the entry itself, so the tree shows the name through
 * toString.
 */
package qnext.client.user;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class UserEntry
{
    /**
     * NodeRegistry inserts and removes this node in the client's tree model.
     */
    private DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(this);
    private String name = "";
    private String description = "";
    private int id = 0;
    private PeerNodeClient client = null;
    /**
     * Starts at 0 and changes only through setStatus.
     */
    private int status = 0;
    private ImageIcon icon = null;


    public UserEntry(PeerNodeClient client, String name, String description, int id, ImageIcon icon)
    {
        this.client = client;
        this.name = name;
        this.description = description;
        this.id = id;
        this.icon = icon;
    }


    public String toString()
    {
        return name;
    }


    public int getStatus()
    {
        return status;
    }


    public void setStatus(int status)
    {
        this.status = status;
    }


    public ImageIcon getIcon()
    {
        return icon;
    }


    public DefaultMutableTreeNode getTreeNode()
    {
        return treeNode;
    }


    public String getName()
    {
        return name;
    }


    public String getDescription()
    {
        return description;
    }


    public int getId()
    {
        return id;
    }


    public PeerNodeClient getClient()
    {
        return client;
    }
}
