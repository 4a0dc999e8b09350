package qnext.external.services.lib.framework.filter;

/**
 * getName2 names the filter in describe output and in FilterGroup's removal messages.
 */
public interface FilterRequest {
    String getName2();
    
    CompositeFilter getFilter();
    void setFilter(CompositeFilter f);
    
    FilterListener getListener();
    void setListener(FilterListener l);
}
