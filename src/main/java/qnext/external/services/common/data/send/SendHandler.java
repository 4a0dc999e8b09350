package qnext.external.services.common.data.send;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.BaseCommandListener;
import qnext.external.services.common.data.interf.FilterSource;
import qnext.external.services.common.data.interf.MetadataSink;
import qnext.external.services.common.data.send.callback.SendCallback;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.FilterStateMachine;
import qnext.external.services.lib.framework.filter.SampleProcessor;
import qnext.external.services.lib.framework.filter.StatefulFilter;

/**
 * A filter that sends the nodes of one part of the data tree: it takes the list it answers to,
 * gives the source of its updates and the callback that nodes report to.
 */
public abstract class SendHandler extends StatefulFilter
{
	private static final String PROCESSOR_NAME = "SendHandler";

	/** The root of the sub tree that this handler sends, as the node callback names it. */
	protected Duid subTreeRootDuid;

	public abstract void setListInterface(BaseCommandListener listInterface);

	public abstract FilterSource getUpdateListener();

	public abstract SendCallback getSendCallback();

	/**
	 * The state machine of a send handler: while running it holds the shared worker pool that
	 * its listeners are attached to.
	 */
	protected static class SendFilterHandler extends FilterStateMachine
	{
		protected SampleProcessor sampleProcessor;

		public SendFilterHandler(FilterContext destination)
		{
			super(destination);
		}

		@Override
		public FilterState getStartStatus()
		{
			sampleProcessor = SampleProcessor.acquire(1, PROCESSOR_NAME);
			sampleProcessor.start();
			return super.getStartStatus();
		}

		@Override
		public FilterState getStopStatus()
		{
			FilterState state = super.getStopStatus();
			SampleProcessor.release(PROCESSOR_NAME);
			return state;
		}
	}

	/**
	 * Base of the handlers that answer a send request for one item.
	 */
	public static class Base implements MetadataSink
	{
	}
}
