package qnext.external.services.common.data.session.listener;

import qnext.external.services.common.data.interf.BaseCommandListener;
import qnext.external.services.common.data.interf.SelectRepresentation;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public interface CommandSet extends BaseCommandListener, SelectRepresentation
{
	/**
	 * Token holds no state, so the three constants differ only by identity. Compare them with ==.
	 */
	public static class Token {}
	static final Token tokenOne = new Token();
	static final Token tokenTwo = new Token();
	static final Token tokenThree = new Token();
	// The three commands as a subscription sends them
	static final Token REQUEST_UPDATE = tokenOne;
	static final Token STOP = tokenTwo;
	static final Token CLOSE = tokenThree;
	// The three commands as a file transfer sends them
	static final Token CREATE = tokenOne;
	static final Token CANCEL = tokenTwo;
	static final Token PAUSE_OR_RESUME = tokenThree;
	
	void execute(FilterMessage pi);
}
