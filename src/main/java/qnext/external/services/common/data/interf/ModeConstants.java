/*
 * Three byte mode values, 0 to 2, for implementing classes.
 */
package qnext.external.services.common.data.interf;

public interface ModeConstants 
{
	public final static byte MODE_0  = 0;
	public final static byte MODE_1  = 1;
	public final static byte MODE_2  = 2;
}
