/*
 * Hands a script string to the native view with message 450, once the canvas has a view handle.
 */
package com.melralix.osx;

class ExecuteScriptTask extends BrowserTask {
	protected String script;

	ExecuteScriptTask(NativeBrowserCanvas canvas, String script) {
		super(canvas);
		this.script = script;
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(450, script);
		return false;
	}
}
