package qnext.external.services.common.data.send.listener;

/**
 * Contains API to check if object is processed and mark it as processed.
 */
public interface SendCallback {

    /**
     * Return true if object is already processed on the client side.
     *
     * @param object send object param
     * @return processed (true), otherwise (false)
     */
    boolean isSent(Object object);

    /**
     * Mark object as processed.
     *
     * @param object send object param
     * @param p flag
     */
    void setSent(Object object, boolean p);

}
