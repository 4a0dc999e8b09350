/*
 * Declares what a skinned view offers: its skin API, layout, context, configuration and localized
 * strings by code.
 */
package qnext.external.services.common.gui.skin;

import qnext.external.services.common.gui.GuiView;
import qnext.services.api.SkinAPI;

public interface SkinView
    extends GuiView
{
    SkinAPI getSkinApi();

    SkinComponentBase getSkinLayout();

    String getString(Integer code);

    GuiConfiguration getConfiguration();
    void setConfiguration(GuiConfiguration configuration);

    SkinContext getSkinContext();

}
