package qnext.external.services.common.app.context;

// SKELETON
public class AppContext {
}
