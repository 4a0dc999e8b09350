/*
 * Holds a dotted version of up to four integers and compares versions part by part, starting with
 * the most significant part. Parsing never throws: malformed input falls back to defaults, so
 * every instance has exactly four parts.
 */
package qnext.client.update;

import java.util.StringTokenizer;

public class Version {
    
    public final static int INDEX_MAJOR    = 0;
    public final static int INDEX_MINOR    = 1;
    public final static int INDEX_PATCH    = 2;
    public final static int INDEX_BUILD    = 3;    
    public final static int INDEX_REVISION = 4;

    /**
     * Always holds four entries, because parseParts starts from a four-element array.
     */
    int[] parts = null;    

    public Version(String str) {

        super();
        parts = parseParts(str);
    }

    /**
     * Always prints all four parts, so 3.1 shows as 3.1.0.0.
     */
    public String toString() {
      return parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3];
    } 

    
    public boolean matches(Version b)
    {
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != b.parts[i]) {
                return false;
            }
        }
        
        return true;
    }
    
    public int[] getParts() throws CloneNotSupportedException {

        return parts.clone();
    }

    public int compareTo(Version b) {
        
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] > b.parts[i])
                return -1;
            if (parts[i] < b.parts[i])
                return 1;
        }
            
        
        return 0;    // same
    } 
    
    
    public static int[] parseParts(String s)
    {
        int[] parts = {1,0,0,0};
        
        try {
            StringTokenizer st = new StringTokenizer(s, ".");
            int numparts = st.countTokens();
            if (numparts < 1 ||numparts > 4)
                return parts;
            
            for (int i=0; i < numparts; i++) {
                int j = Integer.parseInt(st.nextToken());
                parts[i] = j;
            }
        } catch (Exception e) {
            return parts;
        }
        return parts;
    }


}
