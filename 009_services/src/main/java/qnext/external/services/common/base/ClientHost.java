package qnext.external.services.common.base;

// SKELETON
public interface ClientHost {
}
