package com.melralix.linux;

/*
 * Class - MozillaPopupLinuxInitTask
 * 	First task of the control queue when a popup is its first browser.
 */
class MozillaPopupLinuxInitTask extends MozillaInitTask {
	public MozillaPopupLinuxInitTask(MozillaBrowserCanvas canvas) {
		super(canvas);
	}
}
