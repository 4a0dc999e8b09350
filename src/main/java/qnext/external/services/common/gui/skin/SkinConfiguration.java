package qnext.external.services.common.gui.skin;

import org.w3c.dom.Element;

/**
 * The settings of a skinned window that are kept as XML: update moves them between the settings
 * and the window.
 */
public interface SkinConfiguration extends GuiConfiguration
{
   void initFromXml(Element source);
}
