package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.Skin;

import java.awt.Dimension;

/**
 * Window sizes that a skin may override in its integer table.
 */
public class SkinDimensions
{
   /**
    * The size "name.width" and "name.height" of the skin's integer table, each falling back to the
    * default; the default alone when there is no skin. The size index only chose the default.
    */
   public static Dimension read(Skin skin, String name, int size, Dimension defaultDimension)
   {
      if (null == skin) {
         return defaultDimension;
      }
      int width = skin.findIntegerTableEntry(name + ".width", defaultDimension.width);
      int height = skin.findIntegerTableEntry(name + ".height", defaultDimension.height);
      return new Dimension(width, height);
   }
}
