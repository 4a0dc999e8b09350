/*
 * Defines the root container of every node tree, with a fixed Duid and a type created once from a
 * prototype instance with an empty context. rootDescriptor joins that type and Duid with the
 * default byte value and is the descriptor NodeManager.loadNode rebuilds when it loads a root.
 */
package qnext.external.services.common.data.node;

import qnext.external.services.common.NodeServiceBase;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.NodeByteValue;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.lib.data.io.Streamable;

public final class RootNode extends NodeContainer implements Streamable
{
   public RootNode(NodeContext nc)
   {
      super(nc);
   }
   
   
   @Override
   public Object getKind()
   {
      return "Root";
   }
   
   
   public final static Duid rootDuid = new Duid(1L);
   
   /**
    * Must be declared before rootTuid, because static fields initialize in order and rootTuid is
    * created from this instance.
    */
   private static final RootNode rootInstance = new RootNode(new NodeContext(null, null, null, null));
   
   public static final Tuid rootTuid = NodeFactory.createNode(rootInstance, 
                                                              new Tuid.Serial(0L), 
                                                              NodeServiceBase.getDefaultIngredientService());
   
   /**
    * Declared last, since it needs both rootTuid and rootDuid to be set already.
    */
   public static final qnext.external.services.common.data.node.Tuid rootDescriptor = new qnext.external.services.common.data.node.Tuid(rootTuid, rootDuid, NodeByteValue.getDefault());
   
   
   @Override
   public Tuid getType()
   {
      return rootTuid;
   }

}
