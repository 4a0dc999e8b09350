package qnext.external.services.lib.framework.filter;

/**
 * A step of a filter's state machine: it moves the machine on and returns the state reached.
 */
public interface Action {

	FilterState perform(StateMachine machine);

	default FilterState apply(StateMachine machine) {
		return perform(machine);
	}
}
