package qnext.external.services.lib.framework.filter;

/**
 * Gives a filter's controller, its state for each phase and its actions; CompositeView computes
 * several states from its group.
 */
public interface StateMachine {
    FilterContext getController();

    FilterState getCheckStatus();

    FilterState getInitStatus();

    FilterState getStopStatus();

    FilterState getDoStatus();

    FilterState getForStatus();

    FilterState getByteStatus();

    FilterState getAStatus();

    FilterState getReleaseStatus();
    
    Action getEnterAction();
    
    Action getExitAction();
    
    Action getOpenAction();

    Action getCloseAction();

    Action getInitAction();
    
    Action getCheckAction();
    
    Action getDestroyAction();
}
