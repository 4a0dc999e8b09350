/*
 * Keeps a tree node's ordered children as lightweight type, id and version pairs rather than node
 * objects, and builds real child nodes on demand through the owning data tree. ChildList holds the
 * pairs in a Vector and caches two Duid lookups, position and pair, behind soft references. These
 * caches are rebuilt from the Vector after the garbage collector clears them or a change makes
 * them stale. Every public list operation except the two stream methods locks the enclosing node's
 * data tree, and adding, removing or reloading children reports the parent link to the tree's
 * relation manager. The container also keeps one send callback, tells it when the node resets, and
 * streams its children after the base node fields.
 */
package qnext.external.services.common.data.treemodel;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import qnext.external.services.common.cache.ContentType;
import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.interf.HelperProvider;
import qnext.external.services.common.data.presenter.BindingInfo;
import qnext.external.services.common.data.send.ListSendHandler;
import qnext.external.services.common.data.send.callback.SendCallback;
import qnext.external.services.common.data.wrapper.DataException;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.serial.io.ByteStreamable;
import qnext.external.services.lib.data.stream.StreamHandler;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.FilterEvent;

public class NodeContainer extends DataTreeNode implements ByteStreamable, HelperProvider, Destroyable 
{
	
    private static final String LABEL = "NodeContainer";
    private static final StreamHandler nullModel = null;
    private static final StreamHandler nullObserver = null;
   
    /**
     * Taken from a throwaway ListSendHandler instance at class load; onExtractionEvent compares
     * each sender's declaring class against it.
     */
    private static final Class sendJobClass = new ListSendHandler().getClass();  

	protected ChildList children; 
	/**
	 * 0 until destroy starts, then 1; destroy uses it so that its teardown runs at most once.
	 */
	private int destroyState = 0;
	/**
	 * Transient, so it is never part of Java serialization; set only by onExtractionEvent and
	 * cleared by destroy.
	 */
	private transient SendCallback sender;
	/**
	 * Position set when no helpers are given
	 */	
	public static final int CLEAR_MODE = 2;
	
	protected void initChildren() 
	{
		children = new ChildList(); 
	}

	public ChildList getChildren() 
	{
		return children;
	}

	public String toString() 
	{
		String result = super.toString();
		result += "| ";
		if ( null != children )
			result += children.toString();
		else
			result += "null";
		return result;
	}
	
	/**
	 * Looks up an existing node through the tree's findNode, whereas findChildNode asks the tree
	 * to create one.
	 */
	protected DataTreeNode getChildNode(int i) 
	{
		Duid childDuid = children.getIdAt(i);
		DataTreeNode child = getDataTree().findNode( childDuid );
		return child;
	}

	public DataTreeNode findChildNode( Duid childDuid ) throws DataException
	{
		// A Duid that is not among the children yields null without touching the tree.
		if ( false == children.containsChild( childDuid ) )
			return null;

		TypeDataPair childPair = children.getPair( childDuid );
		Duid thisDuid = getDuid();

		// Builds the child from its stored pair, with this node's Duid as the parent and the
		// tree's node type.
		DataTreeNode childNode = getDataTree().createNode( childPair, thisDuid, getDataTree().getNodeType() );
		return childNode;
	}

	public NodeContainer(TreeEntry treeEntry ) 
	{
		super(treeEntry);
		initChildren();
	}

	public Object getTypeName() 
	{
		return LABEL;
	}
	
	public void onExtractionEvent(SendCallback sender) 
	{
		super.onExtractionEvent(sender);
		
		// only senders declared inside ListSendHandler are kept
		Class test = sender.getClass().getDeclaringClass();
		if (test == NodeContainer.sendJobClass)
			this.sender = sender;
	}
	
	protected SendCallback getSender()
	{
		return sender;
	}
	
	public BindingInfo[] getHelpers()
	{
		return null;
	}
	
	public void setHelpers(BindingInfo[] helpers)
	{
		// Null switches the node to CLEAR_MODE; otherwise each helper's pair is appended, and
		// addChild skips pairs whose Duid is already a child.
		if (null == helpers)
			setPosition( NodeContainer.CLEAR_MODE );
		else
		{
			for (int i = 0; i<helpers.length; i++)
			{
				BindingInfo info = helpers[i];
				TypeDataPair pair = info.getPair();
				children.addChild( pair, -1 );
			}
		}
	}
	
