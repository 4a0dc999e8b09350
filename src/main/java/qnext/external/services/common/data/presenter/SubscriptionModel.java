/*
 * A filter through which a FileTransferController exchanges commands and values with the graph.
 * connectToGraph registers the accessor names, asks the listener to connect the model and starts
 * it. The graph then provides the output CommandSet, which gets the root duid on start, commands
 * on request and CLOSE on stop. Incoming values update the timestamp or date, or queue a FilePath
 * with the owner. The output must be set before start, because the start status uses it.
 */
package qnext.external.services.common.data.presenter;

import java.util.Date;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.session.listener.CommandSet;
import qnext.external.services.common.data.presenter.channel.ValueListener;
import qnext.external.services.common.gui.FileTransferController;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterListener;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterStateMachine;
import qnext.external.services.lib.framework.filter.StatefulFilter;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public class SubscriptionModel extends StatefulFilter {
	private Duid rootDuid = Duid.UNDEFINED;
	private FileTransferController owner;
	private CommandSet output;
	private ValueListener input = new ValueHandler();
	private long timestamp;
	private Date date;

	public SubscriptionModel(FileTransferController owner, Duid _rootDuid) {
		this.owner = owner;
		rootDuid = _rootDuid;
	}

	// registers the accessors of this filter with the listener
	// and starts the filter
	public void connectToGraph() {
		FilterListener notifier = getListener();
		// Accessor names are registered before connecting. The result of matches is not checked,
		// and start runs either way.
		notifier.invoke(this, "getInUpdateOriginal", "setOutSelectOriginal");
		notifier.matches(this);

		start();
	}

	// disconnects this filter from the listener
	public void disconnectFromGraph() {
		getListener().accepts(this);
	}

	public void sendPath(String host, KPath path) {
		// Host and path go out as two separate messages, in that order.
		output.execute(new FilterMessage(host));
		output.execute(new FilterMessage(path));
	}

	public void requestUpdate() {
		output
				.execute(new FilterMessage(
						CommandSet.REQUEST_UPDATE));
	}

	public void sendStop() {
		output.execute(new FilterMessage(
				CommandSet.STOP));
	}

	public void sendClose() {
		output.execute(new FilterMessage(
				CommandSet.CLOSE));
	}

	// sets the output for this model filter
	public void setOutSelectOriginal(CommandSet output) {
		this.output = output;
	}

	// provides the listener for incoming values
	public ValueListener getInUpdateOriginal() {
		return input;
	}

	public Duid getRootDuid() {
		return rootDuid;
	}

	@Override
	protected StateMachine createMachine() {
		return new ActivationHandler(this);
	}

	public long getTimestamp() {
		return timestamp;
	}

	public Date getDate() {
		return date;
	}

	// sends the root duid on activation and a close command on deactivation
	public class ActivationHandler extends FilterStateMachine {
		public ActivationHandler(FilterContext context) {
			super(context);
		}

		@Override
		public FilterState getStartStatus() {
			// The root duid is the first thing sent on activation.
			output.handle(rootDuid);
			return super.getStartStatus();
		}

		@Override
		public synchronized FilterState getStopStatus() {
			sendClose();
			return super.getStopStatus();
		}
	}

	private class ValueHandler implements ValueListener {
		public void onFilterChanged(FilterMessage msg) {
			Object obj = msg.getPayload();

			// Long and FilePath are exclusive branches, but Date is tested separately.
			if (obj instanceof Long) {
				Long l = (Long) obj;
				timestamp = l.longValue();

			} else if (obj instanceof FilePath) {
				owner.queueInfo(SubscriptionModel.this, (FilePath) obj);
			}
			if (obj instanceof Date)
				date = (Date) obj;

		}

	}

	/**
	 * 0 while alive and 1 once destroy has begun; only the first caller reaches super.destroy.
	 */
	private int destroyState = 0;

	@Override
	public void destroy() {
		if (destroyState == 0) {
			synchronized (this) {
				if (destroyState == 0)
					destroyState = 1;
				else
					return;
			}
		} else if (destroyState == 1)
			return;

		super.destroy();
	}

}
