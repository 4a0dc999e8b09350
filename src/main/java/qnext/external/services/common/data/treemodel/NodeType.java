/*
 * Fixed set of node kinds whose constructor is private, so no other instances exist, and the kinds
 * can be compared with ==, as NodeRegistry does.
 */
package qnext.external.services.common.data.treemodel;

public class NodeType
{
  public static final NodeType
    UNDEFINED = new NodeType("UNDEFINED"),
    SENDER = new NodeType("SENDER"),
    RECEIVER = new NodeType("RECEIVER"),
    RECEIVER_ONLY = new NodeType("RECEIVER_ONLY"),
    NOT_NODE = new NodeType("NOT_NODE");

  private final String label;
  private NodeType(final String label)
  {
    this.label = label;
  }

  @Override
  public String toString()
  {
    return label;
  }
}
