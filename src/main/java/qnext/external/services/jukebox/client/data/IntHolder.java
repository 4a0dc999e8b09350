/*
 * Immutable holder for a single int, set only in the constructor.
 */
package qnext.external.services.jukebox.client.data;

public class IntHolder {

    private int value;
    
    public IntHolder(int val) { value = val; }
    
    public int getValue() { return value; }

}
