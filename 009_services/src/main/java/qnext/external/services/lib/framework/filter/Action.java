package qnext.external.services.lib.framework.filter;

/**
 * A step of a filter's state machine: it moves the machine on and returns the state reached.
 */
public interface Action {

	FilterState perform(FilterState2 machine);

	default FilterState apply(FilterState2 machine) {
		return perform(machine);
	}
}
