package qnext.external.services.lib.framework.filter;

/**
 * getFilterName names the filter in describe output and in FilterGroup's removal messages.
 */
public interface FilterRequest {
    String getFilterName();
    
    CompositeFilter getFilter();
    void setFilter(CompositeFilter f);
    
    FilterListener getListener();
    void setListener(FilterListener l);
}
