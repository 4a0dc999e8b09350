package qnext.peernode.transfer;

import java.util.Enumeration;
import java.util.Hashtable;

public final class PathMappings {

    private Hashtable mappings = new Hashtable();

    /**
     * add a mapping 
     */
    protected void addMapping(String actualPath, String mappingPath) {
        // Only the mapped value has its backslashes turned into slashes. The key is stored exactly
        // as given, so lookups must use the same form.
        try{mappings.put(actualPath, mappingPath.replace('\\', '/'));}catch(Exception e){e.printStackTrace();}
    }
    
    /**
     * remove a mapping
     */
    protected void removeMapping(String actualPath) {
        try{mappings.remove(actualPath);}catch(Exception e){e.printStackTrace();}
    }

    /**
     * return a mapping
     */
    protected String getMapping(String actualPath) {
        try{return (String) mappings.get(actualPath);}
        catch(Exception e){e.printStackTrace(); return null;}
    }

    /**
     * replace every mapped path in the given path with its mapping
     */
    protected String translatePath(String path) {
        // null
        if(path == null) return null;
        
        // mappings
        Enumeration keys = mappings.keys();
        // Relies on keys() and elements() walking the table in the same order, so each key pairs
        // with its own value. The map must not change in between. Mappings apply in hash order,
        // each one to the output of the one before.
        Enumeration elements = mappings.elements();
        
        // cycle out
        while(elements.hasMoreElements()) {
            // get pair
            String key = (String) keys.nextElement();
            String element = (String) elements.nextElement();
            
            // find index
            int lastIndex = -1;
            while(true){
                int index = lastIndex < 0 ? path.indexOf(key) : path.indexOf(key, lastIndex + element.length());
                // Searches only past the last replacement, so a value that contains its key is not
                // rewritten endlessly. Example: key "a", value "ab", path "a" becomes "ab"; the
                // search resumes at 2 and finds nothing, so the loop ends.
                if(index < 0 || index <= lastIndex || key.length() == 0 && lastIndex >= 0) break;

                // convert
                path = path.substring(0,index) + element + path.substring( index + key.length());
                // set next
                lastIndex = index;
            }
        }
        
        return path;
    }
}
