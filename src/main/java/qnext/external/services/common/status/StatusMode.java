/*
 * Declares mode constants and an update callback for status handling.
 */
package qnext.external.services.common.status;

public interface StatusMode {
	public static final int MODE_NONE = 0;
	public static final int MODE_ACTIVE = 1; 
	
	public void update();
}
