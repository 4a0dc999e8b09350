/*
 * Keeps a static, process-wide map from type ids to node classes and builds node objects from an
 * id by reflection. The static block constructs one instance each of several node and payload
 * classes and then pins the root id in NodeManager. createNode asks the service's id factory for a
 * new id and registers the node's class under it. createFromTuid, isTypeOf and findByTuid then
 * look ids and classes up in that map. Each id and each class can be registered only once.
 */
package qnext.external.services.common.data.node;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;

import qnext.external.services.common.NodeServiceBase;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.payload.LabelPayload;
import qnext.external.services.common.data.payload.TextPayload;
import qnext.external.services.develop.diagnostics.DebugLog;

public class NodeFactory
{
    static {
        // Each constructor call here loads and initializes its class before pinTuid runs.
        new NodeManager();
        new RootNode(new NodeContext(null,null,null,null));
        new SearchResultsNode(new NodeContext(null,null,null,null));
        new LabelPayload();
        new TextPayload();

        // Register the root node's tuid.
        NodeManager.pinTuid(RootNode.rootTuid);
    }

    /**
     * Synchronized on the class so that creating and registering the id happen as one step.
     * register throws IllegalArgumentException if the id or the node's class is already in the
     * map.
     */
    public synchronized static Tuid createNode(DataNode node, Tuid.Serial serial, NodeServiceBase serviceContext) {
        Tuid result = serviceContext.getTuidFactory().create(node, serial);
        TypeRegistry.register(node.getClass(), result);

        return result;
    }

    public static DataNode createFromTuid(Tuid tuid, NodeContext context) {
        return TypeRegistry.instantiate(tuid, context);
    }

    /**
     * Returns false for an unregistered id, and true when the registered class is clazz or a
     * subclass of it.
     */
    public static boolean isTypeOf(Class clazz, Tuid tuid) {
        Class classType = TypeRegistry.getClassFor(tuid);
        return classType != null && clazz.isAssignableFrom(classType);
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller affect every later lookup.
     */
    public static HashMap getClassMap() {
        return TypeRegistry.classByTuid;
    }

    /**
     * Scans the registered ids comparing intValue(); returns the first match in HashMap iteration
     * order, or null.
     */
    public static Tuid findByTuid(int tuid) {
        Iterator iter = TypeRegistry.classByTuid.keySet().iterator();
        while( iter.hasNext() ) {
            Tuid nodeTuid = (Tuid)iter.next();
            if( nodeTuid.intValue()==tuid ) {
                return nodeTuid;
            }
        }

        return null;
    }

    protected static final class TypeRegistry {
        /**
         * Signature used to find each node class's public one-argument constructor that takes a
         * NodeContext.
         */
        private static final Class[] CONSTRUCTOR_ARGS = new Class[1];
        private static HashMap classByTuid = new HashMap();

        static {
            CONSTRUCTOR_ARGS[0] = new NodeContext(null, null, null, null).getClass();
        }

        public static Class getClassFor(Tuid tuid) {
            return ((Class)classByTuid.get(tuid));
        }

        public static void register(Class clazz, Tuid tuid) {
            if( true == classByTuid.containsKey( tuid ) ) {
                throw new IllegalArgumentException("tuid = " + tuid + " has been added");
            }
            if( true == classByTuid.containsValue( clazz ) ) {
                throw new IllegalArgumentException("Class " + clazz.getName() + " has been added");
            }
            classByTuid.put(tuid, clazz);
        }

        /**
         * Looks up the class for the id and calls its NodeContext constructor reflectively. An
         * unknown id is logged and then fails inside the try. Any exception is printed, and null
         * is returned.
         */
        public static DataNode instantiate(Tuid tuid, NodeContext context) {
            Class clazz = getClassFor(tuid);
            if( null == clazz ) {
                DebugLog.log("Tuid class " + tuid + " does not exist.");
            }

            try {
                Constructor constructor = clazz.getConstructor(CONSTRUCTOR_ARGS);
                Object[] args = new Object[1];
                args[0] = context;
                Object object = constructor.newInstance(args);
                return (DataNode) object;
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
