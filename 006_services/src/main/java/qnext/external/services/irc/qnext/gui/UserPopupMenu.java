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
	private final IrcTarget server;
	private final ChatContext context;

	/**
	 * Set by show and read later on the IRC thread, so both describe the user of the most recent
	 * show.
	 */
	private String target;
	private String targetInfo;


	private static final IrcStrings RES =
		IrcStrings.getInstance();

	// each bit enables the ACTION_TABLE row with the same index
	private static final int FLAG_BIT_1 =
		(1 << 0);
	private static final int FLAG_BIT_2 =
		(1 << 1);
	private static final int FLAG_BIT_4 =
		(1 << 2);
	private static final int FLAG_BIT_8 =
		(1 << 3);
	private static final int FLAG_BIT_16 =
		(1 << 4);
	private static final int FLAG_BIT_32 =
		(1 << 5);
	private static final int FLAG_BIT_64 =
		(1 << 6);
	private static final int FLAG_BIT_128 =
		(1 << 7);
	private static final int FLAG_BIT_256 =
		(1 << 8);
	private static final int FLAG_BIT_512 =
		(1 << 9);
	private static final int FLAG_BIT_1024 =
		(1 << 10);
	private static final int FLAG_BIT_2048 =
		(1 << 11);
	private static final int FLAG_BIT_4096 =
		(1 << 12);
	private static final int FLAG_BIT_8192 =
		(1 << 13);
	private static final int FLAG_BIT_16384 =
		(1 << 14);
	private static final int FLAG_BIT_32768 =
		(1 << 15);
	private static final int FLAG_BIT_65536 =
		(1 << 16);

	/**
	 * Column 0 is the menu label, column 1 the String[] of command templates; row i shows only
	 * when bit i is set, so a new row needs a matching flag.
	 */
	private static final Object[][] ACTION_TABLE =
	{
		{ RES.USER_INFO          , CommandUtil.USER_INFO, },
		{ RES.USER_BASIC_1       , CommandUtil.USER_BASIC_1, },
		{ RES.USER_OPERATOR_1    , CommandUtil.USER_OPERATOR_1, },
		{ RES.USER_OPERATOR_2    , CommandUtil.USER_OPERATOR_2, },
		{ RES.USER_OPERATOR_3    , CommandUtil.USER_OPERATOR_3, },
		{ RES.USER_OPERATOR_4    , CommandUtil.USER_OPERATOR_4, },
		{ RES.USER_OPERATOR_5    , CommandUtil.USER_OPERATOR_5, },
		{ RES.USER_OPERATOR_6    , CommandUtil.USER_OPERATOR_6, },
		{ RES.USER_OPERATOR_7    , CommandUtil.USER_OPERATOR_7, },
		{ RES.USER_BASIC_2       , CommandUtil.USER_BASIC_2, },
		{ RES.USER_BASIC_3       , CommandUtil.USER_BASIC_3, },
		{ RES.USER_BASIC_4       , CommandUtil.USER_BASIC_4, },
		{ RES.USER_BASIC_5       , CommandUtil.USER_BASIC_5, },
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
		// server must be an IrcChannel here and in updateFlags, or the cast throws.
		targetInfo =
			((IrcChannel)server).getUserInfo(this.target);
		updateFlags();
		popup(
			event.getComponent(), event.getX(), event.getY());
	}


	private void updateFlags()
	{
		// USER_INFO appears only when the showstatus option is set and the useinfo setting is off.
		final boolean showStatus =
			(context.isOptionSet("showstatus") &&
			 false == context.getSettings().getBoolean("useinfo"));
		final boolean dccDownloadsEnabled =
			context.getSettings().getBoolean(
				"allowdccfile");

		final boolean dccChatEnabled =
			context.getSettings().getBoolean(
				"allowdccchat");

		// Always shown: USER_BASIC_1 to USER_BASIC_5.
		int flags = FLAG_BIT_2 | FLAG_BIT_512 | FLAG_BIT_1024 |
			FLAG_BIT_2048 | FLAG_BIT_4096;
		if ( showStatus )
		{
			flags |= FLAG_BIT_1;
		}

		// USER_OPERATOR_1..7 appear only when our own nickname is an operator in this channel.
		if ( true == ((IrcChannel)server).isOperator(server.getConnection().getNickname()) )
		{
			flags |= FLAG_BIT_4 | FLAG_BIT_8 | FLAG_BIT_16 | FLAG_BIT_32 |
				FLAG_BIT_64 | FLAG_BIT_128 | FLAG_BIT_256;
		}
		if ( dccChatEnabled )
		{
			flags |= FLAG_BIT_8192;
		}
		if ( dccDownloadsEnabled )
		{
			 flags |= FLAG_BIT_16384;
		}
		// Notify rows need a target other than ourselves and an IrcConnection with the notify list
		// on; then exactly one of add or remove is shown.
		if ( (false == target.equals(server.getConnection().getNickname())) &&
			 (server.getConnection() instanceof IrcConnection) &&
			 ((IrcConnection)server.getConnection()).isNotifyListEnabled() )
		{
			if ( ((IrcConnection)server.getConnection()).isOnNotifyList(target) )
			{
				flags |= FLAG_BIT_65536;
			}
			else
			{
				flags |= FLAG_BIT_32768;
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
		// Matched by identity against the RES strings, like every command lookup here.
		return
			(cmd == RES.USER_OPERATOR_3  || cmd == RES.USER_OPERATOR_7  ||
			 cmd == RES.USER_BASIC_5  || cmd == RES.USER_DCC_FILE);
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
		// Runs actionPerformedPrivate on the IRC thread by reflection, so that method must stay
		// public with this name and a single ActionEvent parameter.
		ReflectionUtil.invokeOnIrcThread(
			this, "actionPerformedPrivate", new Object[] { event });
	}


	public void actionPerformedPrivate(
		final ActionEvent event )
	{
		// Passed to CommandUtil.expand in this order for every template.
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
			// Identity match on the label; an unmatched command leaves commands as NONE, so
			// nothing is sent and only a warning is logged.
			if ( ACTION_TABLE[i][0] == actionCommand )
			{
				commands = (String[])ACTION_TABLE[i][1];
				break;
			}
		}

		if ( commands != CommandUtil.NONE )
		{
			// Each template is expanded and sent as a separate string, in table order.
			for ( int i = 0; i < commands.length; i++ )
			{
				final String command =
					CommandUtil.expand(commands[i], values);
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
