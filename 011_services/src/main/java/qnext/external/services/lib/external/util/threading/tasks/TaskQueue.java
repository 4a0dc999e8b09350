package qnext.external.services.lib.external.util.threading.tasks;

// SKELETON
public class TaskQueue {
}
