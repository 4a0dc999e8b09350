package qnext.external.services.common.data.node;

/**
 * The nodes in a node set can only belong to a restricted set of types. 
 *
 */
public class NodeType
{
   /**
    * The type could not be determined from the node set.
    */
   public static final NodeType UNDEFINED = new NodeType("UNDEFINED");
   
   /**
    * The node set represents a node on the sender side
    */
   public static final NodeType SENDER = new NodeType("SENDER");
   
   /**
    * The node set represents a node on the receiver side
    */
   public static final NodeType RECEIVER = new NodeType("RECEIVER");
   
   /**
    * The node set represents a node on the receiver side only
    */
   public static final NodeType RECEIVER_ONLY = new NodeType("RECEIVER_ONLY");
   
   /**
    * The node is only a dummy node
    */
   public static final NodeType NOT_NODE = new NodeType("NOT_NODE");
   
   private final String label;
   
   /**
    * The constructor is private, so the five constants are the only instances and comparing them
    * with == is valid.
    */
   private NodeType(String _label)
   {
      label = _label;
   }
   
   @Override
   public String toString()
   {
      return this.label;
   }
}
