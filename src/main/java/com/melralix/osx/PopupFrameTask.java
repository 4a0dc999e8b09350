package com.melralix.osx;

/**
 * The popup whose window a WindowCloseListener closes.
 */
final class PopupFrameTask {
	final MozillaPopupOSX owner;

	PopupFrameTask(MozillaPopupOSX owner) {
		this.owner = owner;
	}

	static MozillaPopupOSX getOwner(PopupFrameTask task) {
		return task.owner;
	}
}
