/*
 * Constant tokens and keys for the jukebox quality panel. The tokens are plain strings that action
 * handlers compare against incoming actions. The keys are built from the MediaScanSettings section
 * prefix.
 */
package qnext.external.services.jukebox.configurator.panels;

/**
 * Interface contains keys of quality panel that is specific for
 * the Jukebox configurator.
 */
public interface QualityKeys {
  public final static String qualityLowToken = "QualityLow";
  public final static String qualityMediumToken = "QualityMedium";
  public final static String qualityHighToken = "QualityHigh";
  public final static String qualityBestToken = "QualityBest";
  public final static String mediaScanIntervalToken = "MediaScanInterval";
  /**
   * Initializing this interface's constants calls MediaScanSettings.getInstance, which creates
   * that singleton if it does not exist yet.
   */
  public final static String keyPrefix = MediaScanSettings.getInstance().getSectionPrefix();
  public final static String clearKey = keyPrefix + "Clear";
  public final static String inProgressKey = keyPrefix + "InProgress";
  public final static String selectQualityPrefix = keyPrefix + "SelectQuality.";
  public final static String enableQualityLowKey  = keyPrefix + "EnableQuality.Low";
  public final static String enableBackgroundProcToken = "EnableBackgroundProc";
  /**
   * This value is the same text as qualityLowToken, and qualityBestValue likewise matches
   * qualityBestToken.
   */
  public final static String qualityLowValue = "QualityLow";
  public final static String qualityBestValue = "QualityBest";
  public final static String backgroundEncodingToken = "BackgroundEncoding";
}
