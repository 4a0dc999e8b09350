/*
 * Context menu of per-user IRC actions for a nickname in a channel. show stores the nickname and
 * its user info from the channel, builds a bit mask of visible rows and pops the menu up. The mask
 * depends on settings, on whether our own nickname is a channel operator and on the notify list. A
 * chosen item is handed to the IRC thread by reflection. actionPerformedPrivate then finds the
 * ACTION_TABLE row whose label is the event's action command, expands each of that row's command
 * templates with the target, channel name and info, and sends them to the server.
 */
package qnext.external.services.irc.qnext.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import qnext.external.services.common.gui.skin.SkinPopupMenu;
import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.irc.core.IrcChannel;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcTarget;
import qnext.external.services.irc.core.ReflectionUtil;
import qnext.external.services.irc.qnext.gui.qnext.skin.ui.IrcStrings;

public final class UserPopupMenu extends SkinPopupMenu implements ActionListener //NORES
{
	/**
	 * Cast to IrcChannel in show and updateFlags, so the menu must be built for a channel.
	 */
	private final IrcTarget server;
	private final ChatContext context;

	private String target;
	/**
	 * User info fetched from the channel on each show; it supplies the last two expansion values.
	 */
	private String targetInfo;


	private static final IrcStrings RES =
		IrcStrings.getInstance();

	// each bit enables the ACTION_TABLE row with the same index
	private static final int FLAG_INFO =
		(1 << 0);
	private static final int FLAG_QUERY =
		(1 << 1);
	private static final int FLAG_OP =
		(1 << 2);
	private static final int FLAG_DEOP =
		(1 << 3);
	private static final int FLAG_KICK =
		(1 << 4);
	private static final int FLAG_VOICE =
		(1 << 5);
	private static final int FLAG_DEVOICE =
		(1 << 6);
	private static final int FLAG_BAN =
		(1 << 7);
	private static final int FLAG_KICKBAN =
		(1 << 8);
	private static final int FLAG_WHOIS =
		(1 << 9);
	private static final int FLAG_PING =
		(1 << 10);
	private static final int FLAG_VERSION =
		(1 << 11);
	private static final int FLAG_IGNORE =
		(1 << 12);
	private static final int FLAG_DCC_CHAT =
		(1 << 13);
	private static final int FLAG_DCC_FILE =
		(1 << 14);
	private static final int FLAG_NOTIFY_ADD =
		(1 << 15);
	private static final int FLAG_NOTIFY_REMOVE =
		(1 << 16);

	/**
	 * Column 0 is the label, which also serves as the action command; column 1 is a String[] of
	 * command templates passed to CommandUtil.expand.
	 */
	private static final Object[][] ACTION_TABLE =
	{
		{ RES.USER_INFO          , CommandUtil.USER_INFO, },
		{ RES.USER_QUERY         , CommandUtil.USER_QUERY, },
		{ RES.USER_OP            , CommandUtil.USER_OP, },
		{ RES.USER_DEOP          , CommandUtil.USER_DEOP, },
		{ RES.USER_KICK          , CommandUtil.USER_KICK, },
		{ RES.USER_VOICE         , CommandUtil.USER_VOICE, },
		{ RES.USER_DEVOICE       , CommandUtil.USER_DEVOICE, },
		{ RES.USER_BAN           , CommandUtil.USER_BAN, },
		{ RES.USER_KICKBAN       , CommandUtil.USER_KICKBAN, },
		{ RES.USER_WHOIS         , CommandUtil.USER_WHOIS, },
		{ RES.USER_PING          , CommandUtil.USER_PING, },
		{ RES.USER_VERSION       , CommandUtil.USER_VERSION, },
		{ RES.USER_IGNORE        , CommandUtil.USER_IGNORE, },
		{ RES.USER_DCC_CHAT      , CommandUtil.USER_DCC_CHAT, },
		{ RES.USER_DCC_FILE      , CommandUtil.USER_DCC_FILE, },
		{ RES.USER_NOTIFY_ADD    , CommandUtil.USER_NOTIFY_ADD, },
		{ RES.USER_NOTIFY_REMOVE , CommandUtil.USER_NOTIFY_REMOVE, },
	};

	UserPopupMenu(
		final ChatContext context,
		final IrcTarget server )
	{
		super(context.getSkinApi());
		this.context = context;
		this.server = server;
	}


