package qnext.peernode.video;

import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;

/**
 * The event-listener class for the configuration stages of a player.
 * It realizes and prefetches the player and lets the calling thread
 * wait until the configuration is complete or has failed.
 *
 * @see javax.media.ControllerListener
 * @see javax.media.bean.playerbean.MediaPlayer
 * @see javax.media.Player
 */
public final class PlayerEventListener implements ControllerListener 
{
	/**
	 * Drives the chain realize, then prefetch on RealizeCompleteEvent, then release the waiter and
	 * start on PrefetchCompleteEvent.
	 */
	private PlayerControl player = null;
	private boolean busy = false;

	protected PlayerEventListener(PlayerControl player)
	{
		this.player = player;
	}

	/**
	 * This method makes the player realize and waits till it is prefetched or an error is received.
	 */
	protected synchronized void realizeAndWait()
	{
		// busy is set before realize, so a completion arriving quickly cannot be missed. Events
		// wait for this lock until wait() inside waitWhileBusy releases it.
		busy = true;
		player.realize();
		waitWhileBusy();
	}

	/**
	 * Dispatches realize, prefetch and error events.
	 * @param evt The event received from the player.
	 * @see javax.media.ControllerEvent
	 */
	public synchronized void controllerUpdate(ControllerEvent evt)
	{
		if (evt instanceof RealizeCompleteEvent)
		{
			onRealized((RealizeCompleteEvent)evt);
		}
		else if (evt instanceof PrefetchCompleteEvent)
		{
			onPrefetched((PrefetchCompleteEvent)evt);
		}
		else if (evt instanceof ControllerErrorEvent)
		{
			onError ((ControllerErrorEvent)evt);
		}
	}

	/** This method is called when player is successfully realized. */
	private void onRealized(RealizeCompleteEvent evt)
	{
		player.prefetch();
	}

	/** This method is called when the player is setup. */
	private void onPrefetched(PrefetchCompleteEvent evt)
	{
		busy = false;
		// The waiter is released before start is called. start runs while this listener's lock is
		// held.
		notifyAll();

		player.start();
	}

	/**
	 * Error event can occur at any stage. It reconnects an active call or reports the error.
	 * @param evt The error event that has been received.
	 */
	private void onError(ControllerErrorEvent evt)
	{
		VideoLog.logError(4, evt.toString());
		if(VideoManager.getInstance().getConferenceController().isCallActive())
			VideoManager.getInstance().getConferenceController().reconnect();
		else
			VideoManager.getInstance().getCallManager().endCall(CallResponse.END_CALL);
		// Errors also clear busy, so realizeAndWait cannot block forever on a failed player.
		busy = false;
		notifyAll();
	}
	
	/** This method waits (since <code>busy == true</code>) for any of notifications to arrive. */
	private synchronized void waitWhileBusy() 
	{
		while (busy) {
			try
			{
				// The timed wait re-checks busy. Interrupts are ignored, so only busy becoming
				// false ends the loop.
				wait(500);
			} catch (InterruptedException ie)
			{
				//ignore it
			}
		}
	}
}
