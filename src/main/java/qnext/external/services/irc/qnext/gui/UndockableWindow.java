/*
 * Puts a ChatView in a skinned UndockedFrame created on first use, switches the view between
 * docked and undocked, and passes frame events to registered UndockListeners. dock and undock both
 * create the frame if needed, set the view's docked state and call onDockChanged. Focus changes,
 * hiding and the Ctrl+Shift+F find key reach listeners as onFocusChanged and onFindRequested. The
 * leaveOnHide flag decides whether windowHidden leaves the channel: hide(false) clears it once,
 * and windowHidden sets it back to true. close unregisters from the view at once but disposes the
 * frame later through SkinThreads.invokeLater.
 */
package qnext.external.services.irc.qnext.gui;

import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.SkinApplication;
import com.zalrelix.skin.SkinException;
import com.zalrelix.skin.SkinFrameAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import qnext.external.services.common.gui.skin.SkinThreads;
import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.irc.core.IrcChannel;
import qnext.external.services.irc.core.ReflectionUtil;
import qnext.external.services.irc.qnext.messages.MessageResources;
import qnext.external.services.irc.qnext.messages.ModeFlags;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

public final class UndockableWindow extends SkinFrameAdapter //NORES
	implements WindowFocusListener, ChatView.ChatViewListener
{
	/**
	 * Codes passed as the focus argument of onFocusChanged.
	 */
	static final int EVENT_FOCUS_GAINED =
		0;

	static final int EVENT_FOCUS_LOST =
		1;

	static final int EVENT_HIDDEN =
		2;

	private static final boolean AUTO_DOCK_ENABLED =
		false;

	/**
	 * Links the keystroke in the panel's input map to the find action in its action map; unbindKey
	 * uses the same key.
	 */
	private static final String FIND_ACTION_KEY =
		"CTRL-F is pressed";

	private static final String TITLE_PREFIX =
		MessageResources.getInstance().get(ModeFlags.UNDOCKED_FRAME_TITLE_PREFIX);

	static final int STATE_SHOWN =
		0;

	static final int STATE_DOCKED =
		1;

	static final int STATE_HIDDEN =
		2;


	private final int windowId;
	private final ChatView chatView;
	/**
	 * Null until dock or undock first calls ensureFrame, and null again after close.
	 */
	private UndockedFrame frame;
	/**
	 * Holds UndockListener objects and is iterated directly, so a callback must not add or remove
	 * listeners while it runs or the ArrayList iterator throws ConcurrentModificationException.
	 */
	private final List listeners;
	private boolean leaveOnHide =
		true;


	interface UndockListener
	{
		void onDockChanged(
			final UndockableWindow frame );

		void onFocusChanged(
			final UndockableWindow frame,
			final int focus );

		void onFindRequested(
			final UndockableWindow frame );
	}


	UndockableWindow(
		final ChatView chatView,
		final int windowId )
	{
		this.chatView = chatView;
		this.windowId = windowId;
		// Registers with the view here; close is the matching removal.
		this.chatView.addViewListener(this);
		listeners = new ArrayList();
	}


	void close()
	{
		chatView.removeViewListener(this);
		SkinThreads.invokeLater(new Runnable()
		{
			public void run()
			{
				// The frame may never have been created if the window was never docked or
				// undocked.
				if ( frame != null )
				{
					if ( frame.isVisible() )
					{
						// hide(false) clears leaveOnHide, so if windowHidden follows it does not
						// leave the channel.
						hide(false);
					}
					frame.removeSkinFrameListener(UndockableWindow.this);
					frame.removeWindowFocusListener(UndockableWindow.this);
					frame.unbindKey(FIND_ACTION_KEY);
					frame.dispose();
					frame = null;
				}
			}
		});
	}


	ChatView getChatView()
	{
		return chatView;
	}


	int getWindowId()
	{
		return windowId;
	}


	void addListener(
		final UndockListener listener )
	{
		listeners.add(listener);
	}


	void removeListener(
		final UndockListener listener)
	{
		listeners.remove(listener);
	}


	void leaveChannel()
	{
		// Calls leave directly on the IRC thread; from any other thread it is handed to that
		// thread by reflection, by method name and with no arguments.
		if ( ReflectionUtil.isIrcThread() )
		{
			chatView.getChannel().leave();
		}
		else
		{
			ReflectionUtil.invokeOnIrcThread(
				chatView.getChannel(), "leave", new Object[0]);
		}
	}


	public void setDocked(
		final boolean docked)
	{
		if ( docked )
		{
			dock();
		}
		else
		{
			undock();
		}
	}


	boolean isConnected()
	{
		return chatView.isDocked();
	}


	void dock()
	{
		try
		{
			// If the frame cannot be built, the SkinException is logged and neither the docked
			// state nor the listeners are changed; undock below follows the same path.
			ensureFrame();
			chatView.setDockedState(true);
			notifyListeners();
		}
		catch (final SkinException e)
		{
			ErrorLogger.log(e,
				ErrorLogger.LogLevel.ERROR);
		}
	}


	void undock()
	{
		try
		{
			ensureFrame();
			chatView.setDockedState(false);
			notifyListeners();
		}
		catch (final SkinException e)
		{
			ErrorLogger.log(e,
				ErrorLogger.LogLevel.ERROR);
		}
	}


	private void notifyListeners()
	{
		for( final Iterator iter = listeners.iterator();
			 iter.hasNext(); )
		{
			((UndockListener)iter.next()).onDockChanged(this);
		}
	}


	private void notifyFocus(
		final int state )
	{
		for( final Iterator iter = listeners.iterator();
			 iter.hasNext(); )
		{
			((UndockListener)iter.next()).onFocusChanged(
				this, state);
		}
	}


	void show()
	{
		if ( frame != null )
		{
			frame.setVisible(true);
		}
		// The layout is updated even when there is no frame yet.
		chatView.updateLayout();
	}


	/**
	 * Hides the frame; the channel is left on hiding only if isUser is true.
	 */
	void hide(
		final boolean isUser )
	{
		// Set before the frame is hidden so windowHidden reads the value for this hide.
		leaveOnHide = isUser;
		if ( frame != null )
		{
			frame.setVisible(false);
		}
		chatView.updateLayout();
	}


	void setContent(
		final Component component )
	{
		if ( frame != null )
		{
			frame.setContent(component);
			// The skin content pane is resized after the content is swapped.
			frame.getSkinContentPane().resizeComponents();
		}
	}


	void setTitle(
		final String text )
	{
		// Runs later, and the title is dropped if the frame is gone by then.
		SkinThreads.invokeLater(new Runnable()
		{
			public void run()
			{
				if ( frame != null )
				{
					frame.setTitle(TITLE_PREFIX + text);
				}
			}
		});
	}


	void notifyFocusChange(
		final int state )
	{
		SkinThreads.invokeLater(new Runnable()
		{
			public void run()
			{
				if ( frame != null )
				{
					if ( false == frame.isActive() )
					{
					}
				}
			}
		});
	}


	private void ensureFrame()
		throws SkinException
	{
		if ( frame == null )
		{
			final UndockedFrame newFrame = new UndockedFrame();

			String title =
				chatView.getTitle();

			// For a ClientContext view the channel description is appended when it is not empty,
			// giving a title such as "name - description".
			if ( chatView instanceof ClientContext )
			{
				final String info =
					((IrcChannel)chatView.getChannel()).getDescription();
				if ( info.length() > 0 )
				{
				  title += (" - " + info);
				}
			}

			// A view without an icon gives the frame a null image.
			newFrame.setup(TITLE_PREFIX + title,
						(chatView.getIcon() != null ?
						 chatView.getIcon().getImage() : null),
						chatView.services.getSkinApi(),
						chatView.services.getBaseApi());
			frame = newFrame;
			frame.addSkinFrameListener(this);
			frame.addWindowFocusListener(this);

			final AbstractAction findAction =
				new AbstractAction()
			{
				public void actionPerformed(final ActionEvent e)
				{
					// The find key tells every listener that find was asked for in this window.
					for( final Iterator iter = listeners.iterator();
						 iter.hasNext(); )
					{
						((UndockListener)iter.next()).onFindRequested(
							UndockableWindow.this);
					}
				}
			};

			// modifiers 3 = Shift and Ctrl
			frame.bindKey(FIND_ACTION_KEY,
						  KeyStroke.getKeyStroke(KeyEvent.VK_F, 3),
						  findAction);
		}
	}


	/**
	 * {@inheritDoc}
	 */
	public void windowGainedFocus
		(final WindowEvent event)
	{
		notifyFocus(EVENT_FOCUS_GAINED);
	}


	/**
	 * {@inheritDoc}
	 */
	public void windowLostFocus
		(final WindowEvent event)
	{
		notifyFocus(EVENT_FOCUS_LOST);
	}


	/**
	 * {@inheritDoc}
	 */
	public void windowHidden()
	{
		// A hide that did not come from hide(false) leaves the channel; the flag is then reset so
		// only one hide is exempt.
		if (leaveOnHide)
		{
			leaveChannel();
		}
		leaveOnHide = true;
		notifyFocus(EVENT_HIDDEN);
	}


	private static class UndockedFrame extends SkinApplication //NORES
		implements ActionListener
	{
		private InstancePanel panel;


		private void setup(
			final String title,
			final Image image,
			final SkinAPI skinApi,
			final BaseAPI baseApi )
			throws SkinException
		{
			// The skin extension XML is loaded only when no frame definition with this name exists
			// yet, and a failed load throws SkinException.
			if ( (false == skinApi.getUtility().frameExists(
					   "PLIRCCLNTUndockedFrame")) &&
				 (null == skinApi.loadSkinExtension(
					  this,
					  "qnext/external/services/irc/PLIRCCLNTUndockedFrame.xml",
					  "qnext/external/services/irc")) )
			{
				throw new SkinException(
					"Unable to load default skinApi extension!");
			}

			initializeSkin(skinApi.getSkin(), null,
						   "PLIRCCLNTUndockedFrame", true, true);
			setTitle(title);
			setIconImage(image);
			baseApi.registerWindowControls(
				getTitle(), this, true, true);

			// The wrapper panel from the skin holds the chat content in a BorderLayout and does
			// not take focus itself.
			panel = (InstancePanel)getSkinContentPane().
				findComponent("PLIRCCLNTUndockedFrame.Panel.Wrapper");
			panel.setLayout(new BorderLayout());
			panel.setFocusable(false);
		}


		/**
		 * {@inheritDoc}
		 */
		public void actionPerformed(
			final ActionEvent event )
		{
			switch (event.getID())
			{
				case 40010:
					// The window state is set only when it differs from the current one.
					if ( getWindowState() != 2 )
					{
						setWindowState(2);
					}
					break;

				case 40011:
					if ( getWindowState() != 3 )
					{
						setWindowState(3);
					}
					break;
			}
		}


		private void setContent(
			final Component content )
		{
			// Replaces any earlier content; a null component leaves the panel empty.
			panel.removeAll();
			if ( content != null )
			{
				panel.add(content);
			}
		}


		private void bindKey(
			final Object key,
			final KeyStroke keyStroke,
			final Action action )
		{
			// WHEN_IN_FOCUSED_WINDOW makes the keystroke work anywhere in the frame, not only when
			// the panel has focus.
			panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(keyStroke, key);
			panel.getActionMap().put(key, action);
		}


		private void unbindKey(
			final Object key )
		{
			// Only the action map entry is cleared, so the keystroke still maps to the key but no
			// action is found for it.
			panel.getActionMap().put(key, null);
		}
	}
}
