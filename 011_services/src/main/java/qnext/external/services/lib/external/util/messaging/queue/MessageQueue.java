package qnext.external.services.lib.external.util.messaging.queue;

// SKELETON
public class MessageQueue {
}
