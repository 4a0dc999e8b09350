/*
 * Defines a container for search results whose type is created once from a prototype with an empty
 * context, and which reports itself as never cacheable. Once the node is initialized, incoming
 * data is read into a throwaway node of the same type, so this node keeps its content;
 * setInitialized can only move the node into the initialized state, never back out of it.
 */
package qnext.external.services.common.data.node;

import java.io.IOException;

import qnext.external.services.common.NodeServiceBase;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.lib.io.persist.StreamReader;

public class SearchResultsNode extends NodeContainer
{
   public SearchResultsNode(NodeContext nc)
   {
      super(nc);
   }
   
   
   @Override
   public Object getKind()
   {
      return NAME;
   }

   private static final String NAME = "SearchResults";


   /**
    * Declared after NAME and before searchResultsTuid, because static fields initialize in order
    * and the type is created from this instance.
    */
   private static final SearchResultsNode instance = new SearchResultsNode(new NodeContext(null, null, null, null));

   public static final Tuid searchResultsTuid = NodeFactory.createNode(instance, 
                                                                              new Tuid.Serial(0L), 
                                                                              NodeServiceBase.getDefaultIngredientService());
   
   @Override
   public Tuid getType()
   {
      return searchResultsTuid;
   }
   
   /**
    * This node is never cached.
    */
   public boolean isCacheable()
   {
	  return false;  
   }
   
   protected void readFields(StreamReader in)
      throws IOException
   {
      // An initialized node reads the data into a fresh node of the same type.
      if(true == this.isInitialized())
      {
         // The throwaway node is built with this node's Duid and data tree, so the stream is still
         // consumed in full even though its data is discarded.
         NodeFactory.createFromTuid(searchResultsTuid,
                                    new NodeContext(this.getDuid(),
                                                    NodeType.NOT_NODE,
                                                    null, 
                                                    this.getDataTree())).readFields(in);
      }
      else
      {
         super.readFields(in); 
      }
   }
   
   public void setInitialized(boolean state)
   {
      // Once initialized the flag stays true, which keeps readFields on its discard path for later
      // reads.
      if(true == this.isInitialized()) return;
      
      super.setInitialized(state);
   }
}
