/*
 * Holds a fixed set of debug switches and one helper that builds short log headings from an
 * object's identity text. All thirty-five flags are compile-time constants set to false. The
 * helper keeps only what follows the last '@' in the object's toString output and prefixes it with
 * a marker and a caller-supplied label.
 */
package qnext.external.services.games.go.common;

public class DebugUtil {

	public static final boolean featureFlag01 = false;
                public static final boolean featureFlag02 = false;
                public static final boolean featureFlag03 = false;
                public static final boolean featureFlag04 = false;
                public static final boolean featureFlag05 = false;
                public static final boolean featureFlag06 = false;
                public static final boolean featureFlag07 = false;
                public static final boolean featureFlag08 = false;
                public static final boolean featureFlag09 = false;
                public static final boolean featureFlag10 = false;
                public static final boolean featureFlag11 = false;
                public static final boolean featureFlag12 = false;
                public static final boolean featureFlag13 = false;
                public static final boolean featureFlag14 = false;
                public static final boolean featureFlag15 = false;
                public static final boolean featureFlag16 = false;
                public static final boolean featureFlag17 = false;
                public static final boolean featureFlag18 = false;
                public static final boolean featureFlag19 = false;
    
                
                
                public static final boolean featureFlag20 = false;
                public static final boolean featureFlag21 = false;
                public static final boolean featureFlag22 = false;
                public static final boolean featureFlag23 = false;
                public static final boolean featureFlag24 = false;
                public static final boolean featureFlag25 = false;
                public static final boolean featureFlag26 = false;
                public static final boolean featureFlag27 = false;
                public static final boolean featureFlag28 = false;
                public static final boolean featureFlag29 = false;
                public static final boolean featureFlag30 = false;
                public static final boolean featureFlag31 = false;
                public static final boolean featureFlag32 = false;
                public static final boolean featureFlag33 = false;
                public static final boolean featureFlag34 = false;
                public static final boolean featureFlag35 = false;        
                
	/**
	 * Builds a heading from the text after the last '@' in toString, so "Node@1a2b" with label
	 * "tag" gives "== tag 1a2b". If there is no '@', lastIndexOf gives -1, the substring starts at
	 * 0 and the whole string is kept. A null object throws NullPointerException.
	 */
	public static String formatLogHeader(Object object, String string) {
        String tmp = object.toString();
        String endPortion = tmp.substring(tmp.lastIndexOf('@') + 1, tmp.length());
        return "== " + string + " " + endPortion;
    }
}
