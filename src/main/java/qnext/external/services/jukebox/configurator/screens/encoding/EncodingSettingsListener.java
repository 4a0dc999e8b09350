/*
 * Setters an encoding settings binding offers: background encoding on or off, a quality level, and
 * a selected number; EncodingSettingsView implements them.
 */
package qnext.external.services.jukebox.configurator.screens.encoding;

import qnext.external.services.common.gui.skin.SkinBinding;
import qnext.external.services.jukebox.common.media2.QualityLevel;

public interface EncodingSettingsListener extends SkinBinding {
    void setBackgroundEncoding(boolean enable);

    void setQualityOption(QualityLevel quality);

    void setSelectedValue(int value);
}
