package qnext.external.services.file.common.context;

// SKELETON
public class ServiceContext {
}
