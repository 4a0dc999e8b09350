package qnext.external.services.qnextmypc.dialog;

/**
 * Listens to the page model: each change of the model is posted to it.
 */
public interface ConfigCallback {
    public void postEvent(int type, Object value);
}
