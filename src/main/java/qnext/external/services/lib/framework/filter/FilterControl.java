package qnext.external.services.lib.framework.filter;

/**
 * Every lifecycle call returns the filter state reached after the call.
 */
public interface FilterControl 
{
	// Returns status
	public FilterState init();

	// Returns status
	public FilterState connect();

	// Returns status
	public FilterState stop();
	
	// Returns status
	public FilterState start();
	
	// Returns status
	public FilterState halt();
	
	// Returns status
	public FilterState disconnect();
		
	public String getFilterName();
}
