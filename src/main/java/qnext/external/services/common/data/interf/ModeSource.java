/*
 * Reports an integer mode, where NO_MODE (-1) means there is none.
 */
package qnext.external.services.common.data.interf;

public interface ModeSource 
{
	public final static int NO_MODE = -1;
	public int getMode();
}
