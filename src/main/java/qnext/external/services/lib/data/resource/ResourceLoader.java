package qnext.external.services.lib.data.resource;

/**
 * Builds Resources from raw data and compares existing Resources with fresh data.
 */
public interface ResourceLoader {
    /*
    Status values returned by compareStatus()
    ================================================
    */
    int EQUAL = 1;
    /**
     * The status values are distinct and none is zero.
     */
    int DIFFERENT = 2;
    int WRONG_TYPE = 3;
    int NOT_EXIST = 4;

    /* **************************************
        Instantiation
    ****************************************** */

    /**
     * Creates an instance without checked exceptions
     * @param data
     * @return instance of Resource
     */
    Resource createUnchecked(Object data);
    /**
     *
     * @param data
     * @throws ResourceException if error occurs
     * @return Resource
     */
    Resource create(Object data) throws ResourceException;

    /**
     *
     * @param data local instance
     * @param newData data to be evaluated
     * @return one of the status values above
     */
    int compareStatus(Resource data, Object newData);

    /**
     * 
     * @param data
     * @return non empty non null Object to be used as a descendant's tag
     */
    Object getTag(Object data);

}
