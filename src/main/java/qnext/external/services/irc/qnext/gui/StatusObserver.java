package qnext.external.services.irc.qnext.gui;

/**
 * Hears the activity of the client, such as a file transfer that starts, pauses or finishes.
 */
public interface StatusObserver {
	void onStarted();

	void onPaused();

	void onFinished();
}
