package qnext.external.services.jukebox.configurator.panels;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.SkinApplicationCallback;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.common.media2.QualityLevel;
import qnext.external.services.jukebox.configurator.screens.encoding.EncodingSettingsListener;
import qnext.external.services.lib.external.util.xml.AttributeReader;

/**
 * Processes quality selection commands.
 * This class extends standard SkinApplicationCallback in order
 * to handle simple commands like QualityLow, QualityBest,
 * EnableBackgroundProc and so on.
 */
public class JukeboxActionHandler extends SkinApplicationCallback {
  /**
   * This void method should do something with target object defined by
   * specified config panel keys and given action.
   */
  @Override
  protected void handleAction(InstanceQuery keys, Collection action) {
    // The handler is cast to EncodingSettingsListener, so any other handler type throws
    // ClassCastException on every action.
    EncodingSettingsListener target = ((EncodingSettingsListener) handler);
    Object token = "";
    Iterator i = action.iterator();

    try {
      // Only the first element of the action picks the command. On an empty action this next()
      // throws NoSuchElementException, which the empty catch absorbs, so nothing changes.
      if (true == (token = i.next()).equals(QualityKeys.qualityLowToken)) {
        target.setQualityOption(QualityLevel.LOW);
      }
      else if (true == token.equals(QualityKeys.qualityMediumToken)) {
        target.setQualityOption(QualityLevel.MEDIUM);
      }
      else if (true == token.equals(QualityKeys.qualityHighToken)) {
        target.setQualityOption(QualityLevel.HIGH);
      }
      else if (true == token.equals(QualityKeys.qualityBestToken)) {
        target.setQualityOption(QualityLevel.BEST);
      }
      else if (true == token.equals(QualityKeys.enableBackgroundProcToken)) {
        // The flag comes from the second element, cast to String. If there is no second element,
        // the background setting is left as it was.
        if (i.hasNext()) {
          target.setBackgroundEncoding(AttributeReader.parseBoolean((String) i.next(), false));
        }
      }
      else {
        // Unknown tokens change nothing and are only logged at INFO level.
        DebugLog.log("JBConfig unknown action token: " + token,
          DebugLog.ErrorLevel.INFO, false);
      }
    }
    catch (NoSuchElementException error) {}
  }

  /**
   * This method returns the name of the actions this handler is interested in.
   */
  @Override
  protected String getActionName() {
    // Matches actions under the Properties section prefix that MediaScanSettings supplies.
    return MediaScanSettings.getInstance().getActionPrefix();
  }
}
