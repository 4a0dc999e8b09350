/*
 * Maps each node type's Tuid to its Java class and creates nodes by reflection from that map.
 * createTuid obtains a Tuid from the module's factory and records the node's class under it;
 * createNode later looks the class up and calls its TreeEntry constructor. The static block first
 * creates one instance of several node and payload classes, which runs their static setup; for
 * example, SearchResultsNode creates its Tuid here. It then marks the root Tuid collectable.
 */
package qnext.external.services.common.data.treemodel;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import qnext.external.services.common.NodeServiceBase;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.payload.LabelPayload;
import qnext.external.services.common.data.payload.TextPayload;
import qnext.external.services.develop.diagnostics.DebugLog;

public class NodeFactory
{
	static 
	{
		new NodeRegistry();
		new RootNode( new TreeEntry( null, null, null, null ) );
		new SearchResultsNode( new TreeEntry( null, null, null, null ) );
		new LabelPayload();
		new TextPayload();
		
		NodeRegistry.markCollectable( RootNode.ROOT_TUID );
	}
	
	// creates the Tuid through the module key and registers the node's class under it
	public static synchronized Tuid createTuid(DataTreeNode node, Tuid.Serial localId, NodeServiceBase key)
	{
		Tuid tuid = key.getTuidFactory().createTuid( node, localId );
		// register throws IllegalArgumentException when the Tuid or the class is already mapped,
		// so each class gets exactly one Tuid.
		ClassRegistry.register(node.getClass(), tuid);
		return tuid;
	}
	
	public static DataTreeNode createNode( Tuid tuid, TreeEntry treeEntry )
	{
		DataTreeNode node = ClassRegistry.instantiate(tuid, treeEntry);
		return node;
	}
	
	public static boolean isInstanceOf( Class c, Tuid tuid )
	{
		Class myClass = ClassRegistry.getClassFor(tuid);
		// False for an unregistered Tuid; true when c is the registered class or a supertype of
		// it.
		boolean equal = ( null != myClass ) && c.isAssignableFrom( myClass );
		return equal;
	}
	
	public static HashMap getRegistry()
	{
		// Returns the registry map itself, not a copy, so any change made through it affects every
		// lookup.
		return ClassRegistry.classByTuid;
	}
	
	public static Tuid findTuidByValue( int value )
	{
		// Scans linearly by intValue and returns the first hit in HashMap iteration order, or null
		// if none matches.
		Set nodes = ClassRegistry.classByTuid.keySet();
		for (Iterator it = nodes.iterator(); true == it.hasNext(); )
		{
			Tuid tuid = (Tuid)it.next();
			if ( tuid.intValue() == value )
				return tuid;
		}
		return null;
	}
	
	protected static final class ClassRegistry
	{
		private static final Class[] constructorArgs = new Class[ 1 ];
		static
		{
			// getConstructor needs an exact match, so every node class must declare a public
			// constructor that takes exactly one TreeEntry.
			constructorArgs[ 0 ] = new TreeEntry( null, null, null, null ).getClass();
			classByTuid = new HashMap(); 
		}

		/**
		 * Assigned in the static block above; because this declaration has no initializer, it does
		 * not reset the map.
		 */
		private static HashMap/*<Tuid, Class>*/ classByTuid;

		public static Class getClassFor(Tuid tuid) {
			Class result = (Class) classByTuid.get(tuid);
			return result;
		}

		public static void register(Class c, Tuid tuid) {
			if ( true == classByTuid.containsKey( tuid ) )
			{
				throw new IllegalArgumentException("tuid = " + tuid + " has been added");
			}
			if ( true == classByTuid.containsValue( c ) )
			{
				throw new IllegalArgumentException("Class " + c.getName() + " has been added");
			}
			classByTuid.put(tuid, c);
		}

		public static DataTreeNode instantiate( Tuid tuid, TreeEntry treeEntry ) 
		{
			Class c = getClassFor(tuid);
			if (null == c) 
			{
				DebugLog.logMessage("Tuid class " + tuid + " does not exist.");
			}
			try 
			{
				Constructor con = null;
				Object[] vargs = null;

				// An unknown Tuid leaves c null, so this line throws; the catch prints the
				// exception and the method returns null after the log line.
				con = c.getConstructor( constructorArgs );
				vargs = new Object[] { treeEntry };

				DataTreeNode newGuy = (DataTreeNode) con.newInstance(vargs);
				return newGuy;
			}
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
			return null;
		}
	}	
}
