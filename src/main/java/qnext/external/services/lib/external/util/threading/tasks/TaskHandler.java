package qnext.external.services.lib.external.util.threading.tasks;

/**
 * Processes the tasks a {@link TaskQueue} takes off its queue, one at a time.
 */
public interface TaskHandler {

	void process(Object task);
}
