package com.melralix.linux;

/*
 * Class - GetSelectedTextTask 
 * 	Task to retrieve selected text
 * 
 */
final class GetSelectedTextTask extends ResultTask {
	final MozillaBrowserCanvas browser;

	GetSelectedTextTask(MozillaBrowserCanvas browser, MozillaBrowserCanvas documentContainer) {
		super(documentContainer);
		this.browser = browser;
	}

	@Override
	public boolean task(TaskContext arg0) {
		setResult(NativeMozillaLibrary.getSelectedText(canvas.getNativePointer()));
		return false;
	}
}
