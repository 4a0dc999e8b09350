/*
 * Keeps one shared skin state naming the configuration panel's components. getInstance creates it
 * lazily under a class lock. The key fields are built from getPrefix while the instance is
 * constructed, and the skin comes from SkinProviderFactory under the name
 * "ConfigurationPanelContainer".
 */
package qnext.external.services.common.gui.configpanel;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.SkinProviderFactory;
import qnext.external.services.common.gui.skin.MenuSkin;

public class ConfigPanelContainer extends MenuSkin {

  public final String panelWrapperKey  = getPrefix() + "Panel.Wrapper";

  public final String titleLabelKey = getPrefix() + "Label.Title";
  public final String infoLabelKey = getPrefix() + "Label.Info";
  public final String handImageKey = getPrefix() + "Hand" ;

  public final String separatorKey = getPrefix() + "Separator" ;

  private static ConfigPanelContainer instance;

  public static synchronized ConfigPanelContainer getInstance() {
    if( null == instance ) {
      instance = new ConfigPanelContainer();
    }

    return instance;
  }

  protected ConfigPanelContainer() {

    super(1);
  }

  @Override
  protected ServiceConstants getSkinProvider() {

    return SkinProviderFactory.getSkinProvider();
  }

  @Override
  protected String getSkinName() {
    return "ConfigurationPanelContainer";
  }
}
