package com.melralix.osx;

/**
 * A task whose caller waits for a result, which the native side hands back through the holder.
 * inEventQueue tells that the caller already runs on the queue's thread, so the native call is
 * made directly.
 */
abstract class ResultTask extends BrowserTask {
	protected NativeBrowserCanvas mozilla;
	protected boolean inEventQueue;
	protected ResultHolder result = new ResultHolder();

	ResultTask(NativeBrowserCanvas mozilla, boolean inEventQueue) {
		super(mozilla);
		this.mozilla = mozilla;
		this.inEventQueue = inEventQueue;
	}

	public Object getResult() {
		return result.get();
	}

	protected void setResult(Object value) {
		result.set(value);
	}
}
