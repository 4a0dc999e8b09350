/*
 * Asks whether the view can go forward. With no view, the result becomes Integer 0. Otherwise the
 * native peer or a message fills result, based on inEventQueue.
 */
package com.melralix.osx;

class CanGoForwardTask extends ResultTask {
	CanGoForwardTask(NativeBrowserCanvas mozilla, boolean queue) {
		super(mozilla, queue);
	}

	public boolean task() {
		if (mozilla.getHandle() == 0) {
			setResult(new Integer(0));
			return false;
		}
		// Safari canvases use their own native call.
		if (inEventQueue) {
			if (mozilla instanceof SafariBrowserCanvas) {
				NativeMozillaLibrary.canGoForwardSafari(mozilla.getNativePeer(), result);
			} else {
				NativeMozillaLibrary.canGoForward(mozilla.getNativePeer(), result);
			}
			return false;
		}
		mozilla.sendMessage(1020, result);
		return false;
	}
}
