package qnext.external.services.common.data;

import qnext.external.services.lib.framework.filter.FilterSequence;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.StatefulFilter;

/**
 * Adds the state machines of stateful filters to this sequence.
 */
public class FilterDataHandler extends FilterSequence
{    
  /**
   * Handle sequencing for the filter
   * 
   * 
   * @param aFilter The filter to be connected to the handler's state machine
   */
  public void handleFilter(StatefulFilter aFilter)
  {
	StateMachine machineState = aFilter.getMachine();
	// Adds the filter's state machine to this sequence under the machine's own open action; the
	// filter itself is not added.
	add(machineState.getStartAction(), machineState);
  }
}
