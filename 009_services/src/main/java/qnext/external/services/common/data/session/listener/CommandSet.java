package qnext.external.services.common.data.session.listener;

import qnext.external.services.common.data.interf.BaseCommandListener;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public interface CommandSet extends BaseCommandListener 
{
	/**
	 * Token holds no state, so the three constants differ only by identity. Compare them with ==.
	 */
	public static class Token {}
	static final Token tokenOne = new Token();
	static final Token tokenTwo = new Token();
	static final Token tokenThree = new Token();
	
	void execute(FilterMessage pi);
}
