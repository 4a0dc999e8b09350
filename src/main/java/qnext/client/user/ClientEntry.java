/*
 * Read-only record of one zone entry a peer reported: a name capped at 32 characters, a
 * description, a numeric id, an icon, and the PeerThread that supplied it, which lets lists drop
 * every entry one thread brought.
 */
package qnext.client.user;

import javax.swing.ImageIcon;

import qnext.client.server.PeerThread;

public class ClientEntry
{

    private String name;
    private String description;
    private int id;
    private PeerThread thread;
    private ImageIcon icon;

    public ClientEntry(PeerThread thread, String name, String description, int id, ImageIcon icon)
    {
        this.name = "";
        this.description = "";
        this.id = 0;
        // Names longer than 32 characters keep only their first 32. A null name throws
        // NullPointerException here.
        if(name.length() > 32)
            name = name.substring(0, 32);
        this.thread = thread;
        this.name = name;
        this.description = description;
        this.id = id;
        this.icon = icon;
    }

    /**
     * Lists and trees that show this entry display its name.
     */
    public String toString()
    {
        return getName();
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

    public PeerThread getThread()
    {
        return thread;
    }

    public ImageIcon getIcon()
    {
        return icon;
    }
}
