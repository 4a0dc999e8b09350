package qnext.external.services.common.data.presenter.channel;

import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

/**
 * Takes the values that come in on a representer's update channel.
 */
public interface ValueListener
{
	public void onFilterChanged(FilterMessage msg);
}