	void show(
		final String target,
		final MouseEvent event )
	{
		this.target = target;
		targetInfo =
			((IrcChannel)server).getUserInfo(this.target);
		updateFlags();
		popup(
			event.getComponent(), event.getX(), event.getY());
	}


	private void updateFlags()
	{
		// The info row needs the showstatus option on and the useinfo setting off.
		final boolean showStatus =
			(context.isOptionSet("showstatus") &&
			 false == context.getSettings().getBoolean("useinfo"));
		final boolean dccDownloadsEnabled =
			context.getSettings().getBoolean(
				"allowdccfile");

		final boolean dccChatEnabled =
			context.getSettings().getBoolean(
				"allowdccchat");

		// Always shown: query, whois, ping, version and ignore.
		int flags = FLAG_QUERY | FLAG_WHOIS | FLAG_PING |
			FLAG_VERSION | FLAG_IGNORE;
		if ( showStatus )
		{
			flags |= FLAG_INFO;
		}

		// The operator rows (op to kick and ban) appear only when our own nickname is an operator
		// in this channel.
		if ( true == ((IrcChannel)server).isOperator(server.getConnection().getNickname()) )
		{
			flags |= FLAG_OP | FLAG_DEOP | FLAG_KICK | FLAG_VOICE |
				FLAG_DEVOICE | FLAG_BAN | FLAG_KICKBAN;
		}
		if ( dccChatEnabled )
		{
			flags |= FLAG_DCC_CHAT;
		}
		if ( dccDownloadsEnabled )
		{
			 flags |= FLAG_DCC_FILE;
		}
		// Notify rows appear only for other users, on an IrcConnection whose notify list is on,
		// and exactly one of add or remove shows, depending on whether the target is already
		// listed.
		if ( (false == target.equals(server.getConnection().getNickname())) &&
			 (server.getConnection() instanceof IrcConnection) &&
			 ((IrcConnection)server.getConnection()).isNotifyListEnabled() )
		{
			if ( ((IrcConnection)server.getConnection()).isOnNotifyList(target) )
			{
				flags |= FLAG_NOTIFY_REMOVE;
			}
			else
			{
				flags |= FLAG_NOTIFY_ADD;
			}
		}
		setVisibleItems(flags);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isSpecialCommand(
		final String cmd )
	{
		// Reports kick, kick-ban, ignore and DCC file as special, comparing by reference against
		// the IrcStrings labels.
		return
			(cmd == RES.USER_KICK  || cmd == RES.USER_KICKBAN  ||
			 cmd == RES.USER_IGNORE  || cmd == RES.USER_DCC_FILE);
	}


	@Override
	protected int getItemCount()
	{
		return ACTION_TABLE.length;
	}


	@Override
	protected String getItemText(
		final int index )
	{
		return (String)ACTION_TABLE[index][0];
	}


	@Override
	protected ActionListener getItemListener(
		final int index )
	{
		return this;
	}


	public void actionPerformed(
		final ActionEvent event )
	{
		// The method is found by name on the IRC thread, so renaming actionPerformedPrivate breaks
		// this dispatch.
		ReflectionUtil.invokeOnIrcThread(
			this, "actionPerformedPrivate", new Object[] { event });
	}


	public void actionPerformedPrivate(
		final ActionEvent event )
	{
		// Order matters to CommandUtil.expand: target nickname, channel name, resolved user info,
		// raw user info.
		final String[] values =
		{
			target,
			server.getName(),
			context.getSettings().resolve(targetInfo),
			targetInfo
		};

		String[] commands =
			CommandUtil.NONE;

		final String actionCommand =
			event.getActionCommand();
		for ( int i = 0; i < ACTION_TABLE.length; i++ )
		{
			// Labels are compared by reference with the action command, and the first row that
			// matches wins.
			if ( ACTION_TABLE[i][0] == actionCommand )
			{
				commands = (String[])ACTION_TABLE[i][1];
				break;
			}
		}

		// NONE is a sentinel compared by reference; when no row matched, a warning is logged and
		// nothing is sent.
		if ( commands != CommandUtil.NONE )
		{
			for ( int i = 0; i < commands.length; i++ )
			{
				final String command =
					CommandUtil.expand(commands[i], values);
				// One sendString per template, in the order the row lists them.
				server.sendString(command);
			}
		}
		else
		{
			ErrorLogger.logMessage(
				"Unknown command: " + actionCommand,
				ErrorLogger.LogLevel.WARNING, true);
		}
	}
}
