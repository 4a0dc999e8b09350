/*
 * Lets the space bar toggle the selected entry of a user list. When space is pressed and the
 * list's selected element is a PeerNodeWrapper, that element is passed to the owning window's
 * toggleUser. Other keys, a selected index below zero and other element types are ignored.
 */
package qnext.peernode.message;

import com.zalrelix.skin.InstanceList;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import qnext.services.peernode.PeerNodeWrapper;

public class SpaceKeyListener extends KeyAdapter
{
    private InstanceList         list  = null;
    private InstantMessageWindow owner = null;

    protected SpaceKeyListener(InstantMessageWindow owner, InstanceList list)
    {
        this.owner = owner;
        this.list   = list;
    }

    public void keyPressed(KeyEvent e)
    {
        char keyChar = e.getKeyChar();
        if (keyChar == ' ')
        {
            int index = list.getSelectedIndex();
            if (index >= 0)
            {
                Object userObject = list.getModel().getElementAt(index);
                if (userObject instanceof PeerNodeWrapper)
                {
                    owner.toggleUser(userObject);
                }
            }
        }
    }
}
