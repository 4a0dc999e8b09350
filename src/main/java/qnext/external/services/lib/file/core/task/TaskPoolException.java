package qnext.external.services.lib.file.core.task;

/**
 * A task that the pool did not take.
 */
public class TaskPoolException extends Exception {

    public TaskPoolException(String message) {
        super(message);
    }
}
