/*
 * Immutable holder for a single double, set only in the constructor.
 */
package qnext.external.services.jukebox.client.data;

public class DoubleHolder {

    private double value;
    
    public DoubleHolder(double val) { value = val; }
    
    public double getValue() { return value; }

}
