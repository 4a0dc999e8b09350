package qnext.external.services.lib.framework.filter;

/**
 * The events that travel through the filter graph.
 */
public final class FilterEvent {

	private FilterEvent() {
	}

	/**
	 * A message handed from one filter to the next: it carries one payload, which each receiver
	 * reads under the name its code uses.
	 */
	public static class FilterMessage {

		private final Object payload;

		public FilterMessage(Object payload) {
			this.payload = payload;
		}

		public Object getPayload() {
			return payload;
		}

		public Object getValue() {
			return payload;
		}

		public Object getData() {
			return payload;
		}

		public Object getContent() {
			return payload;
		}

		public Object getNode() {
			return payload;
		}

		@Override
		public String toString() {
			return "FilterMessage[" + payload + "]";
		}
	}
}
