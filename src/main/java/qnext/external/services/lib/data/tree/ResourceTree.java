/*
 * Keeps a tree of tagged nodes, each holding a Resource, addressed by typed paths whose first
 * component must equal the root's tag. Paths are walked tag by tag through resolveNode and
 * resolveFrom, while lookups by uid or by property match go depth-first through searchChildren.
 * syncChildren and updateChild feed loader-supplied children into mergeNode, which keeps, replaces
 * or adds resources and reports each change to an optional Binder and ValueStore. The tree is
 * saved and loaded through a TreeXml that shares the root node, and writeNode, initFromRoot and
 * loadChildren map each node to a "node" DOM element carrying a tag attribute; initFromRoot only
 * proceeds when the XML root equals the existing root resource.
 */
package qnext.external.services.lib.data.tree;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.core.Binder;
import qnext.external.services.lib.core.IndexedSetter;
import qnext.external.services.lib.core.SequenceCursor;
import qnext.external.services.lib.core.SortableValue;
import qnext.external.services.lib.core.ValueStore;
import qnext.external.services.lib.data.resource.ReadOnlyProperties;
import qnext.external.services.lib.data.resource.PropertyMap;
import qnext.external.services.lib.data.resource.Resource;
import qnext.external.services.lib.data.resource.ResourceException;
import qnext.external.services.lib.data.resource.ResourceLoader;
import qnext.external.services.lib.external.util.path.TypedTreePath;
import qnext.external.services.lib.external.util.xml.XmlInitializable;
import qnext.external.services.lib.external.util.xml.XmlUtil;
import qnext.external.services.lib.external.util.xml.XmlWritable;

/**
 * A simple implementation of a tree of resource objects that is initialized from an XML
 * tree.
 */
