package qnext.external.services.common;

/**
 * Common contains Services which perform common useful functions.
 */
public class CommonService extends ServiceBase {

  /** Singleton instance */
  private static CommonService instance;


  private CommonService() {
  }

  /**
   * Gets the singleton instance.
   */
  public static synchronized CommonService getInstance() {
    // Creation is lazy and synchronized, so only one instance exists across threads. The private
    // constructor blocks any other instances.
    if (null == instance) {
      instance = new CommonService();
    }

    return instance;
  }

  /**
   * Get the internal name of this service.
   */
  public String getServiceName() {
    return "";
  }

  /**
   * Get the product key.
   */
  public String getProductCode() {
    return "PLCOMMON";
  }

  /**
   * Path name for resources of this service.
   *
   * @return The path name of the service.
   */
  public String getPathName() {
    // "common" makes getBasePath "qnext/external/services/common" and sets the dynamic version
    // class to that package's KDynamicSource.
    return "common";
  }

  /**
   * Get a "nice" name of this service.
   *
   * @return The display name of the service.
   */
  public String getDisplayName() {
    return "Common";
  }
}