	public void onReset() 
	{
		super.onReset();
		// A sender is told about the reset only if onExtractionEvent kept it and it is still
		// accepted; it gets a FilterMessage naming this node.
		if ( null != sender && isAccepted( sender ) )
		{
			FilterEvent.FilterMessage fe = new FilterEvent.FilterMessage( this );
			sender.onNull( fe );
		}
	}

	public void destroy()
	{
		// An unlocked check comes first, then a recheck under the lock, so concurrent callers
		// agree on one winner: the first sees 0 and sets 1, and later calls return at once.
		if ( destroyState == 0 ) 
		{
			synchronized( this )
			{
				if ( destroyState == 0 )
					destroyState = 1;
				else
					return;
			}
		}
		else if ( destroyState == 1 )
			return;
		
		super.destroy();
		
		Disposer.dispose( sender );
		sender = null;
		
		// After this, children is null, so no child or streaming method may run on a destroyed
		// container.
		children.destroy();
		children = null;
	}
	
	protected void writeNodeFields(DataOutputStream stream) throws IOException 
	{	
		super.writeNodeFields(stream);
		// Children are written after the base fields, and readNodeFields reads them back in that
		// same order.
		children.toByteStream( stream );
	}
	protected void readNodeFields(DataReader stream) throws IOException 
	{
		super.readNodeFields(stream);
		children.fromByteStream( stream );
		// Stream data bypasses addChild, so each loaded child is registered with the relation
		// manager here.
		children.attachTo( this );
	}
	
	public final ContentType[] getCacheKeyParts()
	{
		// Gives one key per child in list order, the child's Duid at each position; for example,
		// children [a, b] give keys {a, b}.
		int count = children.size();
		
		ContentType[] keys = null;
		if (0 <= count)
		{
			keys = new ContentType[ count ];
			for (int i = 0; i<count; i++)
				keys[i] = children.getIdAt(i);
		}
		return keys;
	}
	
	/**
	 * Inner class: every lock and relation-manager call goes through the enclosing node's data
	 * tree, so a list is tied to the node that created it.
	 */
	public class ChildList implements ByteStreamable, Destroyable, Serializable 
	{
		/**
		 * Holds the pairs in order, and a pair's position here is its child index. The Vector
		 * starts with room for 10 and grows by 100.
		 */
		protected Vector pairs = new Vector(10, 100);
		
		// child Duid -> position, held softly and rebuilt when cleared
		private Reference indexMapRef;
		/**
		 * Returns the live index map. When none exists or the soft reference was cleared, it
		 * registers a new map and fills it from pairs; for pairs [a, b, c] that gives a→0, b→1,
		 * c→2. Callers hold the tree lock.
		 */
		private HashMap buildIndexMap()
		{
			HashMap result;
			if (null == indexMapRef)
			{
				result = new HashMap();
				indexMapRef = new SoftReference( result );				
			}
			else
			{
				result = (HashMap)indexMapRef.get();
				if ( null != result )
					return result;
				
				result = new HashMap();
				indexMapRef = new SoftReference( result );
	
			}
			int i = 0;
			for (Iterator it = pairs.iterator(); it.hasNext(); ) 
			{				
				TypeDataPair pair = (TypeDataPair)it.next(); 
				Integer index = new Integer(i);
				Object key = pair.getDuid();
				result.put( key, index ); 
				i++;
			}		
			
			return result;
		}
		
		// child Duid -> pair, held softly and rebuilt when cleared
		private Reference pairMapRef;
		/**
		 * Uses the same caching as buildIndexMap, mapping each child Duid to its pair so that
		 * containsChild and getPair avoid scanning the Vector.
		 */
		private HashMap buildPairMap()
		{			
			HashMap result;
			if (null == pairMapRef)
			{
				result = new HashMap();
				pairMapRef = new SoftReference( result );				
			}
			else
			{
				result = (HashMap)pairMapRef.get();
				if ( null != result )
					return result;
				
				result = new HashMap();
				pairMapRef = new SoftReference( result );				
			}
			
			for (Iterator it = pairs.iterator(); it.hasNext(); ) 
			{				
				TypeDataPair pair = (TypeDataPair)it.next(); 
				Object key = pair.getDuid();
				result.put( key, pair ); 
			}			
			
			return result;
		}

