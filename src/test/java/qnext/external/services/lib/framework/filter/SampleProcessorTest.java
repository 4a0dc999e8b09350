/*
 * Checks that a message received by a filter attached to a SampleProcessor reaches the filter's
 * send on a worker thread, in the order received. Delivery must also resume after awaitThreads and
 * a new start. A filter with capacity 2 that no processor drains keeps only its two newest
 * messages.
 */
package qnext.external.services.lib.framework.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public class SampleProcessorTest {

	/**
	 * Records each payload passed to send in a blocking queue, so the test can wait for the worker
	 * thread with a timed poll.
	 */
	private static class RecordingFilter extends BufferedFilter {
		final BlockingQueue sent = new LinkedBlockingQueue();

		public void send(FilterMessage message) {
			sent.add(message.getPayload());
		}
	}

	@Test
	public void aReceivedMessageIsDeliveredByAWorkerThread() throws Exception {
		SampleProcessor processor = new SampleProcessor(1, "test");
		RecordingFilter filter = new RecordingFilter();
		processor.attach(filter);
		processor.start();
		try {
			filter.receive(new FilterMessage("first"));
			filter.receive(new FilterMessage("second"));
			// poll waits up to 5 s and returns null on timeout, so an undelivered message fails
			// the assertion instead of hanging.
			assertEquals("first", filter.sent.poll(5, TimeUnit.SECONDS));
			assertEquals("second", filter.sent.poll(5, TimeUnit.SECONDS));
		} finally {
			// Runs in finally so the worker threads stop even when an assertion fails.
			processor.destroy();
		}
	}

	@Test
	public void aProcessorStartedAgainAfterAPauseStillDelivers() throws Exception {
		SampleProcessor processor = new SampleProcessor(1, "test");
		RecordingFilter filter = new RecordingFilter();
		processor.attach(filter);
		processor.start();
		try {
			filter.receive(new FilterMessage("before"));
			assertEquals("before", filter.sent.poll(5, TimeUnit.SECONDS));
			// awaitThreads comes between the two starts; the test checks that the second start
			// still delivers.
			processor.awaitThreads();
			processor.start();
			filter.receive(new FilterMessage("after"));
			assertEquals("after", filter.sent.poll(5, TimeUnit.SECONDS));
		} finally {
			processor.destroy();
		}
	}

	@Test
	public void aFullBufferDropsItsOldestMessage() {
		RecordingFilter filter = new RecordingFilter();
		// No processor is attached, so received messages stay in the queue and send is never
		// called.
		filter.setCapacity(2);
		filter.receive(new FilterMessage("a"));
		filter.receive(new FilterMessage("b"));
		filter.receive(new FilterMessage("c"));
		assertEquals(2, filter.getQueue().size());
		// Receiving c into a full queue of two drops a, the oldest, and leaves b at the head.
		assertEquals("b", ((FilterMessage) filter.getQueue().iterator().next()).getPayload());
		assertTrue(filter.sent.isEmpty());
	}
}
