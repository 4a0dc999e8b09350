/*
 * Holds an ObjectListener as state, with a getter and a setter.
 */
package qnext.external.services.common.data.interf;

public interface StateProvider 
{
	public ObjectListener getState();
	public void setState(ObjectListener state);
}