		public void removeChildAt(int index) 
		{
			NodeRegistry tree = NodeContainer.this.getDataTree();
			synchronized( tree )
			{
				NodeRelationManager nodes = tree.getGarbageHandler();
				
				// Positions after index shift down; for example, removing 1 from [a, b, c] moves c
				// to 1. The index map is therefore dropped, while the pair map only loses this one
				// entry.
				TypeDataPair pair = (TypeDataPair)pairs.remove( index );
				nodes.unlinkParent( pair.getDuid(), NodeContainer.this.getDuid() );
				
				indexMapRef = null;
				HashMap pairMap;
				if ( null != pairMapRef )
				{
					pairMap = (HashMap)pairMapRef.get();
					if ( null != pairMap )
						pairMap.remove( pair.getDuid() );
				}
			}
		}
		
		public void removeChild(Duid childId) 
		{
			NodeRegistry tree = NodeContainer.this.getDataTree();
			synchronized( tree )
			{
				NodeRelationManager nodes = tree.getGarbageHandler();
				
				// Takes the pair out of the pair map, building the map first if it was cleared,
				// then removes that same pair from the Vector by equality. Positions shift, so the
				// index map is dropped.
				TypeDataPair pair = removePair( childId );
				pairs.remove( pair );
				
				nodes.unlinkParent( pair.getDuid(), NodeContainer.this.getDuid() );
				indexMapRef = null;
			}
		}

		public void clearChildren() 
		{
			NodeRegistry tree = NodeContainer.this.getDataTree();
			synchronized( tree )
			{
				NodeRelationManager nodes = tree.getGarbageHandler();
				// Each child is unlinked from this parent before the list is emptied and both
				// caches are dropped.
				for (int i = 0; i<pairs.size(); i++)
				{					
					TypeDataPair pair = (TypeDataPair)pairs.get( i );
					nodes.unlinkParent( pair.getDuid(), NodeContainer.this.getDuid() );
				}
					
				pairs.clear();
				indexMapRef = null;
				pairMapRef = null;
			}
		}
		
		public int indexOf(Duid duid) 
		{
			
			synchronized( NodeContainer.this.getDataTree() )
			{
				HashMap indexMap = buildIndexMap();
				Integer result = (Integer)indexMap.get( duid );
				if ( null != result )
					return result.intValue();
				// Returns -1 when the Duid is not a child.
				return -1;
			}
		}
		
		public boolean containsChild(Duid childId) {
			
			synchronized( NodeContainer.this.getDataTree() )
			{
				HashMap pairMap = buildPairMap();
				// Stored values are pairs, never null, so a null lookup means the Duid is absent.
				boolean result = ( null != pairMap.get( childId ) );
				return result;
			}
		}

		/**
		 * Adds a child pair at the given position, or at the end when index is -1.
		 */
		public void addChild( TypeDataPair p, int index) 
		{
			NodeRegistry tree = NodeContainer.this.getDataTree();
			synchronized( tree )
			{
				TypeDataPair pair = p;
				// A node passed as a pair is replaced by a new TypeDataPair built from it, so the
				// list holds a pair object and not the node itself.
				if (pair instanceof DataTreeNode)
					pair = new TypeDataPair( pair ); 
				
				Duid childDuid = pair.getDuid();
				// containsChild takes the same tree lock again; Java monitors are reentrant, so
				// this does not block.
				if ( false == containsChild( childDuid ) ) 
				{
					// Appending keeps positions sequential, so a live index map just gains the new
					// last position; for example, a fourth child gets 3.
					if (-1 == index)
					{
						pairs.add( pair );			
						HashMap pairMap;
						if ( null != indexMapRef )
						{
							pairMap = (HashMap)indexMapRef.get();
							if ( null != pairMap ) 
							{
								Object key = pair.getDuid();
								pairMap.put( key, new Integer( pairs.size() - 1 ) );
							}
						}
					}
					else
					{
						// Vector.add throws ArrayIndexOutOfBoundsException when index is outside 0
						// to size.
						pairs.add( index, pair );
						//invalidate as we have violated the assumption that 
						// the index is sequential to the vector
						indexMapRef = null;
					}				
					
					HashMap pairMap;
					// The pair map is keyed by Duid only, so it stays valid for either kind of
					// insert and gains the new entry if it is live.
					if ( null != pairMapRef )
					{
						pairMap = (HashMap)pairMapRef.get();
						if ( null != pairMap )
						{
							Object key = pair.getDuid();
							pairMap.put( key, pair );
						}
					}
					
					NodeRelationManager nodes = tree.getGarbageHandler();
					// children of a search results container are only tracked when isDoKind() holds
					if (isSender() || (false == tuid.equals( SearchResultsNode.tuid ))) {
						nodes.onNodeReady(childDuid, NodeContainer.this);
					}
				}
				else
				{
					// A Duid that is already present leaves the list unchanged. If the new pair's
					// Tuid differs from the stored one, a stack trace is printed and nothing is
					// thrown.
					Tuid old = getPair( childDuid ).getTuid();
					if ( false == pair.getTuid().equals( old ) )
					{
						try 
						{
							Exception ex = new Exception( "Try to change the type of a child" );
							ex.printStackTrace();
						}
						catch (Exception ex) 
						{
							ex.printStackTrace();
						}
					}
				}
			}
		}

