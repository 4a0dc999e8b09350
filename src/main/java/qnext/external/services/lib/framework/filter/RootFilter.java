package qnext.external.services.lib.framework.filter;

/**
 * The photo service's name for the state machine of a filter (a StateMachine), as the filter's
 * createRootFilter() makes it.
 */
public interface RootFilter extends StateMachine
{
}
