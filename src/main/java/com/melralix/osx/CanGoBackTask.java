/*
 * Asks whether the view can go back. With no view, the result is 0. Otherwise a native call or a
 * message fills result, based on inEventQueue.
 */
package com.melralix.osx;

class CanGoBackTask extends ResultTask {
	CanGoBackTask(NativeBrowserCanvas mozilla, boolean queue) {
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
				NativeMozillaLibrary.canGoBackSafari(mozilla.getNativePeer(), result);
			} else {
				NativeMozillaLibrary.canGoBack(mozilla.getNativePeer(), result);
			}
			return false;
		}
		mozilla.sendMessage(1010, result);
		return false;
	}
}
