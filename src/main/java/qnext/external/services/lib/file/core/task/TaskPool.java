package qnext.external.services.lib.file.core.task;

import java.util.Iterator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import qnext.external.services.lib.common.util.task.filter.TaskFilter;

/**
 * A fixed number of named daemon threads that run the submitted tasks. Tasks of a higher priority
 * run first; tasks of one priority run in the order they were submitted, unless one is submitted
 * to go first among them.
 */
public class TaskPool {
    private final ThreadPoolExecutor executor;
    private long sequence;

    public TaskPool(int threads, final String name) {
        executor = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                public Thread newThread(Runnable task) {
                    Thread thread = new Thread(task, name);
                    thread.setDaemon(true);
                    return thread;
                }
            });
    }

    /** Queues the task at priority 0; a pool that no longer takes tasks throws TaskPoolException. */
    public void submit(Runnable task) throws TaskPoolException {
        submit(task, 0, false);
    }

    /**
     * Queues the task at the priority; first puts it ahead of the waiting tasks of that priority.
     */
    public void submit(Runnable task, int priority, boolean first) throws TaskPoolException {
        long order;
        synchronized (this) {
            order = ++sequence;
        }
        try {
            executor.execute(new Entry(task, priority, first ? -order : order));
        } catch (RejectedExecutionException e) {
            throw new TaskPoolException(e.getMessage());
        }
    }

    /** Takes back the waiting tasks that the filter picks and returns how many there were. */
    public int removeMatching(TaskFilter filter) {
        int count = 0;
        for (Iterator it = executor.getQueue().iterator(); it.hasNext();) {
            Entry entry = (Entry) it.next();
            if (filter.matches(entry.task) && executor.remove(entry)) {
                count++;
            }
        }
        return count;
    }

    private static class Entry implements Runnable, Comparable<Entry> {
        private final Runnable task;
        private final int priority;
        private final long order;

        Entry(Runnable task, int priority, long order) {
            this.task = task;
            this.priority = priority;
            this.order = order;
        }

        public void run() {
            task.run();
        }

        public int compareTo(Entry other) {
            if (priority != other.priority) {
                return (priority > other.priority) ? -1 : 1;
            }
            return (order < other.order) ? -1 : ((order == other.order) ? 0 : 1);
        }
    }
}
