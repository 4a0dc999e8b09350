/*
 * Stateful filter that publishes a TypeDataPair as a sender node and then tells a PairListener
 * about it. When its state machine asks for the init status, it finds the SendTask in the filter
 * environment, keyed by the NodeRegistry class. Each sendPayload call removes the node made by the
 * previous call and creates a fresh one. destroy runs its teardown at most once.
 */
package qnext.external.services.common.data.payload;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.PairListener;
import qnext.external.services.common.data.send.SendTask;
import qnext.external.services.common.data.treemodel.NodeRegistry;
import qnext.external.services.common.data.treemodel.NodeType;
import qnext.external.services.common.data.treemodel.SearchResultsNode;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.common.data.wrapper.DataException;
import qnext.external.services.lib.framework.filter.EnvironmentInterface;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterStateMachine;
import qnext.external.services.lib.framework.filter.StatefulFilter;

public class PayloadSender  extends StatefulFilter
{
	private PairListener listener;
    private SendTask sendService;
	/**
	 * A throwaway NodeRegistry is built only to get its Class, which is the key passed to
	 * findByClass.
	 */
	private static final Class nodeRegistryClass = new NodeRegistry().getClass();
	private SearchResultsNode lastEntry;

	public void setListener(PairListener olistener)
	{
		this.listener = olistener;
	}

	public PayloadSender()
    {
        super();
    }

	/**
	 * sendService must already be set by the init state, and a listener must already be set, or
	 * this throws NullPointerException.
	 */
	public void sendPayload(TypeDataPair arg0, TextPayload payload) 
	{
		// Each call replaces, rather than adds to, the node created by the previous call.
		if (null != lastEntry) {
			sendService.removeNode(lastEntry.getDuid(), false);
		}
		
		try 
		{
			// The listener hears of the pair only after createNode succeeds. On DataException the
			// trace is printed and no notification is sent.
			lastEntry = (SearchResultsNode) sendService.createNode(arg0, Duid.DEFAULT_PARENT, NodeType.SENDER);
			listener.onPair(arg0);
		} 
		catch (DataException e) {
			e.printStackTrace();
		}
	}

	protected class InitStateMachine extends FilterStateMachine
    {
        public InitStateMachine(FilterContext ctx)
        {
            super(ctx);
        }
        @Override
        public FilterState getInitStatus()
        {
            EnvironmentInterface ctx = PayloadSender.this.getEnvironment();
            // The lookup happens when the init status is requested, so sendService stays null
            // until the state machine reaches that point.
            sendService = (SendTask) ctx.findByClass(nodeRegistryClass); 
            return super.getInitStatus();
        }
    }

    @Override
    protected StateMachine createMachine()
    {
        return new InitStateMachine(this);
    }
    
    /**
     * Stays PURGE1 until a destroy call claims teardown, and stays PURGE2 after that.
     */
    private int destroyState = PURGE1;
	private static final int PURGE1 = 0;
	private static final int PURGE2 = 1;

    @Override
    public void destroy()
    {
    	// The unlocked read lets later calls return fast. The re-read inside the lock lets only
    	// one of two racing callers move from PURGE1 to PURGE2 and go on.
    	if (destroyState == PURGE1) {
    		synchronized (this) {
    			if (destroyState == PURGE1) {
    				destroyState = PURGE2;
    			}
    			else {
    				return;
    			}
    		}
    	}
    	else if (destroyState == PURGE2) {
    		return;
    	}
    	super.destroy();
    	sendService = null;
    }
}
