package qnext.external.services.lib.framework.filter;

/**
 * Call back of a FilterRequest object to participating filters.
 */
public interface FilterListener {
    /**
     * Invoke this listener for a target.
     * 
     * @param target
     *            the object which wants to communicate back with the request.
     * @param method the name of the calling code
     * @param message the status message to send
     *            
     * @see FilterRequest
     */
    public void invoke(Object target, String method, String message);

    /**
     * Test whether this request matches a target.
     * 
     * @param target
     *            a prospective target
     *            
     * @return true if the request matches the target
     * @see FilterRequest
     */
    public boolean matches(Object target);
    
    /**
     * Test whether a target accepts this request.
     * 
     * @param target
     *            the target to test
     *            
     * @return true if the target accepts the request
     * 
     * @see FilterRequest
     */    
    public boolean accepts(Object target);
}
