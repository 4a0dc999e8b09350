package qnext.external.services.common.messaging;

// SKELETON
public class Connection {
}
