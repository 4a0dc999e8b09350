package qnext.external.services.common.data.interf;

/**
 * Told when a task has no use in progress; count is the number of uses still running.
 */
public interface IdleListener
{
	public void onIdle(int count);
}
