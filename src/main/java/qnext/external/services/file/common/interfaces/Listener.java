package qnext.external.services.file.common.interfaces;

/**
 * An interface for objects that receive responses identified by a
 * unique object reference id.
 */
public interface Listener 
{
	/**
	 * @param reference
	 *        A unique object reference id
	 */
	public void handle(Long reference);
}