public class ResourceTree
   implements XmlInitializable // initializable from XML
{
   private static final boolean DEBUG_LOG = false;

   protected static final boolean DEBUG_TRACE = false;

   // Returns the first child whose uid matches the search key
   private final static int MATCH_FIRST = 1;

   // Adds all resources that match the predicate, even if they are not direct children
   // of the root
   private final static int MATCH_ALL = 2;

   /**
    * DOM element name for every tree node; loadChildren compares it ignoring case, writeNode
    * writes it as given.
    */
   static final String NODE_ELEMENT = "node";

   /**
    * Attribute holding the node's tag, written with String.valueOf and read back through the
    * loader's getTag.
    */
   static final String TAG_ATTRIBUTE = "tag";

   static final String UID_ATTRIBUTE = "uid";

   /**
    * Root node; its tag is the tree name and must be the first component of every path passed to
    * resolveNode.
    */
   private TaggedNode root;

   /**
    * Single-component path naming only the root; removeNode and moveNode compare against it to
    * protect the root.
    */
   protected TypedTreePath rootPath;

   /**
    * Shares the same root node, so XML reads and writes see the tree as it currently stands.
    */
   private TreeXml xmlIO;

   protected static final boolean DEBUG_DUMP = false && DEBUG_TRACE;

   protected static final boolean DEBUG_VERBOSE = false && DEBUG_TRACE;

   protected final static String DEBUG_TAG = "DBGRES";

   protected ResourceTree(Object treeName, Resource root)
   {
      // Both values are required because the root node and the root path are built from them.
      if (null == root || null == treeName) throw new IllegalArgumentException(
            "Invalid parameter: " + treeName + root);
      this.root = new TagNode(treeName, root);
      this.rootPath = new TypedTreePath(treeName);
      this.xmlIO = new TreeXml(this.root);
   }

   public TypedTreePath getRootPath()
   {
      return rootPath;
   }

   public boolean hasResource(final TypedTreePath path)
   {
      TaggedNode node = null;
      try
      {
         // Strict resolution either returns a node or throws, so the result is true exactly when
         // every path component exists.
         node = resolveNode(path.iterator(), true);
      }
      catch (TreeException e)
      {
         // Ignore
      }
      return null != node;
   }

   public Resource getResource(final TypedTreePath path)
         throws TreeException
   {
      // Strict lookup throws TreeException with code -2 when any component is missing, so a null
      // node never reaches the cast.
      return (Resource) resolveNode(path.iterator(), true).getUserObject();
   }

   public ResourceList listChildren(final TypedTreePath path)
         throws TreeException
   {
      // Non-strict lookup: if a component has no child, the deepest node found so far is used, so
      // a partly missing path lists that ancestor's children instead of failing.
      final TaggedNode parent = resolveNode(path.iterator(), false);
      ResourceList result = new ResourceList();

      if (0 < parent.getChildCount())
      {
         Enumeration en = parent.children();
         while (en.hasMoreElements())
         {
            final TaggedNode node = (TaggedNode) en.nextElement();
            final Resource resource = (Resource) node.getUserObject();
            // Nodes without a resource are skipped with a warning, so the list can be shorter than
            // the node's child count.
            if (null != resource) result.addResource(resource);
            else
               DebugLog.log("Resource is null for path: " + path + " and child:"
                     + node, DebugLog.ErrorLevel.WARN, true);

         }
      }
      return result;
   }

   public final int countChildren(final TypedTreePath path)
         throws TreeException
   {
      // Unlike listChildren this uses strict resolution, so a missing path throws rather than
      // counting an ancestor.
      final TaggedNode parent = resolveNode(path.iterator(), true);
      return parent.getChildCount();
   }

   // Collect all matching nodes, including sub-nodes of each child
   public void collectMatching(final TypedTreePath searchPath,
         ReadOnlyProperties props, Collection matches)
         throws TreeException
   {
      final TaggedNode node = resolveNode(searchPath.iterator(), true);
      // The resolved node itself is not tested; only its descendants are, in depth-first order,
      // and every match is added to matches.
      searchChildren(node, props, MATCH_ALL, matches);
   }

   private final TaggedNode requireNode(final TypedTreePath parentPath,
         SortableValue key)
         throws TreeException
   {
      final TaggedNode parent = resolveNode(parentPath.iterator(), true);
      // MATCH_FIRST compares uids across the whole subtree in pre-order, so a grandchild under an
      // earlier child wins over a later direct child with the same uid.
      final TaggedNode result = searchChildren(parent, key, MATCH_FIRST, null);

      // No matching uid is reported by throwing with the key, so callers never receive null.
      if (null == result) throw new TreeException(key);
      return result;
   }

   public Resource getResourceByKey(final TypedTreePath parentPath,
         SortableValue key) throws TreeException
   {
      return (Resource) requireNode(parentPath, key).getUserObject();
   }

   public TypedTreePath getPathOf(final TypedTreePath parentPath,
         SortableValue key) throws TreeException
   {
      return requireNode(parentPath, key).getTypedPath();
   }

   /**
    * Set the children of the tree node. Note that the nodes keep their current user
    * objects if they match children that are unchanged. If the child is new or changed,
    * it is rematerialized into a new user object, and bound if an externally bindable
    * object supplied.
    */
   protected void syncChildren(ResourceLoader loader, final TypedTreePath path,
         final Vector children,
         final IndexedSetter action, final Binder funnel, final ValueStore store)
         throws TreeException
   {
      // Get the parent node
      final TaggedNode node = resolveNode(path.iterator(), true);

      // Holds the tags whose merge succeeded; child nodes whose tag is not in it are detached
      // afterwards.
      List removeList = new LinkedList();
      for (int i = 0; i < children.size(); i++)
      {
         final Object child = children.elementAt(i);
         try
         {
            final Object tag = loader.getTag(child);
            // mergeNode returns false only on a failed create, and in that case it has already
            // detached the old node.
            if (mergeNode(loader, node, tag, child, funnel, store))
               removeList.add(tag);

            // Called once per child, after its merge and whether or not the merge succeeded.
            if (null != action) action.setValue(3, child);
         }
         catch (RuntimeException ex)
         {
            // A runtime failure is logged and the loop moves on; that child's tag is not recorded,
            // so its existing node is removed in the cleanup below.
            DebugLog.logThrowableAt(ex, DebugLog.ErrorLevel.WARN);
         }
      }

      // Clean up any tree nodes that are extra
      if (removeList.size() != node.getChildCount())
      {
         // The index only advances when a node is kept, because detaching shifts the following
         // children down. Example: tree children A,B,C,D and incoming A,B,C give three kept tags
         // against four nodes, so D is detached and the loop ends.
         for (int i = 0; i < node.getChildCount();)
         {
            final TaggedNode childNode = (TaggedNode) node.getChildAt(i);
            if (false == removeList.contains(childNode.getTag()))
            {
               // Passing the funnel clears the binding of the removed resource's uid.
               detachNode(childNode, funnel);
            }
            else
               i += 1;
         }
      }
   }

   protected void updateChild(ResourceLoader loader, final TypedTreePath path,
         final Object child, final Binder funnel)
         throws TreeException
   {
      // Get the parent node
      final TaggedNode parent = resolveNode(path.parentIterator(), true);
      mergeNode(loader, parent, path.getLastPathComponent(), child, funnel, null);
   }

   public void removeNode(final TypedTreePath path, final boolean childrenOnly)
         throws TreeException
   {
      TaggedNode node = root;
      // The root is taken directly, so its own path needs no resolution.
      if (false == path.equals(rootPath))
         node = resolveNode(path.iterator(), true);

      if (true == childrenOnly)
         node.removeAllChildren();
      else
      {
         // The root cannot be detached; code -2 matches the inaccessible-path code used by
         // resolveNode.
         if (node == root) throw new TreeException(-2, path);
         detachNode(node, null);
      }
   }

   public void moveNode(final TypedTreePath toBeMoved, final TypedTreePath newParent)
         throws TreeException
   {
      if (toBeMoved.equals(rootPath))
      {
         throw new TreeException(-2, toBeMoved);
      }

      // Moving under the current parent would change nothing, so it is logged and ignored.
      if (toBeMoved.getParentPath().equals(newParent))
      {
         DebugLog.log(
               "Source and destination cannot be the same: " + toBeMoved,
               DebugLog.ErrorLevel.INFO, false);
         return;
      }

      final TaggedNode sourceNode = resolveNode(toBeMoved.iterator(), true);
      final TaggedNode destNode = resolveNode(newParent.iterator(), true);
      // The node is unhooked first so it has a single parent when added to the destination; its
      // subtree and resource move with it.
      sourceNode.removeFromParent();
      destNode.addChild(sourceNode);
   }

   public boolean saveToFile(final File outFile, final String endTag)
   {
      FileWriter fos = null;

      try
      {
         fos = new FileWriter(outFile.getAbsolutePath());
         // The writer is closed in the finally block whatever writeXml returns; a failure to open
         // or write is logged and reported as false.
         return xmlIO.writeXml(fos, endTag);
      }
      catch (IOException ioe)
      {
         DebugLog.log("IOException during buildXmlSAX from file : "
               + ioe.getMessage(), DebugLog.ErrorLevel.INFO, false);
         return false;
      }
      finally
      {
         if (null != fos)
         {
            try
            {
               fos.close();
            }
            catch (IOException ex)
            {
               DebugLog.logThrowable(ex);
            }
         }
      }
   }

   public boolean saveToStream(final OutputStream outFile, final String endTag)
   {
      OutputStreamWriter fos = null;
      try
      {
         // Closing this writer in the finally block also closes the caller's stream, so the stream
         // cannot be reused after saving.
         fos = new OutputStreamWriter(outFile);
         return xmlIO.writeXml(fos, endTag);
      }
      finally
      {
         if (null != fos)
         {
            try
            {
               fos.close();
            }
            catch (IOException ex)
            {
               DebugLog.logThrowable(ex);
            }
         }
      }
   }

   public boolean loadFromStream(final InputStream is, final String endTag,
         final ResourceLoader loader)
   {
      // Reading and building the nodes is handed to TreeXml with the given loader; the stream is
      // left open here.
      return xmlIO.readXml(is, endTag, loader);
   }

   public boolean loadFromFile(final File xmlFile, final String endTag,
         final ResourceLoader loader)
   {
      FileInputStream fis = null;
      try
      {
         fis = new FileInputStream(xmlFile);
         // The file stream is closed in the finally block after loading, and a missing file yields
         // false.
         return loadFromStream(fis, endTag, loader);
      }
      catch (FileNotFoundException ioe)
      {
         DebugLog.log("FileNotFoundException during initFromXMLSAX :" + ioe.getMessage(),
               DebugLog.ErrorLevel.INFO, false);
         return false;
      }
      finally
      {
         if (null != fis)
         {
            try
            {
               fis.close();
            }
            catch (IOException ex)
            {
               DebugLog.logThrowable(ex);
            }
         }
      }
   }

   public void writeXml(Element parent)
   {
      // The whole tree is written recursively as one nested "node" element under parent, starting
      // at the root.
      writeNode(parent, root);
   }

   private void writeNode(Element parent, TaggedNode you)
   {
      Element child = XmlUtil.createChild(parent, NODE_ELEMENT);
      // A null tag is written as the text "null" because String.valueOf is used.
      child.setAttribute(TAG_ATTRIBUTE, String.valueOf(you.getTag()));

      final Object userObj = you.getUserObject();
      if (null != userObj)
      {
         // Writable resources append their own state under the node element; others leave only an
         // empty UserObject marker.
         if (userObj instanceof XmlWritable)
            ((XmlWritable) userObj).writeXml(child);
         else
            // The object cannot remember its own state upon restore
            XmlUtil.createChild(child, "UserObject");
      }
      Enumeration en = you.children();
      while (en.hasMoreElements())
      {
         // Children are written in their current order and nested inside this node's element, so
         // the XML mirrors the tree structure.
         writeNode(child, (TaggedNode) en.nextElement());
      }
   }

   public void readXml(Element xmlTree)
   {
      // Resources can only be rebuilt with a ResourceLoader, so this no-argument entry point
      // always refuses.
      throw new IllegalStateException(
            "Cannot initialize container without factory. Use initFromXml instead");
   }

   protected final void initFromRoot(final Element xmlTree,
         final ResourceLoader factory) throws ResourceException
   {

      // Find the root node element
      final Node node = XmlUtil.findChild(xmlTree, NODE_ELEMENT);
      // Only the first "node" child of xmlTree is treated as the root; missing it throws code -4.
      if (null != node)
      {
         final Element treeNode = (Element) node;

         final String tag = treeNode.getAttribute(TAG_ATTRIBUTE);
         // The unchecked factory call builds a resource only to compare it with the live root.
         final Resource resource = factory.createUnchecked(treeNode);

         // Both the tag and the resource must agree with the existing root; otherwise loading
         // stops with code -4 and no children are added.
         if (true == root.matchesTag(tag)
         // Compare value of actual object.
               && root.getUserObject().equals(resource))
            loadChildren(treeNode, factory, root);
         else
            throw new ResourceException(-4,
                  "Invalid init root node: " + treeNode);
      }
      else
         throw new ResourceException(-4,
               "Cannot find root node: " + xmlTree);
   }

   private final void loadChildren(Element treeNode, ResourceLoader factory,
         TaggedNode node)
   {
      final NodeList list = treeNode.getChildNodes();
      for (int i = 0; i < list.getLength(); i++)
      {
         try
         {
            final Node childNode = list.item(i);
            // Text, comments and elements with other names are skipped; the element name check
            // ignores case.
            if (childNode.getNodeType() == Element.ELEMENT_NODE
                  && NODE_ELEMENT
                        .equalsIgnoreCase(childNode.getNodeName()))
            {
               final String tagString = ((Element) childNode).getAttribute(TAG_ATTRIBUTE);
               // The DOM returns an empty string for an absent attribute, so untagged node
               // elements are logged and skipped together with their subtrees.
               if (null != tagString && tagString.length() > 0)
               {
                  final Object tag = factory.getTag(tagString);
                  // A tag already present under this parent is kept and the duplicate element,
                  // including its nested elements, is ignored.
                  if (null == node.findChild(tag))
                  {
                     TaggedNode newNode = addNode(node, tag,
                           factory.create((Element) childNode));

                     // Recursion loads the nested elements under the freshly added node.
                     loadChildren((Element) childNode,
                           factory,
                           newNode);
                  }
                  else
                     DebugLog.log("Node already exists: " + tag,
                           DebugLog.ErrorLevel.DEBUG, false);

               }
               else
                  DebugLog.log("Cannot find tag of node: " + childNode,
                        DebugLog.ErrorLevel.INFO, false);

            }
         }
         catch (Exception e)
         {
            // An invalid child is logged and the remaining children are still loaded
            DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.INFO);
         }

      } // Next child element
   }

   // Returns the node specified in the cursor; -2 marks an inaccessible path
   protected TaggedNode resolveNode(SequenceCursor seq,
         boolean strict) throws TreeException
   {
      // An empty path has no root component, so it is rejected as inaccessible.
      if (false == seq.isAvailable(1))
         throw new TreeException(-2, seq);

      final Object first = seq.next();
      if (false == root.matchesTag(first))
         throw new TreeException(-2, seq);
      // The root component is consumed here, so resolveFrom starts matching at the root's
      // children.
      return resolveFrom(root, seq, strict);
   }

   private final static TaggedNode resolveFrom(TaggedNode base, SequenceCursor seq,
         boolean strict)
         throws TreeException
   {
      TaggedNode result = base;
      // With no components left, the current node is the answer.
      if (false == seq.isAvailable(1))
         return result;
      // Each step consumes one component and looks it up among the direct children only.
      final TaggedNode child = base.findChild(seq.next());
      if (null != child)
         result = resolveFrom(child, seq, strict);
      else if (false == strict)
      {
         // In non-strict mode the search stops at the first missing tag and returns the last node
         // found, whatever components remain.
         result = base;
         seq.peek();
      }
      // Child tag not found
      else
         throw new TreeException(-2, seq);
      return result;
   }

   /**
    * Merge a tree node by either creating a new node (if the old one was not found),
    * updating the existing node (if it is different) or ignoring the new materialization
    * (if the old node is already in sync).
    * 
    * @param factory
    *           creates and compares the resources
    * @param root
    *           the parent node of the merged node
    * @param tag
    *           the tag of the merged node
    * @param child
    *           The node to be merged
    * @param funnel
    *           an optional object to keep the resource outside the tree updated.
    * @param store
    *           optional receiver of the resulting resource and its status
    * @return false if the resource could not be created
    */
   private final static boolean mergeNode(final ResourceLoader factory,
         final TaggedNode root, Object tag,
         final Object child,
         Binder funnel,
         final ValueStore store)
   {

      // Tags are compared only among root's direct children; root here is the parent node passed
      // in.
      TaggedNode currentNode = root.findChild(tag);

      Resource newResource = null;
      Resource currentResource = null;
      SortableValue oldBindKey = null;
      SortableValue newBindKey = null;

      // Status: 1 keeps the current resource, 2 updates it, 3 adds a new node,
      // 4 marks a failure
      int changeStat = 3;
      if (null != currentNode)
      {
         // Resource exists
         currentResource = (Resource) currentNode.getUserObject();
         if (null != currentResource)
         {
            oldBindKey = currentResource.getUid();
            // The loader decides, from the current resource and the incoming child, whether to
            // keep (1), update (2) or replace (3).
            changeStat = factory.compareStatus(currentResource, child);
         }
      }

      // A resource is only created when the status is 2 or 3, so a kept node never goes back to
      // the factory.
      if (changeStat == 3
            || changeStat == 2)
         try
         {
            newResource = factory.create(child);
            newBindKey = newResource.getUid();
         }
         catch (ResourceException ex)
         {
            DebugLog.log(ex.getMessage(), DebugLog.ErrorLevel.INFO, false);
            // Any create failure turns the status into 4, which leads to the old node being
            // detached below and false being returned.
            changeStat = 4;
         }
         catch (Exception ex)
         {
            DebugLog.logThrowableAt(ex, DebugLog.ErrorLevel.WARN);
            changeStat = 4;
         }

      // Status may have changed to failed if there was a problem factoring.
      // Detach the old node

      if (null != currentNode
            && (changeStat == 3 || changeStat == 4))
      {
         detachNode(currentNode, funnel);
         currentNode = null;
      }

      // Resource is new and attaching to tree

      if (changeStat == 3)
      {
         if (null != currentNode)
            DebugLog.log("Old child node should be null", DebugLog.ErrorLevel.INFO,
                  false);
         // The new node has no children, so replacing a node this way discards the old subtree.
         addNode(root, tag, newResource);
      }
      // Resource is updated
      else if (changeStat == 2)
      {
         // Updating swaps the resource but keeps the node and its children in place.
         currentNode.setUserObject(newResource);
      }

      // If a uid was added and the funnel is set, update the binding
      if (null != newBindKey && null != funnel)
         funnel.bind(oldBindKey, newResource);
      if (null != store)
         store.store((changeStat != 1) ? newResource
               : currentResource,
               changeStat);

      return changeStat != 4;
   }

   // Attach a resource under the given parent as a new node
   final static TaggedNode addNode(TaggedNode parent, Object tag,
         Resource resource)
   {
      // The node is appended as the last child of parent; tags are not checked for duplicates
      // here.
      final TaggedNode result = new TagNode(tag, resource);
      parent.addChild(result);
      return result;
   }

   private static void detachNode(TaggedNode node, Binder bind)
   {
      final Resource resource = (Resource) node.getUserObject();
      // The resource is read before detaching so its uid can still be unbound.
      node.removeFromParent();
      node = null;
      if (null != resource && null != bind)
         bind.bind(resource.getUid(), null);
   }

   // WARNING: if collect is not null, then searches for ALL resources
   private TaggedNode searchChildren(TaggedNode parent, Object searchTerm,
         int flags,
         Collection collect)
   {
      if (parent.getChildCount() <= 0)
         return null;

      TaggedNode result = null;
      final Enumeration en = parent.children();
      while (en.hasMoreElements())
      {
         TaggedNode child = (TaggedNode) en.nextElement();
         final Object childObj = child.getUserObject();
         if (null != childObj)
         {
            if (flags == MATCH_FIRST)
            {
               if (childObj instanceof Resource)
               {
                  final Resource resource = (Resource) childObj;
                  // Uids are compared with equals against the search term, so the term must be of
                  // the matching uid type.
                  if (resource.getUid().equals(searchTerm))
                     return child;
               }
            }
            else if (flags == MATCH_ALL)
            {
               if (childObj instanceof ReadOnlyProperties)
               {
                  final ReadOnlyProperties props = (ReadOnlyProperties) childObj;
                  // MATCH_ALL requires the search term to be a ReadOnlyProperties, and only ReadOnlyProperties
                  // user objects are tested.
                  final ReadOnlyProperties searchProps = (ReadOnlyProperties) searchTerm;
                  // The search properties decide the match against each child's properties.
                  if (searchProps.matches(props))
                  {
                     result = child;
                     if (null != collect)
                     {
                        collect.add(props);
                     }
                  }
               }
            }
         }
         // Without a collection the search stops at the first match; with one it keeps going so
         // every match is gathered.
         if (null == collect && null != result) break;
         // Each child's subtree is searched before its next sibling, which makes the order
         // depth-first pre-order; with a collection the returned node is just the last subtree's
         // result.
         result = searchChildren(child, searchTerm, flags, collect);
         if (null == collect && null != result) break;
      }
      return result;
   }

   @Override
   public String toString()
   {
      // Only the number of the root's direct children is reported, not the whole tree.
      StringBuffer result = new StringBuffer("Root children: "
         + root.getChildCount());
      return result.toString();
   }

   protected static class SortedResources
         extends PropertyMap
   {
      public SortedResources(final Enumeration en, Comparator sortOrder,
            Object partitionKey)
      {
         super(sortOrder, false);
         while (en.hasMoreElements())
         {
            final Object propVal = en.nextElement();
            try
            {
               // Every enumerated value goes in under the same partition key, so ordering within
               // it comes from sortOrder.
               super.putProperty(propVal, partitionKey);
            }
            catch (ResourceException ex)
            {
               // A value the map rejects is logged and skipped, so the map can hold fewer entries
               // than the enumeration gave.
               DebugLog.logThrowableAt(ex, DebugLog.ErrorLevel.INFO);
            }
         }
      }
   }

}
