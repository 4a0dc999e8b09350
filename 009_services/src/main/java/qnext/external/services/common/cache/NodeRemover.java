package qnext.external.services.common.cache;

// SKELETON
public class NodeRemover {
}
