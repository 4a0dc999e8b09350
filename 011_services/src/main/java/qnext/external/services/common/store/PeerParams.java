package qnext.external.services.common.store;

// SKELETON
public class PeerParams {
}
