package com.melralix.osx;

/**
 * Runs one DOM operation, given by its code, on a native document, element or range. The native
 * side gets the pointer, the arguments and the result holder, in that order.
 */
public class GetDomDoc extends ResultTask {
	protected Object[] message;
	protected int operation;

	public GetDomDoc(boolean inEventQueue, NativeBrowserCanvas browser, int pointer, int operation, Object... args) {
		super(browser, inEventQueue);
		this.operation = operation;
		message = new Object[args.length + 2];
		message[0] = new Integer(pointer);
		System.arraycopy(args, 0, message, 1, args.length);
		message[args.length + 1] = result;
	}

	public boolean task() {
		if (mozilla.getHandle() == 0) {
			setResult(null);
			return false;
		}
		if (inEventQueue) {
			NativeMozillaLibrary.getDomMethod(mozilla, operation, message);
			return false;
		}
		mozilla.sendMessage(operation, message);
		return false;
	}
}
