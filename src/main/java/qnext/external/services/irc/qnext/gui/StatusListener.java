/*
 * Shows connection and activity status on the ChatPanel taken from the ChatContext when it is
 * built. Each update is wrapped in a Runnable and posted through SkinThreads.invokeLater instead
 * of touching the panel in the caller's call. The three StatusObserver callbacks post the fixed
 * labels Started, Paused and Finished, and showConnectionState posts Connected or Disconnected.
 */
package qnext.external.services.irc.qnext.gui;

import qnext.external.services.common.gui.skin.SkinThreads;
import qnext.external.services.irc.qnext.gui.qnext.skin.ui.ChatPanel;

public final class StatusListener implements StatusObserver //NORES
{
	private final ChatPanel view;


	StatusListener(
		final ChatContext chatContext )
	{
		view =
			chatContext.getView();
	}


	void reset()
	{
		// nothing to reset
	}


	void showConnectionState(final String cid, final boolean connected)
	{
		SkinThreads.invokeLater(new Runnable()
		{
			public void run()
			{
				final String text =
					(connected)? "Connected": "Disconnected";
				view.setConnectionStatus(text);
			}
		});
	}


	public void onStarted()
	{
		postStatus("Started");
	}

	public void onPaused()
	{
		postStatus("Paused");
	}

	public void onFinished()
	{
		postStatus("Finished");
	}


	private void postStatus(final String status)
	{
		SkinThreads.invokeLater(new Runnable()
		{
			public void run()
			{
				view.setActivityStatus(status);
			}
		});
	}
}
