package qnext.external.services.common.network;

// SKELETON
public interface NetworkListener {
}
