package qnext.external.services.common.gui.skin;

/**
 * The string table of a service's skin, as the photo service names it: the ids that a subclass
 * registers for its own keys (resourceId) come from the common SkinLocale registry.
 */
public class SkinStrings extends SkinLocale
{
   /** Whether the loading of the string ids is logged. */
   protected static final boolean debugEnabled = traceEnabled;

   protected static Integer resourceId(String keys[], int index)
   {
      return registerString(keys, index);
   }
}
