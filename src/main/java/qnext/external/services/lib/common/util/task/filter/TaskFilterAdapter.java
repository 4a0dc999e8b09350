package qnext.external.services.lib.common.util.task.filter;

/**
 * A filter that picks no task; subclasses override matches for the tasks they pick.
 */
public class TaskFilterAdapter implements TaskFilter
{
    public boolean matches(Object task)
    {
        return false;
    }
}
