package qnext.external.services.common.nativelib;

import java.util.Hashtable;
import java.util.regex.Pattern;

import qnext.external.services.core.system.util.ApplicationState;

/**
 * The helper for construction the name of a given native library.
 */
public class NativeLibraryLocator {
  /**
   * Static pattern to be replaced with OS dependent part of a file name
   */
  public static final String PLACEHOLDER = "<>" ;
  /**
   * Static string - the property name for library file mask
   */
  public static final String LIBRARY_MASK_KEY    = "OS dependent library file mask" ;
  /**
   * Static string - the property name for jar file mask
   */
  public static final String JAR_MASK_KEY        = "OS dependent jar fail mask" ;
  /**
   * Static string - the property name for library path
   */
  public static final String LIBRARY_PATH_KEY    = "OS dependent path to the library" ;
  /**
   * Default properties
   */
  private static final Hashtable DEFAULTS = new Hashtable() ;
  
  /**
   * Pattern to replace
   */
  private static final Pattern PLACEHOLDER_PATTERN ;
  //----------------------------------------------------------------------------------------
  static {
    // Only the first three letters of the lowercased os.name are compared, for example "windows
    // xp" gives "win".
    String osName = System.getProperty( "os.name" ).toLowerCase()
                                                   .substring(0,3) ;
    if( osName.equals( "win" ) ){
      DEFAULTS.put( LIBRARY_MASK_KEY, PLACEHOLDER + ".dll" ) ;
      DEFAULTS.put( JAR_MASK_KEY,     PLACEHOLDER + "_win32.jar") ;
      DEFAULTS.put( LIBRARY_PATH_KEY, "win32" ) ;
    } else if ( osName.equals( "lin" ) ) {
      DEFAULTS.put( LIBRARY_MASK_KEY, PLACEHOLDER + ".so" ) ;
      DEFAULTS.put( JAR_MASK_KEY,     PLACEHOLDER + "_.jar") ;
      DEFAULTS.put( LIBRARY_PATH_KEY, "linux" ) ;
    } else if ( osName.equals( "mac" ) ) {
      DEFAULTS.put( LIBRARY_MASK_KEY, "lib" + PLACEHOLDER + ".jnilib" ) ;
      DEFAULTS.put( JAR_MASK_KEY,     PLACEHOLDER + "_.jar") ;
      // Mac and Unix use the three-letter prefix itself as the directory name, "mac" or "uni".
      DEFAULTS.put( LIBRARY_PATH_KEY, osName ) ;
    } else if ( osName.equals( "uni" ) ) {
      DEFAULTS.put( LIBRARY_MASK_KEY, PLACEHOLDER + ".so" ) ;
      DEFAULTS.put( JAR_MASK_KEY,     PLACEHOLDER + "_.jar") ;
      DEFAULTS.put( LIBRARY_PATH_KEY, osName ) ;
    } else {
      // An unknown OS uses the bare name core as the library file name.
      DEFAULTS.put( LIBRARY_MASK_KEY, PLACEHOLDER ) ;
      DEFAULTS.put( JAR_MASK_KEY,     PLACEHOLDER + ".jar") ;
      DEFAULTS.put( LIBRARY_PATH_KEY, osName ) ;
    }
    PLACEHOLDER_PATTERN = Pattern.compile( PLACEHOLDER ) ;
  }
  
  /**
   * Gets a property both from System and default properties list
   *
   * @param key - property to get
   *
   * @return property value
   */
  public static String getProperty( String key ){
    // A system property with the same key overrides the per-OS default, so each mask or path can
    // be set from the command line.
    String result = System.getProperty( key ) ;
    if( null == result ){
      String rawData = (String) DEFAULTS.get(key) ;
      result = new String( rawData ) ;
    }
    return result ;
  }
  
  /**
   * Replaces the placeholder in specified string using appropriate pattern
   *
   * @param pattern - key of the property holding the mask
   * @param replacement - string to replace the placeholder part
   *
   * @return the mask with the placeholder replaced
   */
  private static String resolvePlaceholder( String pattern,
                                            String replacement ){
    String sourceString = getProperty( pattern ) ;
    String result = null ;
    if( null == sourceString ){
      result = replacement ;
    } else {
      // Only the first "<>" is replaced. The replacement goes through Matcher.replaceFirst, so "$"
      // and "\" in it are treated as group references and escapes. For example "foo" gives
      // "foo.dll" on Windows and "libfoo.jnilib" on Mac.
      result = PLACEHOLDER_PATTERN.matcher( sourceString )
                                  .replaceFirst( replacement ) ;
    }
    return result ;
  }
  
  /**
   * Composes the full library file name for the given name core
   *
   * @param nameCore the library name without OS dependent parts
   *
   * @return the OS dependent library file name
   */
  public static String libraryFileName( String nameCore ){
    return resolvePlaceholder( LIBRARY_MASK_KEY, nameCore ) ;
  }
  
  /**
   * Returns an absolute path to the directory containing native library
   * files
   *
   * @return the path to directory
   */
  public static final String nativeLibraryDirectory(){
    String nativeDirectory = "" ;
    try{
      nativeDirectory = System.getProperty("user.dir") ;
    } catch(Exception exception){
    }
    // ApplicationState.blackList is appended once after user.dir unless it is already there. The
    // result is user.dir, blackList, "native", blackList, the OS path (for example "win32"), then
    // blackList, so it always ends with blackList.
    if( false == nativeDirectory.endsWith("" + ApplicationState.blackList) ){
      nativeDirectory = nativeDirectory + ApplicationState.blackList ;
    }
    nativeDirectory = nativeDirectory + "native" + ApplicationState.blackList
                                      + getProperty(LIBRARY_PATH_KEY)
                                      + ApplicationState.blackList ;
    return nativeDirectory ;
  }
}
