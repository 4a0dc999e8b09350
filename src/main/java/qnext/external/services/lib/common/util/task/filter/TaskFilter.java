package qnext.external.services.lib.common.util.task.filter;

/**
 * Picks the waiting tasks of a task pool, for example the ones to take back.
 */
public interface TaskFilter
{
    /** True when the task is one of those picked. */
    public boolean matches(Object task);
}
