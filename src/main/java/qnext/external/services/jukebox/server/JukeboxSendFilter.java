/*
 * Extends the base send chain with a payload sender whose listener comes from the filter's
 * listener factory.
 */
package qnext.external.services.jukebox.server;

import qnext.external.services.common.data.interf.PairListener;
import qnext.external.services.common.data.payload.PayloadSender;
import qnext.external.services.common.data.send.SendChain;
import qnext.external.services.common.data.send.SendFilter;

public class JukeboxSendFilter extends SendFilter {

	public JukeboxSendFilter(Class listenerFactory) {
        super(listenerFactory);
    }

    @Override
    protected SendChain createSender() {
        // Builds on the base chain. It adds a payload sender bound to this filter and initialized
        // before its listener is set, and returns the chain inactive.
        SendChain filter = super.createSender();
        PayloadSender sender = new PayloadSender();
        sender.setFilter(this);
        sender.init();
        PairListener listener = getListenerFactory().newListener();
        sender.setListener(listener);
        filter.addSender(sender);
        filter.setActive(false);
        return filter;
    }
	
}
