/*
 * Holds build constants: a debug flag fixed at false and two build strings, each wrapped in begin
 * and end marker comments.
 */
package qnext.external.services.jukebox;

public class KDynamicSource
{
    public static final boolean isDEBUG = false;
    public final static String JAR_VERSION = /*### JAR_VERSION_BEGIN_MARK ###*/ "02.03.15.092" /*### JAR_VERSION_END_MARK ###*/;
    public final static String DATE_BUILD =  /*### DATE_BUILD_BEGIN_MARK ### */ "2006.03.20 09:50:23:843 GMT" /*### DATE_BUILD_END_MARK ###*/;
}
