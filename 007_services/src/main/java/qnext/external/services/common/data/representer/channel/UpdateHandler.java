package qnext.external.services.common.data.representer.channel;

// SKELETON
public interface UpdateHandler {
}
