package qnext.external.services.lib.core;

/**
 * Lets a long task be cancelled by its owner and asked whether it was.
 */
public interface CancelToken
{
	public boolean isCancelled();

	public void cancel();
}
