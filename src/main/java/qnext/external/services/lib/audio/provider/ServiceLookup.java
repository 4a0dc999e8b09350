/*
 * Finds provider-lookup helpers on JDK13Services by reflection and calls them, so this code works
 * with whichever parameter form the runtime's helper exposes. initMethods must run first: it
 * caches the public methods and records the indexes of getProviders and of the two default-name
 * lookups. Until it runs, every index is NOT_FOUND, so each lookup returns null without touching
 * the method array. Failures are logged at WARN and come back as null.
 */
package qnext.external.services.lib.audio.provider;

import com.sun.media.sound.JDK13Services;
import qnext.external.services.develop.diagnostics.DebugLog;

import java.lang.reflect.Method;
import java.util.List;

class ServiceLookup {  // package

    private static final int NOT_FOUND = AudioSystemApi.NOT_FOUND;

    // method indexes
    private static int providersIndex      = NOT_FOUND;
    private static int defaultClassNameIndex = NOT_FOUND;
    private static int defaultInstanceNameIndex = NOT_FOUND;

    /**
     * True only when getProviders was found solely in its Class-parameter form. It decides whether
     * getProviders passes the class itself or its name.
     */
    private static boolean useClassArgument = false;

    private static Method[] methods;

    /**
     * The method is synchronized and guarded by the null check, so repeated or concurrent calls
     * scan the method table only once.
     */
    static synchronized void initMethods() {
        if (null != methods) return;

        // get JDK13Services methods
        methods = JDK13Services.class.getMethods();

        String methodName;

        // get method indexes
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];

            methodName = method.getName();

            Class[] parameterTypes = method.getParameterTypes();

            if (methodName.equals("getProviders") &&
                parameterTypes.length == 1
            ) {
                // A String match overwrites any Class match found earlier in the array. A Class
                // match is taken only while no index is set. So the String form wins whatever
                // order getMethods returns.
                if (parameterTypes[0].equals(String.class)) {
                    // the String variant is preferred over the Class variant
                    providersIndex = i;
                    useClassArgument = false;
                    continue;
                } else if (parameterTypes[0].equals(Class.class) && NOT_FOUND == providersIndex) {
                    providersIndex = i;
                    useClassArgument = true;
                }
            } else if ( parameterTypes.length == 1 &&
                        parameterTypes[0].equals(Class.class)
            ) {
                if (methodName.equals("getDefaultProviderClassName")) {
                        defaultClassNameIndex = i;
                } else if (methodName.equals("getDefaultInstanceName")) {
                        defaultInstanceNameIndex = i;
                }
            }
        }
    }

    // some wrapper for callers
    private static final Object invokeLookup(int index, Class providerClass) {

        Object result = null;

        if (NOT_FOUND != index) {
            try {
                result = methods[index].invoke(null, new Object[]{providerClass});
            } catch (Exception exc) {
                DebugLog.logThrowableAt(
                    exc, DebugLog.ErrorLevel.WARN
                );
            }
        }

        return result;
    }

    // a few items to get providiers' services of different type
    static final List getProviders(Class providerClass) {
        List result = null;

        // The String form instead receives providerClass.getName(). If neither form was found,
        // both branches are skipped and the result stays null.
        if (useClassArgument) {
            result = (List) invokeLookup(providersIndex, providerClass);
        } else if (NOT_FOUND != providersIndex) {
            try {
                result = (List) methods[providersIndex].invoke(null, new Object[]{providerClass.getName()});
            } catch (Exception exc) {
                DebugLog.logThrowableAt(
                    exc, DebugLog.ErrorLevel.WARN
                );
            }
        }

        return result;
    }

    static String getDefaultProviderClassName(Class providerClass) {
        return (String) invokeLookup(defaultClassNameIndex, providerClass);
    }

    static String getDefaultInstanceName(Class providerClass) {
        return (String) invokeLookup(defaultInstanceNameIndex, providerClass);
    }
}
