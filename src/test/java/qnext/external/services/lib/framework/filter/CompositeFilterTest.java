package qnext.external.services.lib.framework.filter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The filter graphs of the jukebox (the client's GraphBuilder, the server's send filters) are
 * composite filters: connecting, starting and stopping one does the same to every filter added
 * to it, and the composite ends in the state its own machine expects.
 */
public class CompositeFilterTest {

	@Test
	public void aCompositeStartsAndStopsTheFiltersAddedToIt() {
		CompositeFilter graph = new CompositeFilter() {
		};
		StatefulFilter child = new StatefulFilter() {
		};
		assertEquals(FilterState.INITIALIZED, graph.init());
		child.setFilter(graph);
		assertEquals(FilterState.INITIALIZED, child.init());

		assertEquals(FilterState.CONNECTED, graph.connect());
		assertEquals(FilterState.CONNECTED, child.getMachine().getCurrentState());
		assertEquals(FilterState.STARTED, graph.start());
		assertEquals(FilterState.STARTED, child.getMachine().getCurrentState());
		assertEquals(FilterState.STOPPED, graph.stop());
		assertEquals(FilterState.STOPPED, child.getMachine().getCurrentState());
	}

	@Test
	public void stopIsRefusedForAFilterThatNeverStarted() {
		StatefulFilter filter = new StatefulFilter() {
		};
		assertEquals(FilterState.NEW, filter.stop());
	}
}
