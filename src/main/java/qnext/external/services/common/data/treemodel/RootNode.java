/*
 * Root container of a data tree with a fixed Duid, a Tuid built once from a template instance, and
 * a matching pair at version zero. NodeRegistry.createRoot builds real roots from these constants.
 */
package qnext.external.services.common.data.treemodel;

import qnext.external.services.common.NodeServiceBase;
import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.lib.serial.stream.Deserializer;

public final class RootNode
    extends NodeContainer
    implements Deserializer
{
  public static final Duid ROOT_DUID = new Duid(1L);

  /**
   * Static fields initialize in textual order: this template must exist before ROOT_TUID is made
   * from it, and ROOT_PAIR needs ROOT_TUID. While the template is being constructed, ROOT_TUID is
   * still null.
   */
  private static final RootNode ROOT_INSTANCE =
    new RootNode(new TreeEntry(null, null, null, null));

  public static final Tuid ROOT_TUID =
    NodeFactory.createTuid(ROOT_INSTANCE, new Tuid.Serial(0L),
    NodeServiceBase.getDefaultIngredientService());

  public static final TypeDataPair ROOT_PAIR =
    new TypeDataPair(
      ROOT_TUID, ROOT_DUID, DataVersion.getZero());

  /**
   * Every root reports the shared ROOT_TUID, whatever its TreeEntry holds.
   */
  @Override
  public Tuid getTuid()
  {
    return ROOT_TUID;
  }

  public RootNode(final TreeEntry treeNodeData)
  {
    super(treeNodeData);
  }

  @Override
  public Object getTypeName()
  {
    return "Root";
  }
}
