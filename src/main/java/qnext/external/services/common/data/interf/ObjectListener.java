/*
 * Listener that receives any single object through onObject.
 */
package qnext.external.services.common.data.interf;

public interface ObjectListener extends BaseListener
{
	public void onObject(Object arg);
}
