/*
 * Contact view whose status label becomes a single space for state 6.
 */
package qnext.peernode.video;

/**
 * Peer status entry.
 */
public class PeerStatusEntry extends ContactView {

	@Override
	public void setStatus(int state) {
		super.setStatus(state);
		if (state == 6)
			statusLabel = " ";
	}
	
}
