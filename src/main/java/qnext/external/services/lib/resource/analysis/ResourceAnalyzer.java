package qnext.external.services.lib.resource.analysis;

import qnext.external.services.lib.system.files.CounterBase;

/**
 * Counts resources into a counter, each with the attributes it is analysed with. The owner and
 * context objects are the callers' (none use them).
 */
public class ResourceAnalyzer {
	private final CounterBase counter;

	public ResourceAnalyzer(CounterBase counter, Object owner) {
		this.counter = counter;
	}

	public void analyze(Object resource, int attributes, Object context) {
		counter.accumulate(resource, attributes);
	}
}
