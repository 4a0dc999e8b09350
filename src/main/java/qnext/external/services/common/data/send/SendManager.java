package qnext.external.services.common.data.send;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.representer.BindingInfo;
import qnext.external.services.common.data.send.listener.FileSendListener;
import qnext.external.services.lib.framework.filter.Filter;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * The owner of the listeners that fill container nodes on the sending side: a container keeps a
 * listener only when it is a member class of this class (see NodeContainer.onDataEvent).
 */
public class SendManager {

	/**
	 * Fills the children of a container: the container's request goes to the source, as a value
	 * holding this listener, and the source answers through fill.
	 */
	public static class Children implements FileSendListener {

		private final Filter source;

		private NodeContainer container;

		public Children(Filter source) {
			this.source = source;
		}

		public NodeContainer getContainer() {
			return container;
		}

		public void notifyFilter(ValueHolder value) {
			container = (NodeContainer) value.getValue();
			source.submit(new ValueHolder(this));
		}

		public void notifyUid(Duid duid) {
		}

		/** Sets the children of the container and ends this listener's part of its filling. */
		public void fill(BindingInfo[] children) {
			container.setChildNodes(children);
			container.setSent(this, true);
		}
	}
}
