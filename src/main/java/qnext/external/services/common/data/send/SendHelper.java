package qnext.external.services.common.data.send;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Property;
import qnext.external.services.common.data.PropertySet;
import qnext.external.services.common.data.interf.BaseCommandListener;
import qnext.external.services.common.data.interf.CommandListener;
import qnext.external.services.common.data.interf.FilterSource;
import qnext.external.services.common.data.interf.PropertiesHolder;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.interf.SourceListener;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.common.data.send.callback.SendCallback;
import qnext.external.services.common.data.send.listener.FileSendListener;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.lib.framework.filter.BufferedFilter;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

/**
 * Send handler for the state of a node: the node asks for its properties through its callback
 * (a Fields, which also holds the names of the properties it sends), the request goes to the
 * source as a command, and the property that the source answers is set on the node, which is
 * then accepted.
 */
public class SendHelper extends SendHandler
{
	private CommandListener listInterface;

	private Fields fields = new Fields();

	private DataTreeNode node;

	private final SourceListener updateListener = new SourceListener()
	{
		public void onProperty(FilterMessage message)
		{
			DataTreeNode target = node;
			if (null == target)
			{
				return;
			}
			if (target instanceof PropertyHolder && message.getPayload() instanceof Property)
			{
				((PropertyHolder) target).setProperty((Property) message.getPayload());
			}
			target.setAccepted(fields, true);
		}
	};

	@Override
	public void setListInterface(BaseCommandListener listInterface)
	{
		this.listInterface = (CommandListener) listInterface;
	}

	@Override
	public FilterSource getUpdateListener()
	{
		return updateListener;
	}

	@Override
	public SendCallback getSendCallback()
	{
		return fields;
	}

	@Override
	protected StateMachine createMachine()
	{
		return new StateFilterHandler(this);
	}

	private class StateFilterHandler extends SendHandler.SendFilterHandler
	{
		public StateFilterHandler(FilterContext destination)
		{
			super(destination);
		}

		@Override
		public FilterState getStartStatus()
		{
			FilterState state = super.getStartStatus();
			sampleProcessor.attach(fields);
			return state;
		}

		@Override
		public FilterState getStopStatus()
		{
			sampleProcessor.detach(fields);
			return super.getStopStatus();
		}
	}

	/**
	 * The callback of a node: it queues the node's request, and hands it on to the source when the
	 * handler runs.
	 */
	public class Fields extends BufferedFilter implements SendCallback, FileSendListener
	{
		private String[] names;
		private Duid duid;

		public Fields()
		{
			super(SendHelper.this);
		}

		/** The names of the properties that the node sends. */
		public void setNames(String[] names)
		{
			this.names = names;
		}

		public String[] getNames()
		{
			return names;
		}

		public void onNull(FilterMessage message)
		{
			if (message.getPayload() instanceof DataTreeNode)
			{
				node = (DataTreeNode) message.getPayload();
			}
			receive(message);
		}

		@Override
		public void handleMessage(FilterMessage message)
		{
			listInterface.onCommand(message);
		}

		public void onNode(Duid duid)
		{
			this.duid = duid;
			listInterface.handle(duid);
		}

		public void notifyUid(Duid duid)
		{
			this.duid = duid;
		}

		/**
		 * A node of the other node sets (a DataNode) asks for the properties it names: the
		 * request goes to the source as a command, which answers through accept.
		 */
		public void notifyFilter(qnext.external.services.lib.framework.filter.holder.ValueHolder filter)
		{
			listInterface.onCommand(filter);
		}

		/**
		 * Sets the properties that the source answers on the node and ends this callback's part of
		 * its filling.
		 */
		public void accept(DataNode target, PropertySet properties)
		{
			((PropertiesHolder) target).setProperties(properties);
			target.setSent(this, true);
		}
	}
}