		public Duid getIdAt(int i) 
		{
			synchronized( NodeContainer.this.getDataTree() )
			{
				TypeDataPair pair = getPairAt( i );
				return pair.getDuid();
			}
		}

		public Tuid getTuidAt(int i) {
			
			synchronized( NodeContainer.this.getDataTree() )
			{
				TypeDataPair pair = getPairAt( i );
				return pair.getTuid();
			}
		}
		
		public DataVersion getVersionAt(int i) {
			
			synchronized( NodeContainer.this.getDataTree() )
			{
				TypeDataPair pair = getPairAt( i );
				return pair.getVersion();
			}
		}
		
		public TypeDataPair getPairAt( int i ) {

			synchronized( NodeContainer.this.getDataTree() )
			{
				// Vector.get throws ArrayIndexOutOfBoundsException for a position outside 0 to
				// size-1, and getIdAt, getTuidAt and getVersionAt all pass through here.
				TypeDataPair result = (TypeDataPair)pairs.get( i );
				return result;
			}
		}
		
		public TypeDataPair getPair( Duid childId ) {

			synchronized( NodeContainer.this.getDataTree() )
			{
				HashMap pairMap = buildPairMap();
				// Returns null when the Duid is not a child.
				TypeDataPair result = (TypeDataPair)pairMap.get( childId ); 
				return result;
			}

		}
		
		protected TypeDataPair removePair( Duid childId ) {

			synchronized( NodeContainer.this.getDataTree() )
			{
				HashMap pairMap = buildPairMap();
				TypeDataPair result = (TypeDataPair)pairMap.remove( childId ); 
				return result;
			}
		}
		
		public Tuid getTuidOf(Duid childId) {
			
			synchronized( NodeContainer.this.getDataTree() )
			{
				return getPair( childId ).getTuid();
			}
		}

		public void destroy()
		{
			synchronized( NodeContainer.this.getDataTree() )
			{
				// The Vector is handed to Disposer and both caches are dropped, so any later call
				// that touches pairs finds null.
				Disposer.dispose( new Object[]{ pairs } );
				pairs = null;
				indexMapRef = null;
				pairMapRef = null;
			}
		}
		
		public int size() {
			
			synchronized( NodeContainer.this.getDataTree() )
			{
				return pairs.size();
			}
		}

		/** The number of children of the node type. */
		public int count(Tuid tuid) {
			synchronized( NodeContainer.this.getDataTree() )
			{
				int n = 0;
				for (Iterator it = pairs.iterator(); it.hasNext(); )
				{
					// Counts pairs whose Tuid equals the argument. countOfType gives the same
					// count but calls equals on each pair's Tuid instead.
					if (tuid.equals(((TypeDataPair)it.next()).getTuid()))
						n++;
				}
				return n;
			}
		}
		
		public int countOfType(Tuid verify) {
			
			synchronized( NodeContainer.this.getDataTree() )
			{
				int result = 0;
				for (Iterator it = pairs.iterator(); it.hasNext(); ) 
				{				
					TypeDataPair pair = (TypeDataPair)it.next();
					Tuid type = pair.getTuid();
					if ( true == type.equals( verify ) )
						++result;
				}
				return result;
			}
		}
		
