package com.melralix.linux;

/*
 * Class - MozillaPopupInitTask
 * 	First task of the control queue when a popup is its first browser.
 */
class MozillaPopupInitTask extends MozillaInitTask {
	public MozillaPopupInitTask(MozillaBrowserCanvas canvas) {
		super(canvas);
	}
}
