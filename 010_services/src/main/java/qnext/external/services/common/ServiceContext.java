package qnext.external.services.common;

// SKELETON
public class ServiceContext {
}
