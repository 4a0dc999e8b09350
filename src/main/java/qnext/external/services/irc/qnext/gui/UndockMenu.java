/*
 * Popup menu that lets the user leave the channel, undock or dock an UndockableWindow. showMenu
 * stores the window, builds a bit mask and pops the menu up at the mouse position. The bits line
 * up with the COMMANDS indexes: bit 0 with leave, set on every call; bit 1 with undock, set while
 * the dockable view is docked; and bit 2 with dock, set while it is undocked. Chosen items come
 * back to actionPerformed, which calls the matching method on the stored window.
 */
package qnext.external.services.irc.qnext.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import qnext.external.services.common.gui.skin.SkinPopupMenu;
import qnext.external.services.irc.qnext.gui.qnext.skin.ui.IrcStrings;
import qnext.services.api.SkinAPI;

public final class UndockMenu extends SkinPopupMenu implements ActionListener //NORES
{
	private UndockableWindow frame;

	private static final IrcStrings RES =
		IrcStrings.getInstance();

	private static final Object[] COMMANDS =
	{
		RES.LEAVE_CHANNEL,
		RES.UNDOCK,
		RES.DOCK,
	};

	private static final int FLAG_ENABLED =
		(1 << 0);
	private static final int FLAG_ADMIN =
		(1 << 1);
	private static final int FLAG_REGULAR =
		(1 << 2);


	UndockMenu(
		final SkinAPI skinApi )
	{
		super(skinApi);
	}


	void showMenu(
		final UndockableWindow frame,
		final MouseEvent event )
	{
		// Kept so actionPerformed acts on the window the menu was last shown for.
		this.frame = frame;

		int flags = FLAG_ENABLED;
		if ( this.frame.getChatView().isDockable() )
		{
			if ( this.frame.getChatView().isDocked() )
			{
				flags |= FLAG_ADMIN;
			}
			else
			{
				flags |= FLAG_REGULAR;
			}
		}
		setVisibleItems(flags);
		popup(
			event.getComponent(), event.getX(), event.getY());
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getItemCount()
	{
		return COMMANDS.length;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getItemText(
		final int index )
	{
		return (String)COMMANDS[index];
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ActionListener getItemListener(
		final int index )
	{
		return this;
	}


	/**
	 * {@inheritDoc}
	 */
	public void actionPerformed(
		final ActionEvent event )
	{
		final String actionCommand = event.getActionCommand();
		// Compared by reference, so this matches only when the item's action command is the same
		// String instance stored in COMMANDS.
		if ( actionCommand == RES.LEAVE_CHANNEL )
		{
			frame.leaveChannel();
		}
		else if ( actionCommand == RES.UNDOCK )
		{
			frame.undock();
		}
		else if ( actionCommand == RES.DOCK )
		{
			frame.dock();
		}
	}
}
