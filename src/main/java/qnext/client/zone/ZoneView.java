package qnext.client.zone;

/**
 * The views of a zone: each one hosts a service client in its panel and says when it is ready.
 */
public interface ZoneView
{
	/**
	 * Told once a view has finished connecting its client, whether that succeeded or not.
	 */
	public interface CompletionCallback
	{
		public void completed();
	}
}