		/**
		 * @see java.lang.Object#toString()
		 */
		public String toString() 
		{
			synchronized( NodeContainer.this.getDataTree() )
			{
				StringBuffer b = new StringBuffer();
				int size = children.size();
				for (int i = 0; i < size; i++) 
				{
					Tuid tuid = getTuidAt(i);
					Duid duid = getIdAt(i);
					DataVersion version = getVersionAt(i);
					// Each child is appended as " [i] tuid duid version", so two children read "
					// [0] ... [1] ...".
					b.append(" [").append(i).append("] ").append(tuid.toString()).append(" ").append(duid.toString()).append(" ").append(version.toString());
				}
				return b.toString();
				
			}
		}

		public void attachTo( NodeContainer parent ) {
			NodeRegistry tree = NodeContainer.this.getDataTree();
			synchronized( tree )
			{
				if ( null != tree )
				{
					NodeRelationManager nodes = tree.getGarbageHandler();
					
					for (Iterator it = pairs.iterator(); true == it.hasNext(); ) 
					{				
						TypeDataPair childPair = (TypeDataPair)it.next();
						Duid childDuid = childPair.getDuid();
						// Registers each child with the given parent, which readNodeFields passes
						// in as this node.
						nodes.onNodeReady( childDuid, parent );			
					}
				}
			}
		}

		public void detachAll() {
			
			synchronized( NodeContainer.this.getDataTree() )
			{
				NodeRelationManager nodes = NodeContainer.this.getDataTree().getGarbageHandler();
				
				for (Iterator it = pairs.iterator(); true == it.hasNext(); ) 
				{				
					TypeDataPair childPair = (TypeDataPair)it.next();
					Duid childDuid = childPair.getDuid();
								
					// Only the relation manager is told, once per child Duid; pairs is left
					// unchanged.
					nodes.removeChildren( childDuid );			
				}
			}
		}
		
		public void toByteStream(DataOutputStream stream) throws IOException
		{
			// The layout is column-wise: the count as a short, then every Duid, then every Tuid,
			// then every version. Two children give 2, d1, d2, t1, t2, v1, v2. writeShort keeps
			// only the low 16 bits of the size.
			stream.writeShort( pairs.size() );
			for (Iterator it = pairs.iterator(); it.hasNext(); ) 
			{				
				TypeDataPair pair = (TypeDataPair)it.next(); 
				Duid duid = pair.getDuid();
				duid.toByteStream( stream );
			}
			
			for (Iterator it = pairs.iterator(); it.hasNext(); ) 
			{				
				TypeDataPair pair = (TypeDataPair)it.next(); 
				Tuid tuid = pair.getTuid();
				tuid.toByteStream( stream );
			}
			
			for (Iterator it = pairs.iterator(); it.hasNext(); ) 
			{				
				TypeDataPair pair = (TypeDataPair)it.next(); 
				DataVersion version = pair.getVersion();
				version.toByteStream( stream );
			}
		}
		
		public void fromByteStream(DataReader stream) throws IOException
		{
			// All three columns are read before pairs is touched, so an IOException midway leaves
			// the current children in place.
			ArrayList duids = new ArrayList();
			// Read as a signed short, matching the writeShort in toByteStream.
			short size = stream.readShort();
			for (int i = 0; i<size; i++)
			{
				Duid id = Duid.read( stream ); 
				duids.add( id );
			}
			
			ArrayList tuids = new ArrayList();
			for (int i = 0; i<size; i++)
			{
				Tuid type = Tuid.read( stream ); 
				tuids.add( type );
			}
			
			ArrayList versions = new ArrayList();
			for (int i = 0; i<size; i++)
			{
				DataVersion version = DataVersion.readFrom( stream ); 
				versions.add( version );				
			}
			
			// Pairs go straight into the Vector without addChild, so no relation-manager calls
			// happen here; readNodeFields follows up with attachTo.
			pairs.clear();
			for (int i = 0; i<duids.size(); i++)
			{
				Duid duid = (Duid)duids.get( i );
				Tuid tuid = (Tuid)tuids.get( i );
				DataVersion version = (DataVersion)versions.get( i );
				TypeDataPair pair = new TypeDataPair( tuid, duid, version );
				pairs.add( pair );
			}
			// Both caches are dropped because their Duids and positions belong to the old list.
			indexMapRef = null;
			pairMapRef = null;
		}
	} 
}
