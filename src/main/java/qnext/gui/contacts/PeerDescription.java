/*
 * Plain serializable holder for a peer's display details: avatar, name, email, phone and an
 * ignore-avatar flag.
 */
package qnext.gui.contacts;

import java.io.Serializable;

import javax.swing.ImageIcon;

public class PeerDescription implements Serializable
{
	public ImageIcon avatar = null;
	/**
	 * The text fields start as empty strings, not null.
	 */
	public String name = ""; //$NON-NLS-1$
	public String email = ""; //$NON-NLS-1$
	public String phone = ""; //$NON-NLS-1$
	public boolean ignoreAvatar = false;
}
