/*
 * Exposes a filter's controller and current state, one status method per lifecycle step (init,
 * connect, start, stop, halt, disconnect, destroy), and a matching Action per step, which
 * FilterSequence applies to a machine.
 */
package qnext.external.services.lib.framework.filter;

public interface StateMachine {
    FilterContext getController();

    FilterState getCurrentState();

    FilterState getInitStatus();

    FilterState getConnectStatus();

    FilterState getStartStatus();

    FilterState getStopStatus();

    FilterState getHaltStatus();

    FilterState getDisconnectStatus();

    FilterState getDestroyStatus();
    
    Action getInitAction();
    
    Action getConnectAction();
    
    Action getStartAction();

    Action getStopAction();

    Action getHaltAction();
    
    Action getDestroyAction();
    
    Action getDisconnectAction();
}
