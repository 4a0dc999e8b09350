/*
 * Sends a preference name with its value as a two-element array, name first, once the canvas has a
 * handle. The boolean and int constructors box the value and hand it to the Object constructor, so
 * task always sends an Object, whatever form the caller gave.
 */
package com.melralix.osx;

class SetPrefPropertyTask extends BrowserTask {
	protected String name;
	protected Object value;

	SetPrefPropertyTask(NativeBrowserCanvas canvas, String name, boolean value) {
		this(canvas, name, Boolean.valueOf(value));
	}

	SetPrefPropertyTask(NativeBrowserCanvas canvas, String name, int value) {
		this(canvas, name, new Integer(value));
	}

	SetPrefPropertyTask(NativeBrowserCanvas canvas, String name, Object value) {
		super(canvas);
		this.name = name;
		this.value = value;
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(580, new Object[] { name, value });
		return false;
	}
}
