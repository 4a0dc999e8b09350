package qnext.external.services.lib.data.tree;

import java.util.Enumeration;
import java.util.Vector;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.data.resource.Resource;

/*
 * ResourceList - helper class for group of sorted resources
 */
public class ResourceList {
    //status
    private static final boolean verbose = true;

    //resources vector
    private Vector items;    
    
    //total number of elements, if items populated
    private int total = 0;
    
    //-----====[ begin public interface ]====-----//
    
    //Constructor
    public ResourceList(int initialCapacity) {
    	
        // total starts at the capacity, so getTotal reports at least that value even while the
        // list is empty.
        items = new Vector(initialCapacity);
        
        // initialize total with the initial capacity
        total = initialCapacity;
    }
    
    public ResourceList() {
    	this(0);
    }
    
    /**
     * The copy gets its own Vector holding the same resources, so adds through either list do not
     * show up in the other, and their totals are counted separately.
     */
    private ResourceList(ResourceList origin) {
    	items = new Vector(origin.items);
    	total = origin.total;
    }

    //gets an enumerator to elements of the list; 
    public Enumeration elements() {
    	
        return items.elements();
    }
    
    //adds a new resource to list
    //WARNING: the list is not sorted, so add resources in order!
    protected void addResource(Resource r) {
    	
        if (r == null)
            throw new IllegalArgumentException("Invalid input resource!");
        
        items.add(r);
        // add one item to total count
        if (total < size()) {
        	// This keeps total >= size. With capacity 2: after one add, size 1 and total 2; after
        	// two adds, size 2 and total 2.
        	total += 1;
        }
    }
    
    
    //gets a resource by its index
    // WARNING: assume item is inside
    public Resource getResource(int index) {
    	
        // An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
        return (Resource)items.get(index);
    }
    
    //gets the current number of elements in list
    public int size() {
    	
        return items.size();
    }
    
    //gets the maximum number of elements that can be found
    public long getTotal() {
    	
        // addResource keeps total >= size, so the exception below is reached only if that rule is
        // broken.
        if (total >= size()) {
        	
            return total;
        }
        
        //something wrong!
        throw new IllegalStateException("Invalid total size!");
    }
    
    //returns a printable-friendly string of this object
    @Override
    public String toString() {
    	
        String result;
        // Calls getTotal, so it can throw IllegalStateException as well.
        result = "List with resources; size=" + size() + " total=" + getTotal();
        
        //add elements
        result += DebugLog.collectionToString("", items, 1);
        
        return result;
    }
    
    //clones this ResourceList
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return new ResourceList(this);
    }
}
