/*
 * Declares a single no-argument update callback for implementers.
 */
package qnext.peernode.video;

public interface Updatable
{
	public void update();
}
